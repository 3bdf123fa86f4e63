package com.dornevan.components.taskmanagement.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dornevan.components.taskmanagement.R;

/**
 * One toast shared process-wide. Its layout, views and Toast are created on the first call from the
 * application context and are reused afterwards, and later calls only change the text and icon.
 */
public class MyTeamToast {

    private static MyTeamToast instance = null;
    private static Toast toast;
    private static TextView textView;
    private static ImageView imageView;

    public static MyTeamToast makeText(Activity context, String message) {
        return MyTeamToast.makeText(context, message, null);
    }

    public static MyTeamToast makeText(Activity context, String message, Drawable
            drawable) {
        // The lock keeps the lazy creation and the view updates from running in two threads at
        // once.
        synchronized (MyTeamToast.class) {
            if (instance == null) {
                instance = new MyTeamToast();

                // Create the layout
                Context appContext = context.getApplicationContext();
                LayoutInflater inflater = (LayoutInflater) appContext
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View toastLayout = inflater.inflate(R.layout.myteam_toast_layout,
                        (ViewGroup) null);

                // Set up the views on the toast
                imageView = (ImageView) toastLayout.findViewById(R.id.image);
                textView = (TextView) toastLayout.findViewById(R.id.text);

                // Create the Toast object
                toast = new Toast(appContext);
                toast.setGravity(Gravity.BOTTOM, 0, 80); // Position to bottom of the screen
                toast.setDuration(Toast.LENGTH_LONG);
                toast.setView(toastLayout);
            }

            // GONE rather than INVISIBLE, so the text takes over the icon's space when there is no
            // drawable.
            if (drawable != null) {
                imageView.setVisibility(View.VISIBLE);
                imageView.setImageDrawable(drawable);
            } else {
                imageView.setVisibility(View.GONE);
            }
            textView.setText(message);
        }

        // Every call returns the same instance, whose shown text is the latest message.
        return instance;
    }

    public void show() {
        // The current toast is cancelled before showing only below Honeycomb.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
            toast.cancel();
        toast.show();
    }
}
