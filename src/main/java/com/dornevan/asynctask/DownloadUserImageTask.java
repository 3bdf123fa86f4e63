package com.dornevan.asynctask;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.dornevan.R;
import com.dornevan.dal.ImageTargetType;
import com.dornevan.managers.ImageManager;
import com.dornevan.preferences.ApplicationPreferences;
import com.dornevan.utils.ImageUtils;
import com.dornevan.utils.LogUtils;
import com.dornevan.utils.NetworkUtils;
import com.dornevan.web.QuatenusWSUtils;
import com.dornevan.web.loaders.QuatenusUrlBuilder;

import java.io.InputStream;

import okhttp3.Request;
import okhttp3.Response;

/**
 * Puts a user's photo in an ImageView: the photo stored on the device when there is one,
 * otherwise the current photo asked from the server. The photo is set only while the view's
 * holder still shows the same user, since list rows are reused.
 */
public class DownloadUserImageTask extends AsyncTask<Void, Void, Drawable> {

    private static final String LOG_TAG = "DownloadUserImageTask";

    /**
     * The holder of the view; tells which user the view shows now.
     */
    public interface Wrapper {
        int getUserId();
    }

    private final Context context;
    private final ImageView imageView;
    private final int userId;
    private final Wrapper wrapper;
    private final boolean rounded;

    public DownloadUserImageTask(Context context, ImageView imageView, int userId, Wrapper wrapper) {
        this(context, imageView, userId, wrapper, false);
    }

    /**
     * @param rounded when true the photo is shown as a circle
     */
    public DownloadUserImageTask(Context context, ImageView imageView, int userId, Wrapper wrapper, boolean rounded) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.imageView = imageView;
        this.userId = userId;
        this.wrapper = wrapper;
        this.rounded = rounded;
    }

    @Override
    protected Drawable doInBackground(Void... params) {
        ApplicationPreferences preferences = ApplicationPreferences.getInstance(context);
        Drawable image = new ImageManager(context).getImage(preferences.getCompanyId(), userId, ImageTargetType.USER);
        if (image == null && !isCancelled()) {
            image = download(preferences);
        }
        if (image != null && rounded) {
            image = ImageUtils.getRoundedDrawable(context, image);
        }
        return image;
    }

    /**
     * The user's current photo from the server; null when the user has none or it can't be read.
     */
    private Drawable download(ApplicationPreferences preferences) {
        try {
            String url = QuatenusUrlBuilder.forPath(preferences.getUrl(), context.getString(R.string.srv_image_get))
                    .addQueryParameter("objectId", String.valueOf(userId))
                    .addQueryParameter("imageId", "0")
                    .addQueryParameter("targetType", ImageTargetType.USER.name())
                    .build().toString();
            url = QuatenusWSUtils.addTokenToUrl(url, preferences.getBestToken().getToken());
            Request request = new Request.Builder().url(url).get().build();
            try (Response response = NetworkUtils.getOKHttpClient(context, url).newCall(request).execute()) {
                if (!response.isSuccessful() || response.body() == null) {
                    return null;
                }
                try (InputStream stream = response.body().byteStream()) {
                    Bitmap bitmap = BitmapFactory.decodeStream(stream);
                    return bitmap != null ? new BitmapDrawable(context.getResources(), bitmap) : null;
                }
            }
        } catch (Exception e) {
            LogUtils.d(LOG_TAG, e.toString());
            return null;
        }
    }

    @Override
    protected void onPostExecute(Drawable image) {
        if (image != null && wrapper.getUserId() == userId) {
            imageView.setImageDrawable(image);
        }
    }
}
