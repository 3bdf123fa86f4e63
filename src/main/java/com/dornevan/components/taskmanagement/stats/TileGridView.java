/*
 * GridView whose constructors each store the lateral_margins dimension in a static field shared by
 * all instances, truncated to whole pixels and reduced by one, e.g. 16.5 gives 15. The step is
 * skipped in the layout editor, and measuring is left entirely to GridView.
 */
package com.dornevan.components.taskmanagement.stats;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

import com.dornevan.components.taskmanagement.R;

public class TileGridView extends GridView {
    private static int SPACING;

    public TileGridView(Context context) {
        super(context);
        common();
    }

    public TileGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        common();
    }

    public TileGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        common();
    }

    private void common() {
        if (!isInEditMode()) {
            SPACING = (int) getResources().getDimension(R.dimen.lateral_margins) - 1;
        }
    }

    @Override
    protected void onMeasure(int l, int r) {
        super.onMeasure(l, r);
    }
}
