// STAND-IN for Google Maps v1 (com.google.android.maps), which no registry serves: the called members
// only; no tiles are drawn, overlays, items and taps work.
package com.google.android.maps;

import android.graphics.Canvas;

/**
 * Something drawn over the map that may take taps. MapView draws its overlays in list order, first
 * the shadow pass and then the normal pass, and offers a tap to them in reverse order.
 */
public abstract class Overlay {

	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
	}

	/**
	 * @return true if this overlay took the tap; the overlays below it and the map then do not see it.
	 */
	public boolean onTap(GeoPoint p, MapView mapView) {
		return false;
	}

}
