/*
 * Gets one location fix from the AMap location service and reports it. startLocation registers
 * this object for "lbs" updates every 5000 ms or 10 m. The first non-null AMapLocation is stored,
 * updates are stopped, and the result goes both to this operation's listeners and through
 * EventCenter as LocationResult. The android.location callbacks are left empty.
 */
package com.galletra.controller.operation;

import android.os.Bundle;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.galletra.controller.OperErrorCode;
import com.galletra.controller.event.LocationEventArgs;
import com.galletra.event.EventCenter;
import com.galletra.event.EventId;
import com.galletra.model.Location;
import com.galletra.util.Const;

public class LocationOperation extends Operation implements AMapLocationListener
{
	private AMapLocation aMapLocation;
	private Location location;

	private LocationManagerProxy mAMapLocationManager;

	public Location getLocation()
	{
		return location;
	}

	@Override
	public void process()
	{
		startLocation();
	}

	public void startLocation()
	{
		// The null check keeps repeated calls from registering twice while a request is pending;
		// stopLocation sets it back to null so a later call starts again.
		if (mAMapLocationManager == null)
		{
			mAMapLocationManager = LocationManagerProxy.getInstance(Const.Application);
			mAMapLocationManager.requestLocationUpdates("lbs", 5000L, 10.0F, this);
		}
	}

	@Override
	public void onLocationChanged(android.location.Location location)
	{
	}

	@Override
	public void onProviderDisabled(String provider)
	{
	}

	@Override
	public void onProviderEnabled(String provider)
	{
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras)
	{
	}

	@Override
	public void onLocationChanged(AMapLocation location)
	{

		if (location != null)
		{
			aMapLocation = location;
			// Kept for getLocation; the two events each carry a separate Location built from the
			// same fix.
			this.location = new Location(aMapLocation);
			// Updates stop before anything is reported, so each start reports only its first fix.
			stopLocation();
			notifyEvent(EventId.LocationResult, new LocationEventArgs(OperErrorCode.Success, new Location(location)));
			EventCenter.self().fireEvent(EventId.LocationResult, new LocationEventArgs(OperErrorCode.Success, new Location(location)));
		}
	}

	public void stopLocation()
	{
		if (mAMapLocationManager != null)
		{
			mAMapLocationManager.removeUpdates(this);
		}
		mAMapLocationManager = null;
	}

}
