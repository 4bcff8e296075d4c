/*
 * Registers one listener with each enabled provider and, alongside, schedules a fallback on the
 * main looper; whichever fires first calls stopUpdates, which cancels the other path. The instance
 * keeps the location manager and the latest LocationResult between calls, so a new request
 * replaces the callback of an earlier one.
 */
package com.mobile.keralatourism;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

/**
 * Asks the GPS and network providers for a fix and reports the first one through LocationResult;
 * when none comes in time, the newest last known location is reported instead.
 */
public class MyLocation {
	/**
	 * Milliseconds, 20 seconds, that getLocation waits for a live fix before the last known
	 * locations are used.
	 */
	private static final long LAST_KNOWN_DELAY = 20000;

	private LocationManager locationManager;
	private LocationResult locationResult;
	private final Handler handler = new Handler(Looper.getMainLooper());

	/**
	 * Returns false when both providers are off or the location permission is missing; true means
	 * updates and the fallback are pending.
	 */
	public boolean getLocation(Context context, LocationResult result) {
		locationResult = result;
		if (locationManager == null) {
			locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		}
		boolean gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
		boolean networkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
		if (!gpsEnabled && !networkEnabled) {
			return false;
		}
		try {
			if (gpsEnabled) {
				locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, locationListener);
			}
			if (networkEnabled) {
				locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, locationListener);
			}
		} catch (SecurityException e) {
			return false;
		}
		// A fallback left from an earlier call is removed first, so only one stays queued.
		handler.removeCallbacks(lastKnownLocation);
		handler.postDelayed(lastKnownLocation, LAST_KNOWN_DELAY);
		return true;
	}

	private void stopUpdates() {
		handler.removeCallbacks(lastKnownLocation);
		locationManager.removeUpdates(locationListener);
	}

	private final LocationListener locationListener = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			stopUpdates();
			locationResult.gotLocation(location);
		}
	};

	private final Runnable lastKnownLocation = new Runnable() {
		public void run() {
			stopUpdates();
			Location gps = null;
			Location network = null;
			try {
				gps = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
				network = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			} catch (SecurityException e) {
				return;
			}
			Location newest = gps;
			// GPS wins unless it has no fix or the network fix is strictly newer: GPS at time 1000
			// and network at 1500 gives network, equal times keep GPS, and two nulls report
			// nothing.
			if (newest == null || (network != null && network.getTime() > newest.getTime())) {
				newest = network;
			}
			if (newest != null) {
				locationResult.gotLocation(newest);
			}
		}
	};

	public static abstract class LocationResult {
		public abstract void gotLocation(Location location);
	}
}
