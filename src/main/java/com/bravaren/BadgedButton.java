/*
 * Composite button: inflates a layout holding an image button plus a badge image and badge text,
 * and stands in for the inner button as the click target. The constructor loads the image named by
 * the button_image attribute and, when Cyanea is set up, tints it with the theme's primary colour.
 * A stored badge text drives onDraw, which shows or hides the badge views. setBadgeText only
 * stores the text and schedules a redraw, so badge changes appear on the next draw pass.
 */
package com.bravaren;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.jaredrummler.cyanea.Cyanea;

public class BadgedButton extends FrameLayout {

    /**
     * Null or empty hides the badge; any other text shows it. Only onDraw reads this.
     */
    private String badgeText = null;
    private ImageButton badgeButton = null;
    /**
     * Kept here and not on the frame itself, because setOnClickListener is overridden; the inner
     * button's own listener reads this field on every click.
     */
    private OnClickListener onClickListener = null;

    public BadgedButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        // A FrameLayout skips onDraw by default. Without this call the badge views would never be
        // updated.
        this.setWillNotDraw(false);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.badgebutton, this);

        badgeButton = (ImageButton) findViewById(R.id.badgebutton);

        // -1 means no image attribute was found, so the button keeps whatever image the layout
        // gives it.
        int imageResourceId = -1;
        // Read some parameters if they were set...
        for (int idx = 0; idx < attrs.getAttributeCount(); idx++) {
            // Matches on the bare attribute name from any namespace. A match that is not a
            // resource reference yields -1, so the loop goes on and a later match may still supply
            // an id; the first valid id wins.
            if (attrs.getAttributeName(idx).equals("button_image")) {
                imageResourceId = attrs.getAttributeResourceValue(idx, -1);
                if (imageResourceId >= 0) {
                    break;
                }
            }
        }

        if (imageResourceId >= 0) {
            Drawable drawable = ContextCompat.getDrawable(getContext(), imageResourceId);

            // Tinted only when Cyanea is set up and on API 21 or later; otherwise the drawable keeps
            // its own colours.
            if(Cyanea.isInitialized() && android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)  //setTint only api >= 21
                drawable.setTint(Cyanea.getInstance().getPrimary());

            badgeButton.setImageDrawable(drawable);
        }

        // Forwards with the BadgedButton itself as the clicked view, not the inner ImageButton, so
        // callers can compare it against their own reference.
        badgeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onClickListener != null) {
                    onClickListener.onClick(BadgedButton.this);
                }
            }
        });
    }

    public OnClickListener getOnClickListener() {
        return onClickListener;
    }

    /**
     * Does not call super, so the frame gets no listener. Clicks reach the listener only through
     * the inner button, and passing null turns forwarding off.
     */
    @Override
    public void setOnClickListener(OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // For example, setBadgeText("") hides both badge views on the next draw, while
        // setBadgeText("3") shows the tinted badge image with "3" over it.
        if (badgeText == null || badgeText.length() == 0) {
            ((ImageView) findViewById(R.id.badgeimage)).setVisibility(View.GONE);
            ((TextView) findViewById(R.id.badgetext)).setVisibility(View.GONE);
        }
        else {
            ((ImageView) findViewById(R.id.badgeimage)).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.badgetext)).setText(badgeText);
            ((TextView) findViewById(R.id.badgetext)).setVisibility(View.VISIBLE);

            // The badge drawable is loaded and tinted again on every draw while the badge text is
            // non-empty.
            Drawable drawable = ContextCompat.getDrawable(getContext(), R.drawable.badge);

            if(Cyanea.isInitialized() && android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)  //setTint only api >= 21
                drawable.setTint(Cyanea.getInstance().getPrimary());

            ((ImageView) findViewById(R.id.badgeimage)).setImageDrawable(drawable);
        }
    }

    public String getBadgeText() {
        return badgeText;
    }

    public void setBadgeText(String badgeText) {
        this.badgeText = badgeText;
        // Only schedules onDraw; the badge views change when that draw runs.
        invalidate();
    }

    /**
     * Sets the image as given; the tint applied in the constructor is not applied here.
     */
    public void setImageDrawable(Drawable drawable) {
        badgeButton.setImageDrawable(drawable);
    }

    public Drawable getDrawable() {
        return badgeButton.getDrawable();
    }
}
