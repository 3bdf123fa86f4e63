package com.qmxgeoobjects.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;

import com.dornevan.R;
import com.dornevan.contract.IQmxImageDownloaded;
import com.dornevan.dal.QuatenusToken;
import com.dornevan.preferences.ApplicationPreferences;
import com.dornevan.utils.LogUtils;
import com.dornevan.utils.NetworkUtils;
import com.dornevan.web.QuatenusWSUtils;

import java.util.Locale;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Fetches the photo of a geo area or geo object from the server (EntityImageGet, targetType
 * GEOAREA or GEOOBJECT, imageId 0 = the current photo) in the background and hands it to a
 * listener on the main thread. A missing photo (HTTP 404) or any failure gives a null image.
 */
public final class GeoImageLoader {

    private static final String LOG_TAG = "GeoImageLoader";

    public static final String TARGET_GEOAREA = "GEOAREA";
    public static final String TARGET_GEOOBJECT = "GEOOBJECT";

    private GeoImageLoader() {
    }

    /**
     * @param name     handed back to the listener as the image name
     * @param listener may be null (nothing is told then)
     * @param tag      handed back to the listener
     */
    public static void load(final Context context, final int objectId, final String targetType, final String name,
                            final IQmxImageDownloaded listener, final Object tag) {
        if (listener == null) {
            return;
        }
        final Context appContext = context.getApplicationContext();
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Drawable image = objectId > 0 ? fetch(appContext, objectId, targetType) : null;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.OnImageDownloaded(name, image, tag);
                    }
                });
            }
        }, "GeoImageLoader").start();
    }

    /** The photo, or null. Runs the network call on the calling thread. */
    public static Drawable fetch(Context context, int objectId, String targetType) {
        try {
            ApplicationPreferences preferences = ApplicationPreferences.getInstance(context);
            String url = String.format(Locale.US, "%s%s?objectId=%d&imageId=0&targetType=%s",
                    preferences.getUrl(), context.getString(R.string.srv_image_get), objectId, targetType);
            QuatenusToken token = preferences.getToken();
            url = QuatenusWSUtils.addTokenToUrl(url, token == null ? "" : token.getToken());
            Request request = new Request.Builder().url(url).get().build();
            try (Response response = NetworkUtils.getOKHttpClient(context, url).newCall(request).execute()) {
                ResponseBody body = response.body();
                if (!response.isSuccessful() || body == null) {
                    return null;
                }
                byte[] bytes = body.bytes();
                Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                return bitmap == null ? null : new BitmapDrawable(context.getResources(), bitmap);
            }
        } catch (Exception e) {
            LogUtils.d(LOG_TAG, e.toString());
            return null;
        }
    }
}
