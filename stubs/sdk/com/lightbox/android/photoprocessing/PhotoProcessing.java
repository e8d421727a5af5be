// Stand-in for the PhotoProcessing filter library (native in the original), in plain Java: only the members the app calls are present.
package com.lightbox.android.photoprocessing;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;

public class PhotoProcessing {
	/** 0 original, 1 brighten, 6 black and white, 7 sepia, 9 sweet (warm pink), 10 sahara (faded warm), 11 cross-process; others leave the photo as it is. */
	public static Bitmap filterPhoto(Bitmap bitmap, int index) {
		ColorMatrix m = new ColorMatrix();
		switch (index) {
		case 1:
			m.set(linear(1.15f, 1.15f, 1.15f, 12));
			break;
		case 6:
			m.setSaturation(0);
			break;
		case 7:
			m.setSaturation(0);
			m.postConcat(new ColorMatrix(linear(1.07f, 0.95f, 0.78f, 10)));
			break;
		case 9:
			m.set(linear(1.1f, 0.98f, 1.04f, 14));
			break;
		case 10:
			m.setSaturation(0.55f);
			m.postConcat(new ColorMatrix(linear(1.08f, 1.0f, 0.85f, 18)));
			break;
		case 11:
			m.setSaturation(1.4f);
			m.postConcat(new ColorMatrix(linear(1.3f, 1.25f, 1.1f, -40)));
			break;
		default:
			return bitmap;
		}
		Bitmap out = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Paint paint = new Paint();
		paint.setColorFilter(new ColorMatrixColorFilter(m));
		new Canvas(out).drawBitmap(bitmap, 0, 0, paint);
		return out;
	}

	private static float[] linear(float r, float g, float b, float add) {
		return new float[] { r, 0, 0, 0, add, 0, g, 0, 0, add, 0, 0, b, 0, add, 0, 0, 0, 1, 0 };
	}

	/** 0 rotates 90° clockwise, 1 flips left-right, 2 flips top-bottom. */
	public static Bitmap applyEditAction(Bitmap bitmap, Integer action) {
		Matrix m = new Matrix();
		switch (action) {
		case 0:
			m.postRotate(90);
			break;
		case 1:
			m.postScale(-1, 1);
			break;
		case 2:
			m.postScale(1, -1);
			break;
		default:
			return bitmap;
		}
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
	}

	public static Bitmap makeBitmapMutable(Bitmap bitmap) {
		return bitmap.copy(Bitmap.Config.ARGB_8888, true);
	}
}
