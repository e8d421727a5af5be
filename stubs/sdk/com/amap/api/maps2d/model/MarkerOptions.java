// Stand-in for the AMap 2D map SDK: only the members the app calls are present.
package com.amap.api.maps2d.model;

public class MarkerOptions {
	private LatLng mPosition;
	private String mTitle;

	public MarkerOptions anchor(float u, float v) {
		return this;
	}

	public MarkerOptions position(LatLng position) {
		mPosition = position;
		return this;
	}

	public MarkerOptions title(String title) {
		mTitle = title;
		return this;
	}

	public MarkerOptions draggable(boolean draggable) {
		return this;
	}

	public LatLng getPosition() {
		return mPosition;
	}

	public String getTitle() {
		return mTitle;
	}
}
