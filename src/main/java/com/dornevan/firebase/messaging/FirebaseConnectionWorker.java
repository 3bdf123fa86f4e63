/*
 * Registers the device for push messages once a user is signed in. start queues this worker as
 * unique work that needs a network connection. doWork then waits for the Firebase token and sends
 * it with the application name and device id to the server. From the XML reply it reads whether
 * the registration succeeded and which user channel to use. Only on success does it move the topic
 * subscription from the stored channel to the new one and store both channel and token. The stored
 * channel is what FirebaseConstants.getUserChannel later reads.
 */
package com.dornevan.firebase.messaging;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;
import androidx.work.Configuration;
import androidx.work.Constraints;
import androidx.work.ExistingWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.dornevan.IApplicationMetaProperties;
import com.dornevan.preferences.ApplicationPreferences;
import com.dornevan.servicefactory.ServiceFactory;
import com.dornevan.utils.DeviceUtils;
import com.dornevan.utils.LogUtils;
import com.dornevan.utils.NetworkUtils;
import com.dornevan.web.QuatenusWSUtils;
import com.dornevan.xml.QuatenusDefaultHandler;
import com.dornevan.xml.QuatenusEncryptedResult;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.messaging.FirebaseMessaging;

import java.io.IOException;
import java.net.URLEncoder;

import okhttp3.CacheControl;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Registers this device's Firebase token on the Quatenus server for the signed-in user
 * (RegisterFirebaseConnection) and subscribes to the user's channel that the server answers. Runs
 * as unique work once a network is available; a newer start replaces a pending one.
 */
public class FirebaseConnectionWorker extends Worker {

    private static final String WORK_NAME = "FirebaseConnectionWorker";
    private static final String SRV_REGISTER = "/Quatenus10/QDats/SrvNotifications.svc/RegisterFirebaseConnection";

    public FirebaseConnectionWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    /**
     * Queues the registration.
     */
    public static void start(Context context) {
        Constraints constraints = new Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .build();
        OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(FirebaseConnectionWorker.class)
                .setConstraints(constraints)
                .build();
        // REPLACE cancels a pending or running instance under WORK_NAME, so repeated starts leave
        // at most one registration queued.
        getWorkManager(context).enqueueUniqueWork(WORK_NAME, ExistingWorkPolicy.REPLACE, request);
    }

    /**
     * WorkManager is normally set up by its startup provider; when the process has none, it is set
     * up here with the default configuration.
     */
    private static WorkManager getWorkManager(Context context) {
        // getApplicationContext can be null early in a process's life, so the given context is
        // used then.
        Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        try {
            return WorkManager.getInstance(appContext);
        } catch (IllegalStateException notInitialized) {
            // Locking on the class keeps two callers in this class from both calling initialize;
            // the inner catch covers initialization done elsewhere.
            synchronized (FirebaseConnectionWorker.class) {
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
        if (!preferences.isLoginSuccessfully()) {
            // Without a signed-in user there is nothing to register; success stops WorkManager
            // from retrying.
            return Result.success();
        }

        String firebaseToken;
        try {
            // Tasks.await blocks this worker thread until the token task finishes and throws if it
            // failed.
            firebaseToken = Tasks.await(FirebaseMessaging.getInstance().getToken());
        } catch (Exception | Error e) {
            // Firebase is not set up in this process (no Firebase app) or gave no token.
            LogUtils.printException(e, false);
            return Result.failure();
        }

        // One-element arrays let the anonymous parser handler write results that this method reads
        // after parsing.
        final boolean[] registered = {false};
        final String[] userChannel = {""};
        try {
            // The token, application name and device id are URL-encoded, so an empty or null value
            // becomes an empty parameter.
            String url = String.format("%s%s?firebaseToken=%s&applicationName=%s&deviceId=%s", preferences.getUrl(), SRV_REGISTER,
                    encode(firebaseToken), encode(getApplicationName()), encode(DeviceUtils.getDeviceIMEI(context)));
            // Without a stored token an empty one is added.
            url = QuatenusWSUtils.addTokenToUrl(url, preferences.getBestToken() == null ? "" : preferences.getBestToken().getToken());
            Request request = new Request.Builder().url(url).cacheControl(CacheControl.FORCE_NETWORK).build();
            String body;
            try (Response response = NetworkUtils.getOKHttpClient(context, url).newCall(request).execute()) {
                if (!response.isSuccessful()) {
                    // A non-2xx answer is reported as retry, so WorkManager runs the work again
                    // later.
                    return Result.retry();
                }
                body = QuatenusWSUtils.getResponseString(response);
            }
            QuatenusWSUtils.parseXML(body, new QuatenusDefaultHandler(new QuatenusEncryptedResult()) {
                @Override
                public void endMyElement(String uri, String localName, String name) {
                    if (localName.equals("Result")) {
                        registered[0] = getCurrentValueAsBoolean();
                    } else if (localName.equals("UserChannel")) {
                        userChannel[0] = valorActual.toString().trim();
                    }
                    // Clears the text collected for this element so the next element's text starts
                    // empty.
                    valorActual.setLength(0);
                }
            });
        } catch (IOException e) {
            // Network failures, including a failed read of the body, are retried.
            return Result.retry();
        } catch (Exception e) {
            // Any other exception, such as a parse error, ends the work for good without a retry.
            LogUtils.printException(e, false);
            return Result.failure();
        }
        if (!registered[0]) {
            // A missing or false Result leaves the stored channel, token and subscriptions
            // untouched.
            return Result.failure();
        }

        SharedPreferences stored = context.getSharedPreferences(FirebaseConstants.PREFERENCES, Context.MODE_PRIVATE);
        String oldChannel = stored.getString(FirebaseConstants.KEY_USER_CHANNEL, "");
        // Example: stored "user_7", server answers "user_9": "user_7" is unsubscribed, "user_9"
        // subscribed and stored. If the server answers "", the old topic is dropped and "" is
        // stored.
        if (!oldChannel.isEmpty() && !oldChannel.equals(userChannel[0])) {
            FirebaseMessaging.getInstance().unsubscribeFromTopic(oldChannel);
        }
        if (!userChannel[0].isEmpty()) {
            FirebaseMessaging.getInstance().subscribeToTopic(userChannel[0]);
        }
        // Both subscribe calls return tasks that are not awaited, so success is reported before
        // they complete; apply writes the preferences asynchronously.
        stored.edit()
                .putString(FirebaseConstants.KEY_USER_CHANNEL, userChannel[0])
                .putString(FirebaseConstants.KEY_REGISTERED_TOKEN, firebaseToken)
                .apply();
        return Result.success();
    }

    private static String getApplicationName() {
        try {
            IApplicationMetaProperties properties = ServiceFactory.getInstance().getService(IApplicationMetaProperties.class);
            // Without the service, or when its lookup throws, the application name sent is empty.
            return properties == null ? "" : properties.getSmallApplicationName();
        } catch (RuntimeException e) {
            return "";
        }
    }

    private static String encode(String value) throws java.io.UnsupportedEncodingException {
        // UTF-8 is always available in Java, so the declared exception is not thrown in practice.
        return URLEncoder.encode(value == null ? "" : value, "UTF-8");
    }
}
