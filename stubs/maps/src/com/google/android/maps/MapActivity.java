// STAND-IN for Google Maps v1 (com.google.android.maps), which no registry serves: the called members
// only; no tiles are drawn, overlays, items and taps work.
package com.google.android.maps;

import android.app.Activity;

/**
 * The Activity that hosts a MapView.
 */
public abstract class MapActivity extends Activity {

	protected abstract boolean isRouteDisplayed();

	protected boolean isLocationDisplayed() {
		return false;
	}

}
