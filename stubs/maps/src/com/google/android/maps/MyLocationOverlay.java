// STAND-IN for Google Maps v1 (com.google.android.maps), which no registry serves: the called members
// only; no tiles are drawn, overlays, items and taps work.
package com.google.android.maps;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

/**
 * Follows the device location while enabled. It listens to the LocationManager's best provider,
 * if there is one. Nothing is drawn.
 */
public class MyLocationOverlay extends Overlay {

	private final LocationManager locationManager;
	private Location lastFix;

	private final LocationListener listener = new LocationListener() {

		public void onLocationChanged(Location location) {
			lastFix = location;
		}

		public void onProviderDisabled(String provider) {
		}

		public void onProviderEnabled(String provider) {
		}

		public void onStatusChanged(String provider, int status, Bundle extras) {
		}
	};

	/**
	 * The mapView argument is ignored here; Google's overlay uses it to draw the location on the
	 * map and redraw it on each fix.
	 */
	public MyLocationOverlay(Context context, MapView mapView) {
		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	private String bestProvider() {
		return locationManager.getBestProvider(new Criteria(), false);
	}

	/**
	 * @return false when there is no provider to listen to
	 */
	public boolean enableMyLocation() {
		String provider = bestProvider();
		if (provider == null) {
			return false;
		}
		locationManager.requestLocationUpdates(provider, 0, 0, listener);
		return true;
	}

	public void disableMyLocation() {
		locationManager.removeUpdates(listener);
	}

	/**
	 * The last fix received while enabled, else the best provider's last known location, else null.
	 */
	public Location getLastFix() {
		if (lastFix != null) {
			return lastFix;
		}
		String provider = bestProvider();
		if (provider == null) {
			return null;
		}
		return locationManager.getLastKnownLocation(provider);
	}

	public GeoPoint getMyLocation() {
		Location fix = getLastFix();
		if (fix == null) {
			return null;
		}
		return new GeoPoint((int) (fix.getLatitude() * 1e6), (int) (fix.getLongitude() * 1e6));
	}

}
