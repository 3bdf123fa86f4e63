/*
 * Binds one header row: a percentage indicator, title, subtitle, body text and icon, with each
 * text view hidden when the item gives no value for it. Types 1 and 2 make all three texts bold.
 * Any other type uses normal weight and may render the body text as an H1 heading in the theme's
 * primary color. Rows are recycled, so visibility is set on every call, but line counts change
 * only when the item asks for a value other than one.
 */
package com.dornevan.components.taskmanagement.fragments.task.view.adapters;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaredrummler.cyanea.Cyanea;
import com.dornevan.components.taskmanagement.R;
import com.bravaren.PercentageIndicator;

public class TaskDetailHeaderHolder {

    private TextView title = null;
    private TextView subtitle = null;
    private TextView text = null;
    private ImageView icon = null;
    private PercentageIndicator percentageIndicator;
    private int defaultTextColor;

    public TaskDetailHeaderHolder(View result) {
        this.title = (TextView) result.findViewById(R.id.title);
        this.subtitle = (TextView) result.findViewById(R.id.subtitle);
        this.text = (TextView) result.findViewById(R.id.text);
        this.icon = (ImageView) result.findViewById(R.id.carinfo_icon);
        percentageIndicator = result.findViewById(R.id.perc_indicator);
        // The layout's original text color is kept so that a row reused after a heading row can
        // get it back.
        defaultTextColor = text.getCurrentTextColor();
    }

    public void populateFrom(TaskDetailHeaderItem r) {

        // Only values from 0 to 100 inclusive show the indicator; for example, -1 hides it.
        if (r.getPercentage() >= 0 && r.getPercentage() <= 100) {
            percentageIndicator.setVisibility(View.VISIBLE);
            percentageIndicator.setPercentage(r.getPercentage());
        } else {
            percentageIndicator.setVisibility(View.GONE);
        }
        if (r.getTitle() == null) {
            this.title.setVisibility(View.GONE);
        } else {
            this.title.setVisibility(View.VISIBLE);
            this.title.setText(Html.fromHtml(r.getTitle()));

            // A line count of one keeps the layout's own single-line setting.
            if (r.getTitleLines() != 1) {
                this.title.setLines(r.getTitleLines());
                this.title.setSingleLine(false);
            }
        }

        if (r.getSubtitle() == null) {
            this.subtitle.setVisibility(View.GONE);
        } else {
            this.subtitle.setVisibility(View.VISIBLE);
            this.subtitle.setText(Html.fromHtml(r.getSubtitle()));

            if (r.getSubtitleLines() != 1) {
                this.subtitle.setLines(r.getSubtitleLines());
                this.subtitle.setSingleLine(false);
            }
        }

        if (r.getText() == null) {
            this.text.setVisibility(View.GONE);
        } else {
            this.text.setVisibility(View.VISIBLE);
        }

        Drawable icon = r.getIcon();

        // A null icon clears the image but leaves the view's visibility as it was.
        if (icon != null) {
            this.icon.setVisibility(View.VISIBLE);
            this.icon.setImageDrawable(icon);
        } else {
            this.icon.setImageDrawable(null);
        }

        if (r.getType() == 1) {
            this.title.setTypeface(null, Typeface.BOLD);
            this.subtitle.setTypeface(null, Typeface.BOLD);
            this.text.setTypeface(null, Typeface.BOLD);

            if (r.getText() != null) {
                this.text.setText(Html.fromHtml(r.getText()));
            }
        } else if (r.getType() == 2) {
            this.title.setTypeface(null, Typeface.BOLD);
            this.subtitle.setTypeface(null, Typeface.BOLD);
            this.text.setTypeface(null, Typeface.BOLD);

            if (r.getText() != null) {
                this.text.setText(Html.fromHtml(r.getText()));
            }
        } else {
            this.title.setTypeface(null, Typeface.NORMAL);
            this.subtitle.setTypeface(null, Typeface.NORMAL);
            this.text.setTypeface(null, Typeface.NORMAL);

            if (r.getText() != null) {
                // Heading rows wrap the text in H1 and tint it with the Cyanea primary color;
                // other rows get the default color back.
                if (r.isTitle()) {
                    this.text.setText(Html.fromHtml("<H1>" + r.getText() + "</H1>"));
                    text.setTextColor(Cyanea.getInstance().getPrimary());
                } else {
                    this.text.setText(Html.fromHtml(r.getText()));
                    text.setTextColor(defaultTextColor);
                }

                // Only counts above one switch the text to multi-line.
                if (r.getTextLines() > 1) {
                    this.text.setLines(r.getTextLines());
                    this.text.setSingleLine(false);
                }
            }
            // The subtitle color is reset only for types other than 1 and 2.
            this.subtitle.setTextColor(defaultTextColor);
        }
    }
}
