/*
 * An image view that paints a progress bitmap over its normal content, cropped from the left edge
 * to a width proportional to value over max. The background bitmap is only measured; its width and
 * height set the crop size. setValue stores the position and requests a redraw, and onDraw
 * recomputes the crop each time.
 */
package com.galletra.ui.publish;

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
    private float mValue = 0.0f;
    private float max = 1.0f;

    public VoicePlayingBackground(Context context) {
        super(context);
        init();
    }

    public VoicePlayingBackground(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        mProgressImg = BitmapFactory.decodeResource(getResources(), R.drawable.publish_voice_layout_playing);
        mBackgroundImg = BitmapFactory.decodeResource(getResources(), R.drawable.publish_voice_layout_background);
        mImageHeight = mBackgroundImg.getHeight();
        mImageWidth = mBackgroundImg.getWidth();
    }

    public void setValue(float value, float max) {
        // The value arrives in milliseconds and is turned into seconds to match max, which callers
        // pass in seconds.
        mValue = value / 1000;
        this.max = max;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // With width 200, value 2500 ms and max 10, the fill is 2.5 / 10 * 200 = 50 pixels.
        int topWidth = (int) (mValue / max * mImageWidth);
        // A zero width is skipped because Bitmap.createBitmap rejects a zero dimension.
        if (topWidth == 0) {
            return;
        }
        // The left topWidth columns of the progress image are copied into a new bitmap, which is
        // drawn at the view's origin.
        Bitmap image = Bitmap.createBitmap(topWidth, mImageHeight, Bitmap.Config.ARGB_8888);
        Rect rectDest = new Rect(0, 0, topWidth, mImageHeight);
        Rect rectSrc = new Rect(0, 0, topWidth, mImageHeight);
        Canvas tmp = new Canvas(image);
        tmp.drawBitmap(mProgressImg, rectSrc, rectDest, null);
        canvas.drawBitmap(image, 0, 0, null/* paint */);
    }
}
