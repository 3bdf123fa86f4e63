package com.dornevan.managers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.LruCache;

import androidx.core.content.ContextCompat;

import okhttp3.Request;
import okhttp3.Response;

import com.dornevan.R;
import com.dornevan.dal.ImageTargetType;
import com.dornevan.preferences.ApplicationPreferences;
import com.dornevan.utils.LogUtils;
import com.dornevan.utils.NetworkUtils;
import com.dornevan.web.QuatenusWSUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;

/**
 * Reads the images kept on the device: photos of users and devices, company logos and other
 * object images. An object's image is stored in the app's files folder under
 * images/&lt;target type&gt;/&lt;companyId&gt;_&lt;objectId&gt;; photo paths saved with an entity
 * are read as they are. Decoded bitmaps are cached for the whole process and re-read when the
 * file changes.
 */
public class ImageManager {

    private static final String IMAGES_FOLDER = "images";

    /**
     * Sized in kilobytes: an eighth of the heap the VM may use.
     */
    private static final LruCache<String, Bitmap> BITMAP_CACHE =
            new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 1024 / 8)) {
                @Override
                protected int sizeOf(String key, Bitmap bitmap) {
                    return Math.max(1, bitmap.getByteCount() / 1024);
                }
            };

    private final Context context;

    public ImageManager(Context context) {
        Context appContext = context.getApplicationContext();
        this.context = appContext != null ? appContext : context;
    }

    /**
     * Image stored at a local path (a plain path or a file:// URI).
     *
     * @return a BitmapDrawable, or null when the path is empty, is not a local file, does not exist
     * or cannot be decoded
     */
    public Drawable getImage(String path) {
        File file = toLocalFile(path);
        if (file == null) {
            return null;
        }
        Bitmap bitmap = decode(file);
        return bitmap != null ? new BitmapDrawable(context.getResources(), bitmap) : null;
    }

    /**
     * Stored image of an object.
     *
     * @return a BitmapDrawable, or null when no image is stored for the object
     */
    public Drawable getImage(int companyId, int objectId, ImageTargetType type) {
        return getImage(getImageFile(companyId, objectId, type).getAbsolutePath());
    }

    /**
     * The placeholder shown for an object of this type that has no image of its own: the app logo
     * for a company, the generic place marker for anything else.
     */
    public Drawable getDefaultImage(ImageTargetType type) {
        int resId = type == ImageTargetType.COMPANY_LOGO ? R.drawable.myteamlogo : R.drawable.ic_location_place;
        return ContextCompat.getDrawable(context, resId);
    }

    /**
     * Removes the stored image of an object, if there is one.
     *
     * @return true when a stored image was removed
     */
    public boolean deleteImage(int companyId, int objectId, ImageTargetType type) {
        File file = getImageFile(companyId, objectId, type);
        removeFromCache(file);
        return file.exists() && file.delete();
    }

    /**
     * Local address of an object's stored image (the file fetchImageForObject writes, or would
     * write), for image loaders such as Glide.
     */
    public String getUrlWithSpecs(int companyId, int objectId, ImageTargetType type) {
        return getImageFile(companyId, objectId, type).getAbsolutePath();
    }

    /**
     * Downloads an object's image from the server's image service (url) and stores it as the
     * object's image, under company 0. Runs on the calling thread.
     *
     * @return the stored file's path, or null when the server has no image or can't be reached
     */
    public String fetchImageForObject(String url, int imageId, int objectId, ImageTargetType type) {
        ApplicationPreferences prefs = ApplicationPreferences.getInstance(context);
        String request = QuatenusWSUtils.addTokenToUrl(String.format(Locale.US,
                "%s?objectId=%d&imageId=%d&targetType=%s", url, objectId, imageId, type.name()),
                prefs.getBestToken().getToken());
        File file = getImageFile(0, objectId, type);
        try (Response response = NetworkUtils.getOKHttpClient(context, request)
                .newCall(new Request.Builder().url(request).build()).execute()) {
            if (response.code() != 200 || response.body() == null) {
                return null;
            }
            File folder = file.getParentFile();
            if (folder != null && !folder.isDirectory() && !folder.mkdirs()) {
                return null;
            }
            removeFromCache(file);
            File temp = new File(file.getPath() + ".tmp");
            try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(temp)) {
                byte[] buffer = new byte[8192];
                for (int read; (read = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, read);
                }
            } catch (IOException e) {
                temp.delete();
                throw e;
            }
            if (!temp.renameTo(file)) {
                temp.delete();
                return null;
            }
            return file.getAbsolutePath();
        } catch (IOException e) {
            LogUtils.printException(e);
            return null;
        }
    }

    /**
     * Where the image of an object is kept, whether or not it exists.
     */
    private File getImageFile(int companyId, int objectId, ImageTargetType type) {
        File folder = new File(new File(context.getFilesDir(), IMAGES_FOLDER),
                type.name().toLowerCase(Locale.US));
        return new File(folder, companyId + "_" + objectId);
    }

    private static File toLocalFile(String path) {
        if (path == null || path.trim().isEmpty()) {
            return null;
        }
        if (path.startsWith("file:")) {
            String filePath = Uri.parse(path).getPath();
            return filePath != null ? new File(filePath) : null;
        }
        // Remote addresses (http, content and the like) are not read here.
        if (path.contains("://")) {
            return null;
        }
        return new File(path);
    }

    private static Bitmap decode(File file) {
        if (!file.isFile()) {
            return null;
        }
        String key = cacheKey(file);
        Bitmap bitmap = BITMAP_CACHE.get(key);
        if (bitmap == null) {
            bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
            if (bitmap != null) {
                BITMAP_CACHE.put(key, bitmap);
            }
        }
        return bitmap;
    }

    /**
     * The modification time and size are part of the key, so a replaced file is decoded again.
     */
    private static String cacheKey(File file) {
        return file.getAbsolutePath() + "|" + file.lastModified() + "|" + file.length();
    }

    private static void removeFromCache(File file) {
        if (file.isFile()) {
            BITMAP_CACHE.remove(cacheKey(file));
        }
    }
}
