/*
 * Holds a coordinate pair and a district name, and converts them between the server's geo JSON,
 * the map SDK's location fix, a Bundle and a JSON protocol string. Every reader leaves a missing
 * coordinate at 0 and a missing district at "", so an unknown place looks the same whichever way
 * it came in. toProtocolString and createFromProtocolString form a round trip through the JSON
 * constructor.
 */
package com.galletra.model;

import android.os.Bundle;

import com.amap.api.location.AMapLocation;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * App location: latitude, longitude (0 = unknown) and district. The server's "geo" object and the
 * protocol string both use the keys lat, lng and district.
 */
public class Location {
	private double latitude;
	private double longitude;
	private String district = "";

	public Location() {
	}

	public Location(JSONObject geo) {
		if (geo != null) {
			// A missing or non-numeric value falls back to 0, the unknown marker.
			latitude = geo.optDouble("lat", 0);
			longitude = geo.optDouble("lng", 0);
			district = geo.optString("district");
		}
	}

	public Location(AMapLocation location) {
		latitude = location.getLatitude();
		longitude = location.getLongitude();
		// The SDK can report no district; the guard keeps the "" default instead of storing null.
		if (location.getDistrict() != null) {
			district = location.getDistrict();
		}
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public String getDistrict() {
		return district;
	}

	/**
	 * Index 0 is latitude and index 1 is longitude.
	 */
	public double[] getlatlng() {
		return new double[] { latitude, longitude };
	}

	public String toProtocolString() {
		JSONObject o = new JSONObject();
		try {
			o.put("lat", latitude).put("lng", longitude).put("district", district);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return o.toString();
	}

	/**
	 * Null, "" or malformed text gives an empty Location.
	 */
	public static Location createFromProtocolString(String s) {
		try {
			return new Location(new JSONObject(s));
		} catch (Exception e) {
			return new Location();
		}
	}

	public Bundle toBundle() {
		Bundle bundle = new Bundle();
		// These Bundle keys differ from the protocol keys lat and lng, so each format must be read
		// with its own method.
		bundle.putDouble("latitude", latitude);
		bundle.putDouble("longitude", longitude);
		bundle.putString("district", district);
		return bundle;
	}

	public static Location fromBundle(Bundle bundle) {
		if (bundle == null)
			return null;
		Location location = new Location();
		// An absent key reads as 0.0, which is the same as unknown.
		location.latitude = bundle.getDouble("latitude");
		location.longitude = bundle.getDouble("longitude");
		location.district = bundle.getString("district", "");
		return location;
	}
}
