/*
 * Shows modal AlertDialogs through AppCompat's builder. Each public method passes its arguments on
 * to one of two full builders, which pick a themed context, set the parts, then create and show
 * the dialog in one call and return it so the caller can dismiss it later. The OK dialogs cannot
 * be cancelled, while yes/no dialogs wrap the caller's listener so that it receives the YES and NO
 * constants.
 */
package com.dornevan.utils;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.ContextThemeWrapper;

/**
 * Simple message dialogs. For yes/no dialogs the listener gets 0 for Yes and 1 for No, whatever
 * the platform's button constants are. A null title shows no title.
 */
public final class MessageBox {

    public static final int YES = 0;
    public static final int NO = 1;

    private MessageBox() {
    }

    /**
     * The context itself when its theme is an AppCompat one (an activity's); otherwise (a base or
     * application context) the context with AppCompat's alert dialog theme, which the dialog needs.
     */
    private static Context dialogContext(Context context) {
        // AppCompat themes define windowActionBar and plain platform themes do not, so whether
        // that attribute has a value tells the two kinds apart.
        TypedArray a = context.obtainStyledAttributes(androidx.appcompat.R.styleable.AppCompatTheme);
        boolean appCompat = a.hasValue(androidx.appcompat.R.styleable.AppCompatTheme_windowActionBar);
        // The TypedArray is released only after the flag has been read, because it cannot be used
        // once recycled.
        a.recycle();
        return appCompat ? context
                : new ContextThemeWrapper(context, androidx.appcompat.R.style.Theme_AppCompat_Light_Dialog_Alert);
    }

    public static AlertDialog msgBoxOk(Context context, String title, String message,
                                       DialogInterface.OnClickListener listener) {
        // The button is labelled with the platform's own "OK" string.
        return msgBoxOk(context, title, message, context.getString(android.R.string.ok), listener);
    }

    /** A message with a single button labelled buttonText. */
    public static AlertDialog msgBoxOk(Context context, String title, String message, String buttonText,
                                       DialogInterface.OnClickListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(dialogContext(context));
        if (title != null) {
            builder.setTitle(title);
        }
        builder.setMessage(message);
        // The back key and taps outside do not close the dialog, so its one button is the only way
        // to dismiss it.
        builder.setCancelable(false);
        builder.setPositiveButton(buttonText, listener);
        return builder.show();
    }

    public static AlertDialog msgBoxOk(Context context, int titleId, int messageId,
                                       DialogInterface.OnClickListener listener) {
        return msgBoxOk(context, context.getString(titleId), context.getString(messageId), listener);
    }

    public static AlertDialog msgBoxYesNo(Context context, String title, String message,
                                          DialogInterface.OnClickListener listener) {
        // Cancelable, with styleId 0, so dialogContext chooses the theme.
        return msgBoxYesNo(context, title, message, listener, true, 0);
    }

    public static AlertDialog msgBoxYesNo(Context context, int titleId, int messageId,
                                          DialogInterface.OnClickListener listener, boolean cancelable, int styleId) {
        return msgBoxYesNo(context, context.getString(titleId), context.getString(messageId), listener, cancelable, styleId);
    }

    /**
     * @param styleId a dialog theme, or 0 for the context's own
     */
    public static AlertDialog msgBoxYesNo(Context context, String title, String message,
                                          final DialogInterface.OnClickListener listener, boolean cancelable, int styleId) {
        // A non-zero styleId is layered onto the caller's context as it stands, without the
        // AppCompat check that dialogContext makes.
        Context themed = styleId != 0 ? new ContextThemeWrapper(context, styleId) : dialogContext(context);
        AlertDialog.Builder builder = new AlertDialog.Builder(themed);
        if (title != null) {
            builder.setTitle(title);
        }
        builder.setMessage(message);
        // When a cancelable dialog is dismissed with the back key or an outside tap, the listener
        // is never called, so neither YES nor NO reaches it.
        builder.setCancelable(cancelable);
        builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The button still closes the dialog when listener is null; only the callback is
                // skipped.
                if (listener != null) {
                    listener.onClick(dialog, YES);
                }
            }
        });
        builder.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (listener != null) {
                    listener.onClick(dialog, NO);
                }
            }
        });
        return builder.show();
    }
}
