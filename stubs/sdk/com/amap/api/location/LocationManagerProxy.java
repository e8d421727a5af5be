// Stand-in for the AMap location SDK: only the members the app calls are present.
package com.amap.api.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

/** The fix comes from the system properties galletra.lat, galletra.lng and galletra.district. */
public class LocationManagerProxy {
	private final Handler mHandler = new Handler(Looper.getMainLooper());

	public static LocationManagerProxy getInstance(Context context) {
		return new LocationManagerProxy();
	}

	/** Delivers one fix, posted on the main looper. */
	public void requestLocationUpdates(String provider, long minTime, float minDistance, final AMapLocationListener listener) {
		final AMapLocation location = new AMapLocation(Double.parseDouble(System.getProperty("galletra.lat", "31.2304")),
				Double.parseDouble(System.getProperty("galletra.lng", "121.4737")), System.getProperty("galletra.district", "Huangpu"));
		mHandler.postAtTime(new Runnable() {
			@Override
			public void run() {
				listener.onLocationChanged(location);
			}
		}, listener, SystemClock.uptimeMillis());
	}

	public void removeUpdates(AMapLocationListener listener) {
		mHandler.removeCallbacksAndMessages(listener);
	}
}
