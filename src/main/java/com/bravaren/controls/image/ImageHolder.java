package com.bravaren.controls.image;

import android.graphics.drawable.Drawable;

import com.dornevan.contract.IQmxImageDownloaded;

/**
 * Holds one picture, which may arrive later: it starts with a default image and takes the image
 * of a finished download. A listener (e.g. the flipper showing it) is told when it changes.
 */
public class ImageHolder implements IQmxImageDownloaded {

    /** Told when the held image changes. */
    public interface OnImageChangedListener {
        void onImageChanged(ImageHolder holder);
    }

    private Drawable image;
    private OnImageChangedListener listener;

    public ImageHolder(Drawable defaultImage) {
        this.image = defaultImage;
    }

    public Drawable getImage() {
        return image;
    }

    public void setImage(Drawable image) {
        this.image = image;
        OnImageChangedListener l = listener;
        if (l != null) {
            l.onImageChanged(this);
        }
    }

    public void setOnImageChangedListener(OnImageChangedListener listener) {
        this.listener = listener;
    }

    /** A download without an image leaves the current image. */
    @Override
    public void OnImageDownloaded(String requestURL, Drawable image, Object data) {
        if (image != null) {
            setImage(image);
        }
    }
}
