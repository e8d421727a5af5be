/*
 * Draws playback progress as an ImageView overlay. Both bitmaps are decoded once, and the
 * background bitmap's size defines the drawing area. setValue converts a millisecond position to
 * seconds, stores it with the maximum and invalidates the view. onDraw then copies the left part
 * of the progress bitmap, with a width proportional to value over max, and draws it at the
 * top-left corner.
 */
package com.galletra.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.galletra.R;

public class VoicePlayingBackground extends ImageView {

	private Bitmap mProgressImg = null;
	private Bitmap mBackgroundImg = null;
	private int mImageWidth = 0;
	private int mImageHeight = 0;
	private float mValue = 0;
	private float max = 1;

	public VoicePlayingBackground(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();

	}

	public VoicePlayingBackground(Context context) {
		super(context);
		init();
	}

	private void init() {
		mProgressImg = BitmapFactory.decodeResource(getResources(),
				R.drawable.publish_voice_layout_playing);
		mBackgroundImg = BitmapFactory.decodeResource(getResources(),
				R.drawable.publish_voice_layout_background);
		mImageHeight = mBackgroundImg.getHeight();
		mImageWidth = mBackgroundImg.getWidth();
	}

	public void setValue(float value, float max) {
		// Milliseconds are divided by 1000 so the value shares its unit with max.
		this.mValue = value / 1000;
		this.max = max;
		invalidate();
	}

	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// For example, a value of 15, a max of 30 and an image width of 200 give a slice of 100
		// px. A width of 0 returns early, because createBitmap needs a positive width.
		int topWidth = (int) (mValue / max * mImageWidth);
		if (topWidth == 0) {
			return;
		}
		Bitmap image = Bitmap.createBitmap(topWidth, mImageHeight,
				Bitmap.Config.ARGB_8888);
		Rect rectDest = new Rect(0, 0, topWidth, mImageHeight);
		Rect rectSrc = new Rect(0, 0, topWidth, mImageHeight);
		// The slice is copied into a new bitmap on each draw and then placed at (0,0).
		new Canvas(image).drawBitmap(mProgressImg, rectSrc, rectDest, null);
		canvas.drawBitmap(image, 0, 0, null);
	}
}
