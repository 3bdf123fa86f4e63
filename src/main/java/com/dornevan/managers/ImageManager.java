package com.dornevan.managers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.LruCache;

import com.dornevan.dal.ImageTargetType;

import java.io.File;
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
