/*
 * Binds the fragment_task_edit_notes views found under a root view and picks the add-comment icon
 * from the brightness of the cyanea_primary color resource. The public constructor runs
 * mapBindings over the tree to fill a 19-slot array: slot 0 is the root LinearLayout, slot 1 is
 * addComment and slots 2 to 18 are the views listed in sViewsWithIds. The private constructor
 * hands those slots to the parent class, clears the binding tags and calls invalidateAll, which
 * sets dirty bit 0x1 and schedules a rebind. executeBindings later reads and clears the flags
 * under the object's lock and sets the icon drawable.
 */
package com.dornevan.components.taskmanagement.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.dornevan.components.taskmanagement.R;

public class FragmentTaskEditNotesBindingImpl extends FragmentTaskEditNotesBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Each number is the slot its view takes in the array that mapBindings returns, and the
        // private constructor casts those same slots; changing one side without the other puts a
        // wrongly typed view in a field or fails the cast.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.title, 2);
        sViewsWithIds.put(R.id.notes, 3);
        sViewsWithIds.put(R.id.comments_title, 4);
        sViewsWithIds.put(R.id.tasknewcommentlayout, 5);
        sViewsWithIds.put(R.id.tasknewcommenttext, 6);
        sViewsWithIds.put(R.id.record_audio_layout, 7);
        sViewsWithIds.put(R.id.record_message, 8);
        sViewsWithIds.put(R.id.record_button, 9);
        sViewsWithIds.put(R.id.vu_layout, 10);
        sViewsWithIds.put(R.id.vumeter, 11);
        sViewsWithIds.put(R.id.recorded_layout, 12);
        sViewsWithIds.put(R.id.speak_icon, 13);
        sViewsWithIds.put(R.id.record_audio_exceeded_duration_message, 14);
        sViewsWithIds.put(R.id.tasknewcommentok, 15);
        sViewsWithIds.put(R.id.tasknewcommentcancel, 16);
        sViewsWithIds.put(R.id.nocommentstitle, 17);
        sViewsWithIds.put(R.id.taskusercomments, 18);
    }
    // views
    @NonNull
    private final android.widget.LinearLayout mboundView0;

    public FragmentTaskEditNotesBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 19 covers the highest slot, 18, plus one; sIncludes is null, so no included layouts are
        // mapped.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 19, sIncludes, sViewsWithIds));
    }
    private FragmentTaskEditNotesBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.ImageView) bindings[1]
            , (android.widget.TextView) bindings[4]
            , (android.widget.TextView) bindings[17]
            , (android.widget.EditText) bindings[3]
            , (android.widget.TextView) bindings[14]
            , (android.widget.LinearLayout) bindings[7]
            , (android.widget.ImageView) bindings[9]
            , (android.widget.TextView) bindings[8]
            , (android.widget.LinearLayout) bindings[12]
            , (android.widget.ImageView) bindings[13]
            , (com.dornevan.view.AutoTextColorButton) bindings[16]
            , (android.widget.LinearLayout) bindings[5]
            , (com.dornevan.view.AutoTextColorButton) bindings[15]
            , (com.dornevan.components.taskmanagement.view.AutoCompleteCommentUserTextView) bindings[6]
            , (android.widget.ListView) bindings[18]
            , (android.widget.TextView) bindings[2]
            , (android.widget.LinearLayout) bindings[10]
            , (com.bravaren.controls.vumeter.VUMeter) bindings[11]
            );
        // addComment and the root are found by their binding tags rather than by id; nulling the
        // tags after mapping leaves View.getTag free for other code.
        this.addComment.setTag(null);
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        // setRootTag stores this binding on the root view, so a later DataBindingUtil lookup on
        // that view returns this instance.
        setRootTag(root);
        // Starts with a pending rebind so the icon is set even though no variable ever changes.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Exactly 0x1 replaces the all-ones start value of mDirtyFlags; executeBindings
                // only tests bit 0x1, so either value triggers the icon update.
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Example: right after construction the flags are 0x1, so this returns true; after the
            // first executeBindings they are 0 and it returns false.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
            return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // With a local field count of 0 no observable field is registered, so no change notice
        // ever needs a rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Reading and clearing in one synchronized block means a concurrent invalidateAll
            // lands either before the read and is applied in this pass, or after the clear and
            // leaves bit 0x1 set for the next pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        if (((dirtyFlags & 0x1L) != 0) && ((dirtyFlags & 0x1L) != 0)) {

                dirtyFlags |= com.dornevan.utils.ColorUtils.isDark(getColorFromResource(addComment, R.color.cyanea_primary))? 0x4L: 0x2L;
        }
        if ((dirtyFlags & 0x1L) != 0) {

            // Trace: with flags 0x1, if ColorUtils.isDark reports the cyanea_primary color as
            // dark, quatenus_add_light is shown, otherwise quatenus_add_dark. A second call with
            // no new invalidation sees 0 and leaves the drawable as it is.
            androidx.databinding.adapters.ImageViewBindingAdapter.setImageDrawable(this.addComment, androidx.appcompat.content.res.AppCompatResources.getDrawable(addComment.getContext(), com.dornevan.utils.ColorUtils.isDark(getColorFromResource(addComment, R.color.cyanea_primary))? R.drawable.quatenus_add_light: R.drawable.quatenus_add_dark));
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
