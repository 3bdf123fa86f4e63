/*
 * Shows a confirmation screen built entirely in code, with no layout resource: a fixed message,
 * then the latest state from UserStatesRoomUtils on its own color, its notes, and an OK button
 * that finishes the activity. All views are created and filled in onCreate. The state shown is
 * therefore read once, when the screen is created.
 */
package com.dornevan.userstate.ui;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.dornevan.userstate.R;
import com.dornevan.userstate.dataobj.UserStateInfo;
import com.dornevan.userstate.room.utils.UserStatesRoomUtils;
import com.dornevan.utils.ColorUtils;

/**
 * Confirms a state change to the user: the state just chosen (the last one in the device's
 * history), on its color, with its notes. OK closes the screen. The intent may carry the grid's
 * states ("STATES_LIST"); the screen does not need them.
 */
public class UserChangeStateConfirmNotifyActivity extends AppCompatActivity {

    public static final String EXTRA_STATES_LIST = "STATES_LIST";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Sixteen dp converted to pixels for this display (for example 32 px at a density of 2)
        // and reused for every padding on the screen.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16,
                getResources().getDisplayMetrics());

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER_HORIZONTAL);
        layout.setPadding(padding, padding, padding, padding);

        TextView message = new TextView(this);
        message.setText(R.string.userstate_change_registered);
        message.setPadding(0, 0, 0, padding);
        layout.addView(message);

        TextView state = new TextView(this);
        state.setGravity(Gravity.CENTER);
        state.setPadding(padding, padding, padding, padding);
        state.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        layout.addView(state);

        TextView notes = new TextView(this);
        notes.setPadding(0, padding, 0, padding);
        layout.addView(notes);

        // When no state is stored, the state and notes views are set to GONE, so only the message
        // and the OK button remain and take no space.
        UserStateInfo last = UserStatesRoomUtils.getLast();
        if (last != null) {
            state.setText(last.getBestUserStateDescription());
            int color = ColorUtils.stringColorToRGB(last.getUserStateColor());
            state.setBackgroundColor(color);
            // The text color is picked from the background color by ColorUtils.contrastColor, so
            // it changes with each state's color.
            state.setTextColor(ColorUtils.contrastColor(color));
            notes.setText(last.getNotes());
        } else {
            state.setVisibility(View.GONE);
            notes.setVisibility(View.GONE);
        }

        Button ok = new Button(this);
        ok.setText(android.R.string.ok);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        layout.addView(ok);

        setContentView(layout);
    }
}
