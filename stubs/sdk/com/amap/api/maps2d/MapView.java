// Stand-in for the AMap 2D map SDK: only the members the app calls are present.
package com.amap.api.maps2d;

import android.content.Context;
import android.os.Bundle;
import android.widget.FrameLayout;

/** Draws no map tiles; it holds the AMap and shows the open info window. */
public class MapView extends FrameLayout {
	private final AMap mMap = new AMap(this);

	public MapView(Context context) {
		super(context);
	}

	public void onCreate(Bundle savedInstanceState) {
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void onDestroy() {
	}

	public AMap getMap() {
		return mMap;
	}
}
