package com.dornevan.web.workers;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Configuration;
import androidx.work.Constraints;
import androidx.work.ExistingWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.dornevan.preferences.ApplicationPreferences;
import com.dornevan.utils.LogUtils;
import com.dornevan.utils.NetworkUtils;
import com.dornevan.web.QuatenusWSUtils;
import com.dornevan.xml.QuatenusDefaultHandler;
import com.dornevan.xml.QuatenusEncryptedResult;

import okhttp3.CacheControl;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Downloads the theme of the current company (GetCompanyTheme) as unique background work and hands
 * the company id and the theme's JSON text (empty when the company has none) to the listener given
 * to {@link #start(Context, OnThemeLoadedListener)}, on the worker's thread.
 */
public class ThemeWorker extends Worker {

    private static final String WORK_NAME = "ThemeWorker";
    private static final String SRV_COMPANY_THEME = "/Quatenus10/QDats/SrvConfigurationsGet.svc/GetCompanyTheme";

    /**
     * Receives the downloaded theme.
     */
    public interface OnThemeLoadedListener {
        void onThemeLoaded(int companyId, String jsonTheme);
    }

    private static volatile OnThemeLoadedListener listener;

    public ThemeWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    /**
     * Queues the download once a network is available, replacing a pending one.
     */
    public static void start(Context context, OnThemeLoadedListener themeListener) {
        listener = themeListener;
        Constraints constraints = new Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .build();
        OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(ThemeWorker.class)
                .setConstraints(constraints)
                .build();
        getWorkManager(context).enqueueUniqueWork(WORK_NAME, ExistingWorkPolicy.REPLACE, request);
    }

    /**
     * Cancels a queued or running download; its listener is not called any more.
     */
    public static void cancel(Context context) {
        listener = null;
        getWorkManager(context).cancelUniqueWork(WORK_NAME);
    }

    /**
     * WorkManager is normally set up by its startup provider; when the process has none, it is set
     * up here with the default configuration.
     */
    private static WorkManager getWorkManager(Context context) {
        Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        try {
            return WorkManager.getInstance(appContext);
        } catch (IllegalStateException notInitialized) {
            synchronized (ThemeWorker.class) {
                try {
                    WorkManager.initialize(appContext, new Configuration.Builder().build());
                } catch (IllegalStateException alreadyInitialized) {
                    // another thread did it meanwhile
                }
            }
            return WorkManager.getInstance(appContext);
        }
    }

    @NonNull
    @Override
    public Result doWork() {
        Context context = getApplicationContext();
        ApplicationPreferences preferences = ApplicationPreferences.getInstance(context);
        int companyId = preferences.getCompanyId();
        if (companyId <= 0) {
            return Result.success();
        }
        final String[] theme = {""};
        try {
            String url = QuatenusWSUtils.addTokenToUrl(preferences.getUrl() + SRV_COMPANY_THEME + "?companyId=" + companyId,
                    preferences.getBestToken() == null ? "" : preferences.getBestToken().getToken());
            Request request = new Request.Builder().url(url).cacheControl(CacheControl.FORCE_NETWORK).build();
            String body;
            try (Response response = NetworkUtils.getOKHttpClient(context, url).newCall(request).execute()) {
                if (!response.isSuccessful()) {
                    return Result.failure();
                }
                body = QuatenusWSUtils.getResponseString(response);
            }
            QuatenusWSUtils.parseXML(body, new QuatenusDefaultHandler(new QuatenusEncryptedResult()) {
                @Override
                public void endMyElement(String uri, String localName, String name) {
                    if (localName.equals("Theme")) {
                        theme[0] = valorActual.toString().trim();
                    }
                    valorActual.setLength(0);
                }
            });
        } catch (Exception e) {
            LogUtils.printException(e, false);
            return Result.failure();
        }
        OnThemeLoadedListener current = listener;
        if (current != null && !isStopped()) {
            current.onThemeLoaded(companyId, theme[0]);
        }
        return Result.success();
    }
}
