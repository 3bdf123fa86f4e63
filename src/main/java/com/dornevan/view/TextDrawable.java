package com.dornevan.view;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.graphics.drawable.shapes.RectShape;

/**
 * A filled shape (rectangle or circle) with centred text, e.g. a letter avatar. Without bounds
 * set by its owner it has no intrinsic size and fills whatever it is drawn into; the text size
 * follows the drawn size.
 * <pre>
 * TextDrawable.builder().beginConfig().withBorder(2).endConfig().round().build("A", color)
 * </pre>
 */
public class TextDrawable extends ShapeDrawable {

	private static final float SHADE_FACTOR = 0.9f;

	private final String text;
	private final Paint textPaint;
	private final Paint borderPaint;
	private final int borderThickness;
	private final boolean round;

	private TextDrawable(Builder builder) {
		super(builder.round ? new OvalShape() : new RectShape());
		this.text = builder.text == null ? "" : builder.text;
		this.round = builder.round;
		this.borderThickness = builder.borderThickness;

		getPaint().setColor(builder.color);
		getPaint().setAntiAlias(true);

		textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		textPaint.setColor(builder.textColor);
		textPaint.setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));
		textPaint.setTextAlign(Paint.Align.CENTER);

		borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		borderPaint.setColor(darker(builder.color));
		borderPaint.setStyle(Paint.Style.STROKE);
		borderPaint.setStrokeWidth(borderThickness);
	}

	public static Builder builder() {
		return new Builder();
	}

	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);
		Rect bounds = getBounds();

		if (borderThickness > 0) {
			RectF rect = new RectF(bounds);
			rect.inset(borderThickness / 2f, borderThickness / 2f);
			if (round)
				canvas.drawOval(rect, borderPaint);
			else
				canvas.drawRect(rect, borderPaint);
		}

		int width = bounds.width();
		int height = bounds.height();
		textPaint.setTextSize(Math.min(width, height) / 2f);
		float y = bounds.exactCenterY() - (textPaint.descent() + textPaint.ascent()) / 2f;
		canvas.drawText(text, bounds.exactCenterX(), y, textPaint);
	}

	@Override
	public void setAlpha(int alpha) {
		super.setAlpha(alpha);
		textPaint.setAlpha(alpha);
		borderPaint.setAlpha(alpha);
	}

	private static int darker(int color) {
		return Color.rgb((int) (SHADE_FACTOR * Color.red(color)),
				(int) (SHADE_FACTOR * Color.green(color)),
				(int) (SHADE_FACTOR * Color.blue(color)));
	}

	/**
	 * Builds a TextDrawable. beginConfig()/endConfig() only group the configuration calls.
	 */
	public static final class Builder {

		private String text;
		private int color = Color.GRAY;
		private int textColor = Color.WHITE;
		private int borderThickness;
		private boolean round;

		private Builder() {
		}

		public Builder beginConfig() {
			return this;
		}

		/** Border width in pixels, drawn in a darker shade of the fill colour. */
		public Builder withBorder(int thickness) {
			this.borderThickness = Math.max(0, thickness);
			return this;
		}

		public Builder endConfig() {
			return this;
		}

		/** Circle instead of rectangle. */
		public Builder round() {
			this.round = true;
			return this;
		}

		public TextDrawable build(String text, int color) {
			this.text = text;
			this.color = color;
			return new TextDrawable(this);
		}
	}
}
