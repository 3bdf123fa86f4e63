package com.dornevan.components.taskmanagement.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dornevan.asynctask.BaseAsyncTask;
import com.dornevan.components.taskmanagement.R;
import com.dornevan.userstate.dataobj.UserStateGrid;
import com.dornevan.utils.ColorUtils;

/**
 * Square tile for a user state: background color, icon and title, all sized from one size value.
 */
public class StateView extends RelativeLayout {

    public static final int DEFAULT_BACKGROUND_COLOR = Color.GRAY;

    private final String TAG = "stateview";

    // fraction of the size that it is padding
    private final double RATIO_PADDING = 0;
    // fraction of the horizontal size that is icon size
    private final double RATIO_ICON_SIZE = 0.6;
    // fraction of the horizontal size that is icon margin top
    private final double RATIO_ICON_MARGIN_TOP = 0.1;
    // fraction of the horizontal size that is text size
    private final double RATIO_TEXT = 0.1;
    // fraction of the horizontal size that is text margin top
    private final double RATIO_TEXT_MARGIN_TOP = 0.12;

    private UserStateGrid stateData;
    private int size;

    /**
     * This constructor inflates no layout and sets no state.
     */
    public StateView(Context context, AttributeSet attrs, int size) {
        super(context, attrs);
        this.size = size;
    }

    public StateView(Context context, UserStateGrid stateData, int size) {
        super(context);
        this.stateData = stateData;
        this.size = size;
        initialize();
    }

    private void initialize() {
        // inflate layout
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflation must come first, because every update below looks up child views.
        inflater.inflate(R.layout.view_state, this, true);

        // update view properties, default size and visual state
        if (stateData != null) { // if you pass the object on creation
            updateView();
        }
        updateSize();
        updateVisualState();
    }

    private void updateVisualState() {
        // update visibility
        RelativeLayout disabledOverlay = (RelativeLayout) findViewById(R.id.StateView_overlay_disabled);
        RelativeLayout markedOverlay = (RelativeLayout) findViewById(R.id.StateView_overlay_marked);
        disabledOverlay.setVisibility(View.GONE);
        markedOverlay.setVisibility(View.GONE);
        // Disabled takes precedence over marked, so at most one overlay is visible.
        if (isDisabled()) {
            disabledOverlay.setVisibility(View.VISIBLE);
        } else if (isMarked()) {
            markedOverlay.setVisibility(View.VISIBLE);
        }
    }

    /**
     * User state disabled
     *
     * @return shows if user state is disabled
     */
    public boolean isDisabled() {
        return stateData != null && stateData.isDisabled();
    }

    /**
     * User state marked
     *
     * @return Shows if user state is marked
     */
    public boolean isMarked() {
        return stateData != null && stateData.isMarked();
    }

    /**
     * User active state
     *
     * @return Shows if user state is active
     */
    public boolean isActive() {
        return stateData.isActive();
    }

    /**
     * Update the view's colors, icon and text from the state data
     */
    public void updateView() {
        int backgroundColor = DEFAULT_BACKGROUND_COLOR;
        // An unparsable color string keeps the gray default instead of failing.
        try {
            backgroundColor = Color.parseColor(getStateData().getStateColor());
        } catch (IllegalArgumentException iae) {
            // This color is not formatted correctly
        }
        setBackgroundColor(backgroundColor);

        // update image
        BaseAsyncTask.execSimple(
                null, (param) -> UserStateGrid.getPhotoDrawable(getContext(), getStateData().getCompanyId(), getStateData().getUserStateConfigurationId()),
                result -> {
                    updateBackgroundDrawable(result);
                }
        );

        // update text
        TextView stateTextView = (TextView) findViewById(R.id.StateView_title);
        stateTextView.setText(getStateData().getDisplayText());
        // Alpha is masked off before formatting. The gray default gives "#888888", and the text
        // color is chosen to contrast with it.
        stateTextView.setTextColor(ColorUtils.contrastColorWithRGBCriteria(String.format("#%06X", (0xFFFFFF & backgroundColor))));
    }

    private void updateBackgroundDrawable(Drawable result) {
        ImageView icon = (ImageView) findViewById(R.id.stateView_icon);
        Drawable backgroundIcon = UserStateGrid.getPhotoDrawable(getContext(), getStateData().getCompanyId(), getStateData().getUserStateConfigurationId());
        icon.setImageDrawable(backgroundIcon);
    }

    /**
     * Updates layout size, padding, icon and text to the current size when auto sizing is enabled
     */
    public void updateSize() {
        // Resizing happens only when the resource flag is on and size is positive. Otherwise the
        // current layout params stay as they are.
        if (getResources().getBoolean(R.bool.StateView_autoSize)) {

            if (size > 0) {
                // These params assume the parent is an AbsListView.
                setLayoutParams(new AbsListView.LayoutParams(size, size));
                int padding = (int) (size * RATIO_PADDING);
                setPadding(padding, padding, padding, padding);
                updateIconSize(size);
                updateTextSize(size);
            }
        }
    }

    /**
     * Updates icon size depending on the container size using layout parameters
     *
     * @param size container size
     */
    private void updateIconSize(int size) {
        // Example: size 200 gives a 120 px icon placed 20 px from the top.
        int iconLength = (int) (size * RATIO_ICON_SIZE);
        int iconMarginTop = (int) (size * RATIO_ICON_MARGIN_TOP);
        ImageView icon = (ImageView) findViewById(R.id.stateView_icon);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(iconLength, iconLength);
        layoutParams.setMargins(0, iconMarginTop, 0, 0);
        layoutParams.addRule(CENTER_HORIZONTAL);
        icon.setLayoutParams(layoutParams);
    }

    /**
     * Updates text size depending on the container size using layout parameters
     *
     * @param size container size
     */
    private void updateTextSize(int size) {
        TextView stateTextView = (TextView) findViewById(R.id.StateView_title);

        double textIconMarginTop = RATIO_TEXT_MARGIN_TOP;
        // line height is taken before the text size changes
        double lineHeight = stateTextView.getLineHeight();

        // Example: size 200 gives 20 px text. The value is truncated to whole pixels first.
        float textSizeInPx = (int) (RATIO_TEXT * size);
        stateTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeInPx);
        int textLeftMargin = 0;
        RelativeLayout.LayoutParams textLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

        // Can be negative. Size 200 with a previous line height of 30 gives 24 - 30 = -6, which
        // pulls the text up toward the icon.
        int marginTop = (int) (size * textIconMarginTop - lineHeight);
        textLayoutParams.setMargins(textLeftMargin, marginTop, 0, 0);
        // always center horizontal
        textLayoutParams.addRule(CENTER_HORIZONTAL);
        //add rule for positioning of icon
        textLayoutParams.addRule(BELOW, R.id.stateView_icon);

        stateTextView.setLayoutParams(textLayoutParams);
    }

    public UserStateGrid getStateData() {
        return stateData;
    }

    /**
     * Only stores the data. Nothing is redrawn until updateView is called.
     */
    public void setState(UserStateGrid pojo) {
        this.stateData = pojo;
    }

}
