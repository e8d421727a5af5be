/*
 * Static helpers for screen metrics and dp conversion, the app version, recursive deletion,
 * great-circle distance and a toast with an icon.
 */
package com.galletra.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;

public class Utils {
	public static int dip2px(Context context, float dp) {
		// Adding 0.5 rounds to the nearest pixel: 3 dp at density 1.5 is 4.5, plus 0.5 gives 5.
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static int getScreenHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}

	public static String getVersionName(Context context) throws PackageManager.NameNotFoundException {
		return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
	}

	/**
	 * Deletes a file; for a directory, deletes everything inside it and keeps the directory.
	 */
	public static void deleteFile(File file) {
		File[] children = file.listFiles();
		// listFiles gives null for a plain file or an unreadable path, which ends the recursion
		// with a delete.
		if (children == null) {
			file.delete();
			return;
		}
		for (File child : children) {
			deleteFile(child);
			// The recursive call empties a child directory first, so its own delete can succeed.
			child.delete();
		}
	}

	/**
	 * Great-circle distance in km between two lat/lng points.
	 */
	public static double getDistance(double lat1, double lng1, double lat2, double lng2) {
		double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
		double a = Math.pow(Math.sin(dLat / 2), 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
		// Haversine formula on a sphere of radius 6371 km; min(1, ...) keeps asin's argument in
		// range when rounding pushes it just above 1.
		return 2 * 6371.0 * Math.asin(Math.min(1, Math.sqrt(a)));
	}

	/**
	 * A toast with an icon left of the text; ms above 2000 gives the long duration.
	 */
	public static void showNotification(Context context, int ms, String text, int drawableRes) {
		TextView view = new TextView(context);
		view.setText(text);
		view.setCompoundDrawablesWithIntrinsicBounds(drawableRes, 0, 0, 0);
		view.setCompoundDrawablePadding(dip2px(context, 8));
		view.setGravity(Gravity.CENTER_VERTICAL);
		int pad = dip2px(context, 12);
		view.setPadding(pad, pad, pad, pad);
		view.setBackgroundColor(0xcc000000);
		view.setTextColor(0xffffffff);
		Toast toast = new Toast(context);
		toast.setView(view);
		// Toast has only two durations, so exactly 2000 ms still gives the short one.
		toast.setDuration(ms > 2000 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
		toast.show();
	}
}
