package com.dornevan.contract;

import android.graphics.drawable.Drawable;

/**
 * Told when an image asked for in the background is ready.
 */
public interface IQmxImageDownloaded {

    /**
     * @param imageName the name or address the image was asked for with
     * @param image     the image, or null when none could be had
     * @param tag       the value handed in with the request, to match the answer to its view
     */
    void OnImageDownloaded(String imageName, Drawable image, Object tag);
}
