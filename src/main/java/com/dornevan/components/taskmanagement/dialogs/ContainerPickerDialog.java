/*
 * Shows a dialog for picking one folder from a container tree loaded in the background, optionally
 * with all its descendant folders, and reports the choice to a listener. show() opens the dialog
 * and starts GetContainersTask, whose onPostExecute calls onContainersLoad to store the tree,
 * resolve the preselected id and swap the spinner for the content. Tapping the label opens the
 * InfoGeoObjectsContainerChooser activity, handing it the tree and this object through static
 * setters; it reports back through onContainerChoosed. OK sends the selected node id, plus
 * descendant ids when the checkbox is ticked, or null when nothing is selected.
 */
package com.dornevan.components.taskmanagement.dialogs;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.appcompat.widget.AppCompatTextView;

import com.google.common.primitives.Ints;
import com.jaredrummler.cyanea.Cyanea;
import com.dornevan.QuatenusBaseApplication;
import com.dornevan.components.taskmanagement.R;
import com.dornevan.dal.QuatenusContainerType;
import com.dornevan.geoobjects.InfoGeoObjectsContainerChooser;
import com.dornevan.preferences.ApplicationPreferences;
import com.dornevan.ticket.loaders.QuatenusContainerTypesTicketLoader;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ContainerPickerDialog implements InfoGeoObjectsContainerChooser.IContainerChoosed {
    private final Activity mActivity;
    private final View mContainter;
    private final View mProgressContainter;
    private final AppCompatTextView mSelectedLabel;
    private final CheckBox mIncludeSubFolders;
    private final ContainerPickerDialogListener mListener;
    /**
     * Id to preselect once the tree arrives; null means start with no selection.
     */
    private final Integer mSelectedContainerId;
    /**
     * Top-level containers of the loaded tree; empty until onContainersLoad runs, and the chooser
     * only opens when it is non-empty.
     */
    private final ArrayList<QuatenusContainerType> mContainersTypes;
    private final AlertDialog mDialog;
    /**
     * Current choice; null means no folder, and OK then reports null.
     */
    private QuatenusContainerType mSelectedContainer;

    public ContainerPickerDialog(Activity activity, Integer selectedContainerId,
            boolean includeSubFolders, ContainerPickerDialogListener listener) {
        mActivity = activity;
        mSelectedContainerId = selectedContainerId;
        mListener = listener;

        mContainersTypes = new ArrayList<>();
        mSelectedContainer = null;

        // The layout and the builder both use this wrapper so they share the PickerDialog style.
        ContextThemeWrapper context = new ContextThemeWrapper(activity, R.style.PickerDialog);
        View view = LayoutInflater.from(context)
                .inflate(R.layout.dialog_container_picker, null, false);
        mSelectedLabel = view.findViewById(R.id.dialog_folder_picker_selectedLabel);
        mIncludeSubFolders = view.findViewById(R.id.dialog_folder_picker_include_subfolders);
        mProgressContainter = view.findViewById(R.id.dialog_folder_picker_progress);

        final ProgressBar progressBar = view.findViewById(R.id.dialog_folder_picker_progressbar);
        progressBar.getIndeterminateDrawable().setColorFilter(Cyanea.getInstance().getPrimary(),
                PorterDuff.Mode.SRC_ATOP);
        mContainter = view.findViewById(R.id.dialog_folder_picker_container);
        mIncludeSubFolders.setChecked(includeSubFolders);
        mSelectedLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startInfoGeoObjectsContainerChooser();
            }
        });

        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(view);
        builder.setCancelable(true);
        // A null listener makes Cancel just dismiss, without notifying mListener.
        builder.setNegativeButton(android.R.string.cancel, null);
        builder.setPositiveButton(com.dornevan.R.string.generic_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Example: selected node 5 with children 7 and 8, where 8 has child 9; ticked
                // gives onContainerSelected(5, {7, 8, 9}) in HashSet order, unticked gives
                // onContainerSelected(5) with an empty array.
                if (mSelectedContainer != null) {
                    if (mIncludeSubFolders.isChecked()) {
                        // A set drops duplicate ids; the order of the resulting array is not
                        // defined.
                        final Set<Integer> childIds = new HashSet<>();
                        appendChildIds(childIds, mSelectedContainer);
                        mListener.onContainerSelected(mSelectedContainer.getNodeId(), Ints.toArray(childIds));
                    } else {
                        mListener.onContainerSelected(mSelectedContainer.getNodeId());
                    }
                } else {
                    // The single null binds to selectedNodeId, and the varargs array is empty.
                    mListener.onContainerSelected(null);
                }
            }
        });
        mDialog = builder.create();
    }

    /**
     * Depth-first walk that adds every descendant id but not the id of containerType itself;
     * recursion depth follows the tree depth.
     */
    private void appendChildIds(Set<Integer> ids, QuatenusContainerType containerType) {
        for (QuatenusContainerType type : containerType.getChilds()) {
            ids.add(type.getNodeId());
            appendChildIds(ids, type);
        }
    }

    public void show() {
        // The guard stops a second show and a second background load while the dialog is visible;
        // each new show reloads the tree.
        if (!mDialog.isShowing()) {
            mDialog.show();
            Window window = mDialog.getWindow();
            if (window != null) {
                // Clearing these flags lets the dialog window take focus and the soft keyboard;
                // resize mode shrinks the window above the keyboard.
                window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
                window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
                window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            }
            new GetContainersTask(this).execute();
        }
    }

    @Override
    public void onContainerChoosed(int i) {
        mSelectedContainer = findContainerType(mContainersTypes, i);
        setContainerText();
    }

    /**
     * Runs on the main thread and replaces any earlier list; with a preselected id, each load
     * resets the selection to it, or to null if it is missing from the tree.
     */
    private void onContainersLoad(List<QuatenusContainerType> containues) {
        mContainersTypes.clear();
        mContainersTypes.addAll(containues);
        if (mSelectedContainerId != null) {
            mSelectedContainer= findContainerType(mContainersTypes, mSelectedContainerId);
        }
        setContainerText();
        mProgressContainter.setVisibility(View.GONE);
        mContainter.setVisibility(View.VISIBLE);
    }

    private void setContainerText() {
        if (mSelectedContainer != null) {
            mSelectedLabel.setText(mSelectedContainer.getName());
        } else {
            mSelectedLabel.setText(mActivity.getString(R.string.ge_container_no_folder));
        }
    }

    /**
     * Depth-first search that checks a node, then its subtree, then the next sibling; the first
     * match in that order wins, and an empty list or no match returns null.
     */
    private QuatenusContainerType findContainerType(
            List<QuatenusContainerType> list, int id) {
        for (QuatenusContainerType type : list) {
            if (id == type.getNodeId()) {
                return type;
            }
            QuatenusContainerType result = findContainerType(type.getChilds(), id);
            if (result != null) {
                return result;
            }
        }
        return null;
    }

    private void startInfoGeoObjectsContainerChooser() {
        // The tree must be loaded and non-empty; otherwise only a toast appears. The static
        // setters are called before startActivity, with -1 as the current node when nothing is
        // selected.
        if (mContainersTypes.size() > 0) {
            Intent intent = new Intent(mActivity, InfoGeoObjectsContainerChooser.class);
            InfoGeoObjectsContainerChooser.setTypes(mContainersTypes);
            InfoGeoObjectsContainerChooser.setObserver(ContainerPickerDialog.this);
            InfoGeoObjectsContainerChooser.setTitle(
                    QuatenusBaseApplication.get().getString(R.string.choose_folder));
            if (mSelectedContainer != null) {
                InfoGeoObjectsContainerChooser.setCurrentNodeId(mSelectedContainer.getNodeId());
            } else {
                InfoGeoObjectsContainerChooser.setCurrentNodeId(-1);
            }
            mActivity.startActivity(intent);

        } else {
            Toast.makeText(mActivity, mActivity.getString(R.string.ge_container_no_folder),
                    Toast.LENGTH_SHORT).show();
        }
    }

    public interface ContainerPickerDialogListener {
        /**
         * selectedNodeId is the chosen node or null; list holds descendant ids and is empty unless
         * the checkbox was ticked.
         */
        public void onContainerSelected(Integer selectedNodeId, int... list);
    }

    /**
     * Loads the tree off the main thread; a null loader result becomes an empty list, so
     * onContainersLoad never receives null.
     */
    private static class GetContainersTask extends AsyncTask<Void, Void, List<QuatenusContainerType>> {
        private final ContainerPickerDialog mDialog;

        GetContainersTask(ContainerPickerDialog dialog) {
            mDialog = dialog;
        }

        @Override
        protected List<QuatenusContainerType> doInBackground(Void... voids) {
            final List<QuatenusContainerType> containerTypes = new ArrayList<>();
            // The company id stored in the preferences selects which containers the loader
            // fetches.
            ApplicationPreferences preferences = ApplicationPreferences.getInstance(QuatenusBaseApplication.get().getApplicationContext());
            QuatenusContainerTypesTicketLoader quatenusContainerTypesTicketLoader = new QuatenusContainerTypesTicketLoader(preferences.getCompanyId());
            ArrayList<QuatenusContainerType> result = quatenusContainerTypesTicketLoader.load(QuatenusBaseApplication.get().getApplicationContext(), preferences, true, true, true, null);
            if (result != null) {
                containerTypes.addAll(result);
            }
            return containerTypes;
        }

        @Override
        protected void onPostExecute(List<QuatenusContainerType> quatenusContainerTypes) {
            super.onPostExecute(quatenusContainerTypes);
            // onPostExecute runs on the main thread, so onContainersLoad may touch the views.
            mDialog.onContainersLoad(quatenusContainerTypes);
        }
    }
}
