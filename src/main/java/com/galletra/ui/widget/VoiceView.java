/*
 * Draws MAX equal-width bars with equal gaps, each taller than the one before it. setValue clamps
 * the level to 0..MAX and lights that many bars from the left.
 */
package com.galletra.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Volume meter: a row of rising bars, the first level of them lit.
 */
public class VoiceView extends View {
	private static final int MAX = 10;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int value = 0;

	public VoiceView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setValue(int level) {
		value = Math.max(0, Math.min(MAX, level));
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// MAX bars and MAX-1 gaps make 2*MAX-1 equal slots; bar i fills slot 2i at (i+1)/MAX of
		// the height. A width of 190 gives 10 px slots.
		float barWidth = getWidth() / (2f * MAX - 1);
		for (int i = 0; i < MAX; i++) {
			float top = getHeight() * (MAX - 1 - i) / (float) MAX;
			paint.setColor(i < value ? Color.rgb(240, 108, 85) : Color.argb(60, 128, 128, 128));
			canvas.drawRect(2 * i * barWidth, top, (2 * i + 1) * barWidth, getHeight(), paint);
		}
	}
}
