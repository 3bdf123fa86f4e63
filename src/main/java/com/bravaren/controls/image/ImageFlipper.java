/*
 * Displays one picture from a list of ImageHolder objects and fades to another on request.
 * setImageHolders copies the list, unregisters itself from the old holders and registers itself
 * with the new ones. showCurrent() shows a private copy of the current holder's drawable.
 * flipImage wraps any index into range and fades the new picture in over timeLapseMillis. When a
 * holder reports a new image, the redraw is posted to the main looper and done only if that holder
 * is still the one shown.
 */
package com.bravaren.controls.image;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows one of a list of pictures at a time; {@link #flipImage(int)} moves to another with a
 * fade lasting the time lapse.
 */
public class ImageFlipper extends ImageView implements ImageHolder.OnImageChangedListener {

    /**
     * Null when no pictures are set; otherwise currentIndex stays within its bounds.
     */
    private List<ImageHolder> imageHolders;
    private int currentIndex = 0;
    /**
     * A value of 0 or less switches the fade off, and flips are then instant.
     */
    private long timeLapseMillis = 500;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public ImageFlipper(Context context) {
        this(context, null);
    }

    public ImageFlipper(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTimeLapseMillis(long timeLapseMillis) {
        this.timeLapseMillis = timeLapseMillis;
    }

    /** Null clears the pictures. */
    public void setImageHolders(List<ImageHolder> holders) {
        // The old holders are detached so they stop calling back into this view.
        if (imageHolders != null) {
            for (ImageHolder h : imageHolders) {
                h.setOnImageChangedListener(null);
            }
        }
        // The list is copied, so later changes to the caller's list do not affect what is shown.
        imageHolders = holders != null ? new ArrayList<>(holders) : null;
        currentIndex = 0;
        if (imageHolders != null) {
            for (ImageHolder h : imageHolders) {
                h.setOnImageChangedListener(this);
            }
        }
        showCurrent();
    }

    public List<ImageHolder> getImageHolders() {
        return imageHolders;
    }

    /** Shows the picture at index modulo the number of pictures. */
    public void flipImage(int index) {
        if (imageHolders == null || imageHolders.isEmpty()) {
            return;
        }
        // The double modulo wraps negative indices too. Example with three pictures: -1 gives 2,
        // and 7 gives 1.
        int newIndex = ((index % imageHolders.size()) + imageHolders.size()) % imageHolders.size();
        // Flipping to the picture already shown does nothing, with no fade.
        if (newIndex == currentIndex) {
            return;
        }
        currentIndex = newIndex;
        showCurrent();
        if (timeLapseMillis > 0) {
            // Only the new picture fades in from transparent; the old one is replaced at once, not
            // cross-faded.
            AlphaAnimation fade = new AlphaAnimation(0f, 1f);
            fade.setDuration(timeLapseMillis);
            startAnimation(fade);
        }
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    private void showCurrent() {
        if (imageHolders == null || imageHolders.isEmpty()) {
            setImageDrawable(null);
        } else {
            // Holders may share one default drawable, which can belong to one view only.
            Drawable image = imageHolders.get(currentIndex).getImage();
            // newDrawable().mutate() gives this view its own instance, so its bounds and alpha do
            // not affect other users of the drawable. A drawable without a constant state is used
            // as it is.
            if (image != null && image.getConstantState() != null) {
                image = image.getConstantState().newDrawable().mutate();
            }
            setImageDrawable(image);
        }
    }

    @Override
    public void onImageChanged(final ImageHolder holder) {
        // Posting to the main looper keeps the view update on the UI thread, whatever thread
        // setImage was called from.
        handler.post(new Runnable() {
            @Override
            public void run() {
                // This check runs when the post executes, because the holder list or the shown
                // index may have changed since the change was reported.
                if (imageHolders != null && currentIndex < imageHolders.size()
                        && imageHolders.get(currentIndex) == holder) {
                    showCurrent();
                }
            }
        });
    }
}
