/*
 * An AppCompat autocomplete field whose constructors forward to the superclass for creation in
 * code or from XML, with or without a style attribute. It overrides replaceText, the hook the
 * superclass calls to write a chosen suggestion into the field.
 */
package com.dornevan.components.taskmanagement.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatAutoCompleteTextView;

public class AutoCompleteCommentUserTextView extends AppCompatAutoCompleteTextView {
    public AutoCompleteCommentUserTextView(Context context) {
        super(context);
    }

    public AutoCompleteCommentUserTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AutoCompleteCommentUserTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void replaceText(CharSequence text) {
        // choosing a suggestion leaves the typed text unchanged
    }
}
