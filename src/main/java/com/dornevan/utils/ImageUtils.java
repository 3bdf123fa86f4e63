package com.dornevan.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Bitmap and drawable helpers.
 */
public final class ImageUtils {

	private ImageUtils() {
	}

	/** A copy of the drawable resource tinted with the colour (a colour value, not a resource id). */
	public static Drawable tintDrawable(Context context, int drawableResId, int color) {
		Drawable drawable = ContextCompat.getDrawable(context, drawableResId);
		if (drawable == null)
			return null;
		drawable = drawable.mutate();
		drawable.setTint(color);
		return drawable;
	}

	/** The drawable drawn into a circle (cropped to its centred square); null gives null. */
	public static Drawable getRoundedDrawable(Context context, Drawable drawable) {
		Bitmap bitmap = drawableToBitmap(drawable);
		if (bitmap == null)
			return null;
		int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
		if (bitmap.getWidth() != bitmap.getHeight()) {
			bitmap = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - size) / 2,
					(bitmap.getHeight() - size) / 2, size, size);
		}
		RoundedBitmapDrawable rounded = RoundedBitmapDrawableFactory.create(context.getResources(), bitmap);
		rounded.setAntiAlias(true);
		rounded.setCircular(true);
		return rounded;
	}

	/**
	 * The drawable as a bitmap: a BitmapDrawable's own bitmap, otherwise the drawable drawn at its
	 * intrinsic size (1x1 when it has none). Null gives null.
	 */
	public static Bitmap drawableToBitmap(Drawable drawable) {
		if (drawable == null)
			return null;
		if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null)
			return ((BitmapDrawable) drawable).getBitmap();
		int width = Math.max(1, drawable.getIntrinsicWidth());
		int height = Math.max(1, drawable.getIntrinsicHeight());
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
		drawable.draw(canvas);
		return bitmap;
	}

	public static void setBackgroundToView(View view, Drawable drawable) {
		view.setBackground(drawable);
	}

	/**
	 * Rewrites an image file upright: a photo whose EXIF orientation says it is rotated is turned
	 * and saved in the given format over the same file. An upright image, or one without EXIF
	 * data, is left untouched.
	 *
	 * @return true when the file was rewritten
	 */
	public static boolean rotateImage(Context context, String path, Bitmap.CompressFormat format, int quality) {
		int degrees;
		try {
			int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			switch (orientation) {
				case ExifInterface.ORIENTATION_ROTATE_90:
					degrees = 90;
					break;
				case ExifInterface.ORIENTATION_ROTATE_180:
					degrees = 180;
					break;
				case ExifInterface.ORIENTATION_ROTATE_270:
					degrees = 270;
					break;
				default:
					return false;
			}
		} catch (IOException e) {
			return false;
		}
		Bitmap source = BitmapFactory.decodeFile(path);
		if (source == null)
			return false;
		Matrix matrix = new Matrix();
		matrix.postRotate(degrees);
		Bitmap rotated = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
		boolean saved = save(rotated, path, format, quality);
		if (rotated != source)
			source.recycle();
		return saved;
	}

	/**
	 * Decodes an image file at the smallest power-of-two reduction that still keeps it at least
	 * reqWidth x reqHeight. Null when the file cannot be decoded.
	 */
	public static Bitmap decodeSampledBitmapFromResource(String path, int reqWidth, int reqHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sampleSize = 1;
		if (options.outHeight > reqHeight || options.outWidth > reqWidth) {
			int halfHeight = options.outHeight / 2;
			int halfWidth = options.outWidth / 2;
			while ((halfHeight / sampleSize) >= reqHeight && (halfWidth / sampleSize) >= reqWidth)
				sampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sampleSize;
		return BitmapFactory.decodeFile(path, options);
	}

	/**
	 * Writes the bitmap to the file in the given format, replacing it.
	 *
	 * @return false when the bitmap is null or cannot be written
	 */
	public static boolean save(Bitmap bitmap, String path, Bitmap.CompressFormat format, int quality) {
		if (bitmap == null)
			return false;
		try (OutputStream out = new FileOutputStream(path)) {
			return bitmap.compress(format, quality, out);
		} catch (IOException e) {
			return false;
		}
	}
}
