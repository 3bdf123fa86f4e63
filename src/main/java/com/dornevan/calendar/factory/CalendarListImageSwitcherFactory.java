/*
 * Supplies the image children of a ViewSwitcher: each makeView call returns a new ImageView with a
 * black background that fills its FrameLayout parent and scales images to fit, centered.
 */
package com.dornevan.calendar.factory;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ViewSwitcher;

public class CalendarListImageSwitcherFactory implements ViewSwitcher.ViewFactory{

    /**
     * Context from the constructor, used to build every view this factory returns.
     */
    private Context context;
    public CalendarListImageSwitcherFactory(Context ctx) {
        context = ctx;
    }

    @Override
    public View makeView() {
        ImageView imageView = new ImageView(context);
        imageView.setBackgroundColor(Color.BLACK);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setLayoutParams(new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        return imageView;
    }
}
