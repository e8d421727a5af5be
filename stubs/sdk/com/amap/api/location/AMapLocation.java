// Stand-in for the AMap location SDK: only the members the app calls are present.
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {
	private final String mDistrict;

	AMapLocation(double latitude, double longitude, String district) {
		super("lbs");
		setLatitude(latitude);
		setLongitude(longitude);
		mDistrict = district;
	}

	public String getDistrict() {
		return mDistrict;
	}
}
