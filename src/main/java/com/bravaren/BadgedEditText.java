/*
 * Composite text field: inflates a layout holding an EditText plus a badge image and badge text.
 * The constructor copies a "lines" attribute to the EditText. An "onclickhandler" attribute makes
 * clicks on the badge image call a method of that name on the context by reflection. onDraw shows
 * or hides the badge from the stored text, and both setters schedule a redraw.
 */
package com.bravaren;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.dornevan.system.Logger;

import java.lang.reflect.Method;

public class BadgedEditText extends FrameLayout {

    private String badgeText = null;
    private EditText badgedEditText = null;
    /**
     * Must be looked up before the attribute loop, because setHandler attaches its listener to
     * this view.
     */
    private ImageView badge;

    public BadgedEditText(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Needed so that onDraw, which updates the badge views, runs for this FrameLayout.
        this.setWillNotDraw(false);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.badgededittext, this);

        badgedEditText = findViewById(R.id.badgededitText);
        badge = findViewById(R.id.badgeimage);

        // Read some parameters if they were set...
        for (int idx = 0; idx < attrs.getAttributeCount(); idx++) {
            if (attrs.getAttributeName(idx).equals("lines")) {
                // Falls back to one line if the attribute is not a valid integer.
                badgedEditText.setLines(attrs.getAttributeIntValue(idx, 1));
            }
            else if (attrs.getAttributeName(idx).equals("onclickhandler")) {
                setHandler(attrs.getAttributeValue(idx));
            }
        }

        // Makes the first draw pass apply the initial hidden state of the badge.
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Same rule as for the button badge: null or empty hides both badge views. No drawable is
        // swapped or tinted here.
        if (badgeText == null || badgeText.length() == 0) {
            ((ImageView) findViewById(R.id.badgeimage)).setVisibility(View.GONE);
            ((TextView) findViewById(R.id.badgetext)).setVisibility(View.GONE);
        }
        else {
            ((ImageView) findViewById(R.id.badgeimage)).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.badgetext)).setText(badgeText);
            ((TextView) findViewById(R.id.badgetext)).setVisibility(View.VISIBLE);
        }
    }

    public String getBadgeText() {
        return badgeText;
    }

    public void setBadgeText(String badgeText) {
        this.badgeText = badgeText;
        invalidate();
    }

    public String getText() {
        // Returns the editor's current contents; the badge text is separate and unaffected.
        return badgedEditText.getText().toString();
    }

    public void setText(String text) {
        badgedEditText.setText(text);
        // The EditText updates itself; the invalidate only makes sure the badge is drawn again.
        invalidate();
    }

    // Invokes the named public method of the context, passing this view, when the badge is clicked
    private void setHandler(final String handlerName) {
        if (handlerName != null) {
            badge.setOnClickListener(new android.view.View.OnClickListener() {
                // Resolved on the first click and reused afterwards, so a handler that is missing
                // only shows up when the badge is first clicked.
                private Method mHandler;

                @Override
                public void onClick(android.view.View v) {
                    if (mHandler == null) {
                        try {
                            // getMethod finds only public methods, inherited ones included, that
                            // take exactly one View parameter; the context's class is checked at
                            // click time.
                            mHandler = getContext().getClass().getMethod(handlerName, View.class);
                        } catch (NoSuchMethodException e) {
                            // A missing handler throws without a message from inside the click
                            // callback, which is not caught here.
                            throw new IllegalStateException();
                        }
                    }
                    try {
                        // The argument is this BadgedEditText, not the badge image. Any exception
                        // from the call is logged at INFO level and dropped, so the click itself
                        // does not fail.
                        mHandler.invoke(getContext(), BadgedEditText.this);
                    } catch (Exception e) {
                        Logger.Log(e, Log.INFO);
                    }
                }
            });
        }
    }
}
