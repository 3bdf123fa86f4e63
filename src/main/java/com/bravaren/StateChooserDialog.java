/*
 * Static helper that builds and shows an AlertDialog listing descriptors as coloured text rows
 * with an image on the left; tapping a row passes its descriptor to the IStateChosen listener.
 * Dismiss observers are kept in one static list of weak references shared by all dialogs, and each
 * shown dialog's dismiss listener calls notifyDismiss. Adding and removing observers lock on the
 * class; notification copies the live observers first and calls them outside the lock.
 */
package com.bravaren;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bravaren.controls.selector.ImageValueSelectorDescriptor;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Lets the user choose one state from a list of descriptors. Every registered dismiss observer is
 * told whenever such a dialog closes, whether a state was chosen or not.
 */
public class StateChooserDialog {

    /** Told when any state chooser closes. */
    public interface IDismissStateChooser {
        void onDismissStateChoose();
    }

    /** Receives the chosen state. */
    public interface IStateChosen {
        void onStateChosen(ImageValueSelectorDescriptor<?> chosen);
    }

    /** Weak, so a registered activity can still be collected. */
    private static final List<WeakReference<IDismissStateChooser>> dismissObservers = new ArrayList<>();

    private StateChooserDialog() {
    }

    public static synchronized void addDismissObserver(IDismissStateChooser observer) {
        for (WeakReference<IDismissStateChooser> ref : dismissObservers) {
            // Duplicates are found by identity, so registering the same observer twice keeps one
            // entry; cleared references are not pruned here.
            if (ref.get() == observer) {
                return;
            }
        }
        dismissObservers.add(new WeakReference<>(observer));
    }

    public static synchronized void removeDismissObserver(IDismissStateChooser observer) {
        Iterator<WeakReference<IDismissStateChooser>> it = dismissObservers.iterator();
        while (it.hasNext()) {
            IDismissStateChooser o = it.next().get();
            // Besides the given observer, entries whose referent has been collected are dropped
            // along the way.
            if (o == null || o == observer) {
                it.remove();
            }
        }
    }

    private static void notifyDismiss() {
        // Strong references are gathered under the lock, so no observer can be collected
        // mid-notification. The callbacks run after the lock is released, so an observer can add
        // or remove observers without blocking or disturbing the iteration.
        List<IDismissStateChooser> toNotify = new ArrayList<>();
        synchronized (StateChooserDialog.class) {
            for (WeakReference<IDismissStateChooser> ref : dismissObservers) {
                IDismissStateChooser o = ref.get();
                if (o != null) {
                    toNotify.add(o);
                }
            }
        }
        for (IDismissStateChooser o : toNotify) {
            o.onDismissStateChoose();
        }
    }

    /**
     * @param title dialog title, or null for none
     */
    public static AlertDialog show(Context context, String title, final List<ImageValueSelectorDescriptor<?>> states,
                                   final IStateChosen listener) {
        // Converts 12 dp to pixels; used for the row padding and the gap between image and text.
        final int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
        BaseAdapter adapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return states.size();
            }

            @Override
            public Object getItem(int position) {
                return states.get(position);
            }

            @Override
            public long getItemId(int position) {
                // The position doubles as the id, so rows have no stable ids.
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // A recycled row is reused only when it is a TextView. Every field below is set
                // each time, so nothing from the row's earlier position remains.
                TextView row = convertView instanceof TextView ? (TextView) convertView : new TextView(parent.getContext());
                ImageValueSelectorDescriptor<?> d = states.get(position);
                row.setText(d.getDescription());
                row.setGravity(Gravity.CENTER_VERTICAL);
                row.setPadding(padding, padding, padding, padding);
                row.setCompoundDrawablePadding(padding);
                Drawable image = d.getImage();
                if (image != null && image.getConstantState() != null) {
                    // A fresh, mutated copy gives each row its own Drawable instance instead of
                    // attaching the descriptor's drawable to several views; drawables without a
                    // constant state are used as they are.
                    image = image.getConstantState().newDrawable().mutate();
                }
                row.setCompoundDrawablesWithIntrinsicBounds(image, null, null, null);
                row.setBackgroundColor(d.getColor());
                row.setTextColor(d.getTextColor());
                return row;
            }
        };
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle(title)
                .setAdapter(adapter, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        if (listener != null) {
                            // which is the tapped row's position, the same index the adapter used
                            // into states.
                            listener.onStateChosen(states.get(which));
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
        // Set on the created dialog so that it fires for every way of closing: a row tap, Cancel,
        // or back.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                notifyDismiss();
            }
        });
        dialog.show();
        return dialog;
    }
}
