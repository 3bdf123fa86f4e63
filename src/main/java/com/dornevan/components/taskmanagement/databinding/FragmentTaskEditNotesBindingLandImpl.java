/*
 * Binds a second variant of the fragment_task_edit_notes layout, using the same slot map,
 * constructor order and icon choice as FragmentTaskEditNotesBindingImpl. mapBindings gathers the
 * root LinearLayout into slot 0, addComment into slot 1 and the id-mapped views into slots 2 to
 * 18. Those slots feed the parent constructor, after which the tags are cleared, the binding is
 * attached to the root and invalidateAll marks bit 0x1 dirty. The next executeBindings takes the
 * flags under lock, resets them to 0 and sets addComment's drawable from the brightness of the
 * cyanea_primary color.
 */
package com.dornevan.components.taskmanagement.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.dornevan.components.taskmanagement.R;

public class FragmentTaskEditNotesBindingLandImpl extends FragmentTaskEditNotesBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // The value paired with each id is that view's index in the bindings array; the casts in
        // the private constructor read the same indices, so both must change together.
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

    public FragmentTaskEditNotesBindingLandImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // The count of 19 is one more than the largest mapped index, 18; sIncludes is null because
        // no included layouts are mapped.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 19, sIncludes, sViewsWithIds));
    }
    private FragmentTaskEditNotesBindingLandImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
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
        // These two views were matched by binding tag; setting the tag to null after mapping hands
        // the tag back to other code.
        this.addComment.setTag(null);
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        // Lets DataBindingUtil find this binding again from the root view.
        setRootTag(root);
        // Queues the first rebind here, since without it the add icon would never be set.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Overwrites the initial all-ones value with 0x1, the only bit executeBindings
                // checks.
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // True until executeBindings has consumed the flags: 0x1 after invalidateAll, 0 once
            // the rebind has run.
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
        // Nothing is observed (local field count 0), so no field change asks for a rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Copying then zeroing inside the lock ensures an invalidateAll racing with this pass
            // either is handled now or sets 0x1 again for a later pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        if (((dirtyFlags & 0x1L) != 0) && ((dirtyFlags & 0x1L) != 0)) {

                dirtyFlags |= com.dornevan.utils.ColorUtils.isDark(getColorFromResource(addComment, R.color.cyanea_primary))? 0x4L: 0x2L;
        }
        if ((dirtyFlags & 0x1L) != 0) {

            // For example, when isDark judges the cyanea_primary color dark the light add drawable
            // is used, and otherwise the dark one. Flags of 0 skip this step, so the icon is only
            // refreshed after an invalidation.
            androidx.databinding.adapters.ImageViewBindingAdapter.setImageDrawable(this.addComment, androidx.appcompat.content.res.AppCompatResources.getDrawable(addComment.getContext(), com.dornevan.utils.ColorUtils.isDark(getColorFromResource(addComment, R.color.cyanea_primary))? R.drawable.quatenus_add_light: R.drawable.quatenus_add_dark));
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
