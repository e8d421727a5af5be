/*
 * Draws a translucent full ring and, over it, an accent arc sweeping progress times 360 degrees.
 * setProgress clamps to 0..1 and redraws.
 */
package com.galletra.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * Ring whose arc, clockwise from the top, shows a progress from 0 to 1.
 */
public class HoloCircularProgressBar extends View {
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private RectF oval = new RectF();
	private float progress = 0f;

	public HoloCircularProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, getResources().getDisplayMetrics()));
	}

	public void setProgress(float progress) {
		this.progress = Math.max(0f, Math.min(1f, progress));
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float half = paint.getStrokeWidth() / 2;
		float size = Math.min(getWidth(), getHeight());
		// The oval is the centred square of the shorter side, inset by half the stroke so the 3 dp
		// stroke stays inside the view.
		oval.set((getWidth() - size) / 2 + half, (getHeight() - size) / 2 + half, (getWidth() + size) / 2 - half, (getHeight() + size) / 2 - half);
		paint.setColor(Color.argb(80, 255, 255, 255));
		canvas.drawArc(oval, 0, 360, false, paint);
		paint.setColor(Color.rgb(240, 108, 85));
		// -90 degrees is 12 o'clock; a progress of 0.25 sweeps 90 degrees to 3 o'clock.
		canvas.drawArc(oval, -90, 360 * progress, false, paint);
	}
}
