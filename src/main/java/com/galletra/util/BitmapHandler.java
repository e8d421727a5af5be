package com.galletra.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.media.ExifInterface;

import com.galletra.controller.ResourceController;

import java.io.IOException;

public class BitmapHandler {
	private static final int MaxSide = 2048;

	/**
	 * The shared temp image: camera output and copies of picked photos.
	 */
	public static String getTmpBitmapPath() {
		return ResourceController.getTmpPath() + "tmp.jpg";
	}

	/**
	 * Decodes a file, subsampled so that neither side exceeds MaxSide; null if unreadable.
	 */
	public static Bitmap decodeBitmap(String path) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		int sample = 1;
		while (Math.max(opts.outWidth, opts.outHeight) / sample > MaxSide) {
			sample *= 2;
		}
		opts.inJustDecodeBounds = false;
		opts.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, opts);
	}

	/**
	 * A w x h bitmap showing src from the point (x, y) on; parts outside src stay transparent.
	 */
	public static Bitmap scale(Bitmap src, int w, int h) {
		return Bitmap.createScaledBitmap(src, w, h, true);
	}

	public static Bitmap drawBitmap(Bitmap src, int x, int y, int w, int h) {
		Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		new Canvas(out).drawBitmap(src, -x, -y, null);
		return out;
	}

	/**
	 * The clockwise rotation stored in the file's EXIF data: 0, 90, 180 or 270.
	 */
	public static int readPictureDegree(String path) {
		try {
			switch (new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				return 90;
			case ExifInterface.ORIENTATION_ROTATE_180:
				return 180;
			case ExifInterface.ORIENTATION_ROTATE_270:
				return 270;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return 0;
	}
}
