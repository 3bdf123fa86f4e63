/*
 * Composite view: inflates a layout holding a checkbox, an image and a progress bar, and reports
 * clicks on the checkbox and on the image to two separate listeners, each given the CheckImage
 * itself. The isChecked field holds the check state. A checkbox click copies the box's state into
 * it, setChecked updates it and schedules a redraw, and onDraw copies it back onto the box. onDraw
 * also shows or hides the checkbox from the isCheckable flag.
 */
package com.bravaren;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

public class CheckImage extends FrameLayout {

    private View.OnClickListener onImageClickListener = null;
    private View.OnClickListener onCheckClickListener = null;
    private CheckBox cb = null;
    private ImageView img = null;
    /**
     * The last id passed to setId; getId reads the id held by the framework.
     */
    private int id;

    /**
     * Read by isChecked() and copied onto the checkbox in onDraw, so a change made through
     * setChecked reaches the box on the next draw.
     */
    private boolean isChecked;
    /**
     * Starts true, set in the constructor; when false, onDraw hides the checkbox.
     */
    private boolean isCheckable;
    private final ProgressBar progressBar;

    public CheckImage(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Without this the FrameLayout skips onDraw, and neither checkbox visibility nor check
        // state would be applied.
        this.setWillNotDraw(false);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.checkimage, this);

        isCheckable = true;

        progressBar = findViewById(R.id.progressbar);

        cb = (CheckBox) findViewById(R.id.checkimagecb);
        img = (ImageView) findViewById(R.id.checkimage);

        cb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Copied before the listener runs, so a listener calling isChecked() already sees
                // the new state.
                isChecked = cb.isChecked();
                if (onCheckClickListener != null) {
                    onCheckClickListener.onClick(CheckImage.this);
                }
            }
        });

        img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onImageClickListener != null) {
                    onImageClickListener.onClick(CheckImage.this);
                }
            }
        });
    }

    /**
     * Gives direct access to the inner image; changes made through it go around this class.
     */
    public ImageView getImageView() {
        return img;
    }

    public void setImage(Drawable image) {
        img.setImageDrawable(image);
    }

    public void setImage(int resId) {
        img.setImageResource(resId);
    }

    @Override
    public int getId() {
        // Reads the framework's id, as set by the override below.
        return super.getId();
    }

    @Override
    public void setId(int id) {
        this.id = id;
        super.setId(id);
    }

    public View.OnClickListener getOnImageClickListener() {
        return onImageClickListener;
    }

    public void setOnImageClickListener(View.OnClickListener onClickListener) {
        this.onImageClickListener = onClickListener;
    }

    public View.OnClickListener getOnCheckClickListener() {
        return onCheckClickListener;
    }

    public void setOnCheckClickListener(View.OnClickListener onClickListener) {
        this.onCheckClickListener = onClickListener;
    }

    public boolean isChecked() {
        return isChecked;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Visibility is set before drawing so that the checkbox state matches isCheckable on this
        // pass.
        if (isCheckable) {
            cb.setVisibility(VISIBLE);
        } else {
            cb.setVisibility(GONE);
        }
        super.onDraw(canvas);

        // Copies the field onto the box after drawing. After a user click the two already agree,
        // because the click handler updated the field first.
        cb.setChecked(isChecked);
    }

    public void setChecked(boolean isChecked) {
        this.isChecked = isChecked;
        invalidate();
    }

    public boolean isCheckable() {
        return isCheckable;
    }

    public void setCheckable(boolean isCheckable) {
        // Does not invalidate. For example, setCheckable(false) followed by setChecked(true) hides
        // the box only in the draw that setChecked triggers.
        this.isCheckable = isCheckable;
    }

    public void setProgressVisibility(boolean visible) {
        // GONE rather than INVISIBLE, so a hidden progress bar takes no space in the layout.
        progressBar.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
