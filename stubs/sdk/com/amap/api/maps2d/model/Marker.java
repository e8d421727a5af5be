// Stand-in for the AMap 2D map SDK: only the members the app calls are present.
package com.amap.api.maps2d.model;

import com.amap.api.maps2d.AMap;

public class Marker {
	private final AMap mMap;
	private final String mTitle;
	private final LatLng mPosition;

	public Marker(AMap map, String title, LatLng position) {
		mMap = map;
		mTitle = title;
		mPosition = position;
	}

	public String getTitle() {
		return mTitle;
	}

	public LatLng getPosition() {
		return mPosition;
	}

	public void showInfoWindow() {
		mMap.showInfoWindow(this);
	}
}
