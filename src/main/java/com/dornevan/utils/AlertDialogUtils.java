package com.dornevan.utils;

import android.content.DialogInterface;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;

import com.jaredrummler.cyanea.Cyanea;

/**
 * Alert dialog helpers.
 */
public final class AlertDialogUtils {

    private AlertDialogUtils() {
    }

    /**
     * Gives the dialog's buttons the theme's accent colour. The buttons exist only once the dialog
     * is shown, so before that the colour is applied when it shows.
     */
    public static void applyAccentColorToButtons(final AlertDialog dialog) {
        if (dialog.isShowing()) {
            colorButtons(dialog);
        } else {
            dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface d) {
                    colorButtons(dialog);
                }
            });
        }
    }

    private static void colorButtons(AlertDialog dialog) {
        int accent = Cyanea.getInstance().getAccent();
        int[] which = {DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_NEUTRAL};
        for (int w : which) {
            Button button = dialog.getButton(w);
            if (button != null) {
                button.setTextColor(accent);
            }
        }
    }
}
