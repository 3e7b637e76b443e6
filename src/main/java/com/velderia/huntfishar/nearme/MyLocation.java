/*
 * Gets one location fix for a caller from whichever of the GPS and network providers are enabled.
 * getLocation stores the callback and registers one shared listener with each enabled provider.
 * The first fix from either provider removes that listener from all providers and goes to the
 * callback.
 */
package com.velderia.huntfishar.nearme;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;

public class MyLocation {

	private LocationManager lm;
	private LocationResult locationResult;
	private boolean gpsEnabled = false;
	private boolean networkEnabled = false;

	/**
	 * Listens on the enabled providers and hands the first fix to result, once.
	 * 
	 * @return false when neither the GPS nor the network provider is enabled
	 */
	public boolean getLocation(Context context, LocationResult result) {
		locationResult = result;
		if (lm == null) {
			lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		}

		// Each provider is checked in its own try, so a failure is logged and leaves that flag at
		// its earlier value, which is false on the first call.
		try {
			gpsEnabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
		} catch (Exception e) {
			Log.e("MyLocation", "GPS provider", e);
		}
		try {
			networkEnabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
		} catch (Exception e) {
			Log.e("MyLocation", "Network provider", e);
		}

		if (!gpsEnabled && !networkEnabled) {
			return false;
		}

		if (gpsEnabled) {
			// A minimum time and distance of zero ask for updates as soon as the provider has
			// them.
			lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, locationListener);
		}
		if (networkEnabled) {
			lm.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, locationListener);
		}
		return true;
	}

	private LocationListener locationListener = new LocationListener() {
		public void onLocationChanged(Location location) {
			lm.removeUpdates(this);
			locationResult.gotLocation(location);
		}

		public void onProviderDisabled(String provider) {
		}

		public void onProviderEnabled(String provider) {
		}

		public void onStatusChanged(String provider, int status, Bundle extras) {
		}
	};

	public static abstract class LocationResult {
		public abstract void gotLocation(Location location);
	}
}
