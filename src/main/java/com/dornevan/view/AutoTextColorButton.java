package com.dornevan.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

import com.dornevan.utils.ColorUtils;

/**
 * A button whose text colour follows its background: black on light colours, white on dark ones.
 * Only plain colour backgrounds change the text colour.
 */
public class AutoTextColorButton extends AppCompatButton {

    /** False while the super constructors run, when the text is not set up yet. */
    private boolean constructed;

    public AutoTextColorButton(Context context) {
        super(context);
        constructed = true;
        adjustTextColor();
    }

    public AutoTextColorButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        constructed = true;
        adjustTextColor();
    }

    public AutoTextColorButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        constructed = true;
        adjustTextColor();
    }

    @Override
    public void setBackgroundColor(int color) {
        super.setBackgroundColor(color);
        if (constructed) {
            setTextColor(ColorUtils.contrastColor(color));
        }
    }

    @Override
    public void setBackground(Drawable background) {
        super.setBackground(background);
        adjustTextColor();
    }

    private void adjustTextColor() {
        if (!constructed) {
            return;
        }
        Drawable background = getBackground();
        if (background instanceof ColorDrawable) {
            setTextColor(ColorUtils.contrastColor(((ColorDrawable) background).getColor()));
        }
    }
}
