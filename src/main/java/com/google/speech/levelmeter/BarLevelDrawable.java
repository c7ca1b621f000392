package com.google.speech.levelmeter;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A level meter: a row of bar segments, lit from the left in proportion to the level (0 to 1).
 */
public class BarLevelDrawable extends View {
	private static final int SEGMENTS = 20;
	private double mLevel = 0;
	private final Paint mPaint = new Paint();

	public BarLevelDrawable(Context context) {
		super(context);
	}

	public BarLevelDrawable(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Sets the level, clamped to 0..1, and redraws.
	 */
	public void setLevel(double level) {
		mLevel = Math.max(0, Math.min(level, 1.0));
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Rounded to the nearest segment: level 0.52 lights 10 of 20, 0.53 lights 11.
		int lit = (int) Math.round(mLevel * SEGMENTS);
		float width = (float) getWidth() / SEGMENTS;
		for (int i = 0; i < SEGMENTS; i++) {
			if (i < lit) {
				// Segments 0 to 11 are green, 12 to 16 yellow and 17 to 19 red.
				mPaint.setColor(i < SEGMENTS * 0.6 ? Color.GREEN : i < SEGMENTS * 0.85 ? Color.YELLOW : Color.RED);
			} else {
				mPaint.setColor(Color.DKGRAY);
			}
			// One pixel off each side leaves a 2-pixel gap between segments.
			canvas.drawRect(i * width + 1, 0, (i + 1) * width - 1, getHeight(), mPaint);
		}
	}
}
