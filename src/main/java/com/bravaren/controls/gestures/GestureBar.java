/*
 * A horizontal bar that recognises swipes and taps and rotates its text on a timer. The bar
 * intercepts every touch and feeds it to a GestureDetector. The detector turns a mostly horizontal
 * fling of enough length into a swipe and a single tap into a click, and notifies a copy of the
 * listener list. A self-reposting runnable on the main looper calls advance() every interval while
 * the view is attached. advance() walks textIndex through the given texts and then dispenserIndex
 * through the dispenser's texts. showText() renders whichever index is active, and refreshCues()
 * shows the side images chosen by the cues field, taken from the dispenser.
 */
package com.bravaren.controls.gestures;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A bar with a text in the middle and a cue image at each side. A horizontal swipe is reported as
 * {@link GestureBarGesture#SWIPE_LEFT} or {@link GestureBarGesture#SWIPE_RIGHT}, a tap as a click.
 * Every few seconds the bar shows its next text: texts given with {@link #setText} are shown first,
 * in order, after which it cycles through its dispenser's texts (or, without any, through the
 * given texts again).
 */
public class GestureBar extends LinearLayout {

    /** Which side cues are shown. */
    public enum Cues {
        NONE, LEFT, RIGHT, BOTH
    }

    /** Supplies the texts and cue images of a bar. */
    public interface IGestureBarDispenser {
        String getTextToShow(int idx);

        int numberOfTextsToShow();

        Drawable getCueDrawable(Cues cue);
    }

    /**
     * The time each text stays on screen before advance() runs.
     */
    private static final long TEXT_INTERVAL_MILLIS = 4000;
    /**
     * In density-independent pixels; it is converted to pixels once in the constructor.
     */
    private static final int SWIPE_MIN_DISTANCE_DP = 40;

    private final ImageView leftCue;
    private final ImageView rightCue;
    private final TextView textView;
    private final List<IGestureBarListener> listeners = new ArrayList<>();
    private final List<String> texts = new ArrayList<>();
    /**
     * Bound to the main looper, so nextText always runs on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final GestureDetector detector;
    private IGestureBarDispenser dispenser;
    private Cues cues = Cues.BOTH;
    /** Position in texts while they are being shown, or -1 once the dispenser's texts are. */
    private int textIndex = 0;
    /**
     * Index into the dispenser's texts; showText takes it modulo the current count, so a shrinking
     * count cannot push it out of range.
     */
    private int dispenserIndex = 0;

    /**
     * The runnable reposts itself, so once posted it repeats until removeCallbacks is called.
     */
    private final Runnable nextText = new Runnable() {
        @Override
        public void run() {
            advance();
            handler.postDelayed(this, TEXT_INTERVAL_MILLIS);
        }
    };

    public GestureBar(Context context) {
        this(context, null);
    }

    public GestureBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        leftCue = new ImageView(context);
        textView = new TextView(context);
        textView.setGravity(Gravity.CENTER);
        textView.setSingleLine(true);
        rightCue = new ImageView(context);
        addView(leftCue, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        // Zero width with weight 1 gives the text all the space the two cues leave.
        addView(textView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        addView(rightCue, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        // Example: at density 2.0 a swipe must cover at least 80 pixels horizontally.
        final float minDistance = SWIPE_MIN_DISTANCE_DP * context.getResources().getDisplayMetrics().density;
        detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Returning true for the down event is what makes GestureDetector report the later
                // tap or fling of the same gesture.
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // Iterating over a copy lets a listener unregister itself during the callback
                // without a ConcurrentModificationException.
                for (IGestureBarListener l : new ArrayList<>(listeners)) {
                    l.onGestureBarClick();
                }
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // The platform may pass a null start event, so such a fling is ignored.
                if (e1 == null || e2 == null) {
                    return false;
                }
                float dx = e2.getX() - e1.getX();
                // A fling is rejected if it is too short or more vertical than horizontal. Example
                // with an 80-pixel minimum: dx = -100 and dy = 30 give SWIPE_LEFT, while dx = 60
                // is ignored.
                if (Math.abs(dx) < minDistance || Math.abs(dx) < Math.abs(e2.getY() - e1.getY())) {
                    return false;
                }
                // Negative dx means the finger moved to the left.
                GestureBarGesture gesture = dx < 0 ? GestureBarGesture.SWIPE_LEFT : GestureBarGesture.SWIPE_RIGHT;
                for (IGestureBarListener l : new ArrayList<>(listeners)) {
                    l.onGesture(gesture);
                }
                return true;
            }
        });
    }

    public void setDispenser(IGestureBarDispenser dispenser) {
        this.dispenser = dispenser;
        refreshCues();
        // If there are given texts they keep priority, and the dispenser's texts take over once
        // advance() runs past them. If there are none, the dispenser's first text is shown at
        // once.
        if (texts.isEmpty()) {
            textIndex = -1;
            dispenserIndex = 0;
            showText();
        }
    }

    public void registerListener(IGestureBarListener listener) {
        // Null and duplicate listeners are ignored, so each listener is notified at most once per
        // gesture.
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unregisterListener(IGestureBarListener listener) {
        listeners.remove(listener);
    }

    /** Texts to show now, one after the other, and which cues to show. */
    public void setText(List<String> newTexts, Cues cues) {
        texts.clear();
        if (newTexts != null) {
            texts.addAll(newTexts);
        }
        // Null cues mean no cues.
        this.cues = cues != null ? cues : Cues.NONE;
        // An empty list sets textIndex to -1, so the dispenser's texts are shown right away.
        textIndex = texts.isEmpty() ? -1 : 0;
        refreshCues();
        showText();
        // The first text gets a whole interval.
        if (getHandler() != null) {
            handler.removeCallbacks(nextText);
            handler.postDelayed(nextText, TEXT_INTERVAL_MILLIS);
        }
    }

    /** Reloads the cue images from the dispenser. */
    public void refreshCues() {
        // BOTH turns on both sides; NONE turns on neither.
        boolean left = cues == Cues.LEFT || cues == Cues.BOTH;
        boolean right = cues == Cues.RIGHT || cues == Cues.BOTH;
        // Without a dispenser no image is set even for a cue that is turned on.
        leftCue.setImageDrawable(left && dispenser != null ? dispenser.getCueDrawable(Cues.LEFT) : null);
        rightCue.setImageDrawable(right && dispenser != null ? dispenser.getCueDrawable(Cues.RIGHT) : null);
        leftCue.setVisibility(left ? VISIBLE : INVISIBLE);
        rightCue.setVisibility(right ? VISIBLE : INVISIBLE);
    }

    public CharSequence getText() {
        return textView.getText();
    }

    private int dispenserCount() {
        return dispenser != null ? dispenser.numberOfTextsToShow() : 0;
    }

    private void advance() {
        // advance() is a small state machine. Example with given texts A, B and three dispenser
        // texts: A, B, dispenser 0, 1, 2, 0, and so on; the given texts do not come back. Without
        // a dispenser: A, B, A.
        if (textIndex >= 0 && textIndex < texts.size() - 1) {
            textIndex++;
        } else if (dispenserCount() > 0) {
            if (textIndex >= 0) {
                // Leaving the given texts always starts the dispenser texts at their first one.
                textIndex = -1;
                dispenserIndex = 0;
            } else {
                // The modulo wraps from the last dispenser text back to the first.
                dispenserIndex = (dispenserIndex + 1) % dispenserCount();
            }
        } else if (!texts.isEmpty()) {
            // Reached only with no dispenser texts, so the given texts cycle.
            textIndex = (textIndex + 1) % texts.size();
        }
        showText();
    }

    private void showText() {
        // With no given text and no dispenser text, the bar shows an empty string.
        String text = "";
        if (textIndex >= 0 && textIndex < texts.size()) {
            text = texts.get(textIndex);
        } else {
            int count = dispenserCount();
            if (count > 0) {
                text = dispenser.getTextToShow(dispenserIndex % count);
            }
        }
        textView.setText(text);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Taking every touch from the children makes the whole bar, cues included, a single
        // gesture surface handled by onTouchEvent.
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Events the detector does not consume fall back to the default view handling.
        return detector.onTouchEvent(event) || super.onTouchEvent(event);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The text rotation starts a full interval after attaching, and removing first keeps a
        // repeated attach from starting a second chain.
        handler.removeCallbacks(nextText);
        handler.postDelayed(nextText, TEXT_INTERVAL_MILLIS);
    }

    @Override
    protected void onDetachedFromWindow() {
        // The rotation stops while detached; a later attach restarts it.
        handler.removeCallbacks(nextText);
        super.onDetachedFromWindow();
    }
}
