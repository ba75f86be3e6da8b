// STAND-IN for Google Maps v1 (com.google.android.maps), which no registry serves: the called members
// only; no tiles are drawn, overlays, items and taps work.
package com.google.android.maps;

/**
 * Moves and zooms its MapView. Nothing is animated: animateTo moves at once.
 */
public class MapController {

	private final MapView mapView;

	MapController(MapView mapView) {
		this.mapView = mapView;
	}

	public void setCenter(GeoPoint point) {
		mapView.setCenter(point);
	}

	public void animateTo(GeoPoint point) {
		mapView.setCenter(point);
	}

	/**
	 * Returns nothing in this stub, where Google's setZoom returns the zoom level it set.
	 */
	public void setZoom(int zoomLevel) {
		mapView.setZoom(zoomLevel);
	}

	/**
	 * Picks the closest zoom at which both spans fit in the view (256 x 256 pixels while the view
	 * has no size yet). The centre does not move.
	 */
	public void zoomToSpan(int latSpanE6, int lonSpanE6) {
		int width = mapView.getWidth() > 0 ? mapView.getWidth() : 256;
		int height = mapView.getHeight() > 0 ? mapView.getHeight() : 256;
		double latZoom = Math.log(height * MapView.MICRODEGREES_PER_PIXEL_AT_ZOOM_0 / latSpanE6) / Math.log(2);
		double lonZoom = Math.log(width * MapView.MICRODEGREES_PER_PIXEL_AT_ZOOM_0 / lonSpanE6) / Math.log(2);
		mapView.setZoom((int) Math.floor(Math.min(latZoom, lonZoom)));
	}

}
