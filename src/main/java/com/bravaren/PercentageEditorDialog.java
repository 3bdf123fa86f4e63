/*
 * Wraps a PercentageEditor in an AlertDialog. Callers set the starting value, the parent id and
 * the observers, then show it. On OK, the editor's current value and the parent id held at that
 * moment go to each observer in registration order.
 */
package com.bravaren;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import java.util.ArrayList;
import java.util.List;

/**
 * A dialog around a {@link PercentageEditor}. OK passes the parent id and the picked value to
 * every observer; Cancel passes nothing.
 */
public class PercentageEditorDialog {

    private final AlertDialog dialog;
    private final PercentageEditor editor;
    private final List<PercentageEditor.IPercentageChanged> observers = new ArrayList<>();
    /**
     * Passed as the source argument and stays 0 unless setParentId is called.
     */
    private int parentId = 0;

    public PercentageEditorDialog(Context context) {
        editor = new PercentageEditor(context);
        dialog = new AlertDialog.Builder(context)
                .setView(editor)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        int value = editor.getPercentage();
                        // Iterates over a copy, so an observer may register another observer
                        // during the callback without disturbing the loop.
                        for (PercentageEditor.IPercentageChanged observer : new ArrayList<>(observers)) {
                            observer.onPercentageChanged(parentId, value);
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }

    public void setPercentage(int percentage) {
        editor.setPercentage(percentage);
    }

    public void addObserver(PercentageEditor.IPercentageChanged observer) {
        // Null is ignored, and an observer already present by equals is not added again, so each
        // one is called once per OK.
        if (observer != null && !observers.contains(observer)) {
            observers.add(observer);
        }
    }

    public void setParentId(int parentId) {
        this.parentId = parentId;
    }

    public void setTitle(CharSequence title) {
        dialog.setTitle(title);
    }

    public void show() {
        dialog.show();
    }
}
