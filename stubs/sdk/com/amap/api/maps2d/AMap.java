// Stand-in for the AMap 2D map SDK: only the members the app calls are present.
package com.amap.api.maps2d;

import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class AMap {
	public interface InfoWindowAdapter {
		View getInfoWindow(Marker marker);

		View getInfoContents(Marker marker);
	}

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	private final MapView mView;
	private final ArrayList<Marker> mMarkers = new ArrayList<Marker>();
	private InfoWindowAdapter mAdapter;
	private View mInfoWindow;

	AMap(MapView view) {
		mView = view;
	}

	public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
		mAdapter = adapter;
	}

	/** No marker is drawn, so none can be clicked. */
	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(this, options.getTitle(), options.getPosition());
		mMarkers.add(marker);
		return marker;
	}

	public List<Marker> getMapMarkers() {
		return mMarkers;
	}

	/** Puts the adapter's window (or, failing that, its contents) on the map view in place of the last one. */
	public void showInfoWindow(Marker marker) {
		if (mAdapter == null)
			return;
		View view = mAdapter.getInfoWindow(marker);
		if (view == null)
			view = mAdapter.getInfoContents(marker);
		if (mInfoWindow != null)
			mView.removeView(mInfoWindow);
		mInfoWindow = view;
		if (view != null)
			mView.addView(view, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
	}
}
