// Stand-in for the JNI bitmap-operations library, in plain Java: only the members the app calls are present.
package com.jni.bitmap_operations;

import android.graphics.Bitmap;
import android.graphics.Matrix;

public class JniBitmapHolder {
	public enum ScaleMethod { NearestNeighbour, BilinearInterpolation }

	private Bitmap mBitmap;

	/**
	 * Holds the caller's Bitmap itself, where the library copies its pixels into native memory.
	 */
	public void storeBitmap(Bitmap bitmap) {
		mBitmap = bitmap;
	}

	public Bitmap getBitmap() {
		return mBitmap;
	}

	public void freeBitmap() {
		mBitmap = null;
	}

	public void rotateBitmapCw90() {
		Matrix m = new Matrix();
		m.postRotate(90);
		mBitmap = Bitmap.createBitmap(mBitmap, 0, 0, mBitmap.getWidth(), mBitmap.getHeight(), m, true);
	}

	public void cropBitmap(int left, int top, int right, int bottom) {
		int l = Math.max(0, left), t = Math.max(0, top);
		mBitmap = Bitmap.createBitmap(mBitmap, l, t, Math.min(right, mBitmap.getWidth()) - l, Math.min(bottom, mBitmap.getHeight()) - t);
	}

	public void scaleBitmap(int width, int height, ScaleMethod method) {
		mBitmap = Bitmap.createScaledBitmap(mBitmap, width, height, method == ScaleMethod.BilinearInterpolation);
	}
}
