package com.dornevan.components.taskmanagement.dataprovider;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;

import com.dornevan.managers.ImageManager;
import com.dornevan.servicefactory.ServiceFactory;

/**
 * Blueprint for a general purpose data provider.
 * Abstract level low-level utility operations which do not add specific value.
 *
 */

public class AbstractDataProvider {

    /**
     * Retrieves the layout file to inflate given a layout resource ID and a reference to the context.
     *
     * @param idLayout the resource ID of the layout file
     * @return the layout as a view
     */
    protected View getView(int idLayout, Context context) {

        // Inflated with no parent and not attached, so the root element's layout params take
        // effect only once the caller adds the view to a parent.
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        return inflater.inflate(idLayout, null, false);
    }

    /**
     * Retrieves an image from the underlying imagemanager
     *
     * @param imagePath The path of the image
     * @param context   Reference to the application context
     * @return The bitmap with the image
     */
    protected Bitmap getImage(String imagePath, Context context) {

        // Null or empty paths are rejected before the image manager is asked.
        if (imagePath == null || imagePath.equals("")) {
            throw new IllegalArgumentException("Invalid path supplied!");
        }

        // The cast requires the image manager to return a BitmapDrawable for this path. Any other
        // drawable type throws ClassCastException.
        BitmapDrawable drawable = (BitmapDrawable) ServiceFactory.getInstance().getService(ImageManager.class, context).getImage(imagePath);
        return drawable.getBitmap();
    }

    /**
     * Retrieves an image from the underlying imagemanager
     *
     * @param imagePath The path of the image
     * @param context   Reference to the application context
     * @return The drawable with the image
     */
    protected Drawable getDrawable(String imagePath, Context context) {

        if (imagePath == null || imagePath.equals("")) {
            throw new IllegalArgumentException("Invalid path supplied!");
        }

        // Returns the drawable as the manager supplies it, with no cast.
        return ServiceFactory.getInstance().getService(ImageManager.class, context).getImage(imagePath);
    }
}
