// STAND-IN for Google Maps v1 (com.google.android.maps), which no registry serves: the called members
// only; no tiles are drawn, overlays, items and taps work.
package com.google.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * A map without tiles. Its overlays are drawn and take taps; child views (such as balloons) sit on
 * top of them.
 *
 * Projection: the centre point is at the middle of the view, north is up, and latitude and
 * longitude use the same flat scale of 2^zoom / MICRODEGREES_PER_PIXEL_AT_ZOOM_0 pixels per
 * microdegree (a 256 pixel world at zoom 0). toPixels and fromPixels convert both ways.
 *
 * Taps: like any View it takes touches only while clickable (the default is not clickable). A touch
 * that goes up within the touch slop of where it went down is a single tap: onSingleTap offers it to
 * the overlays, last added first, until one returns true.
 */
public class MapView extends FrameLayout {

	static final double MICRODEGREES_PER_PIXEL_AT_ZOOM_0 = 360e6 / 256;
	private static final int MIN_ZOOM = 1;
	private static final int MAX_ZOOM = 21;

	private final List<Overlay> overlays = new ArrayList<Overlay>();
	private final MapController controller = new MapController(this);
	private GeoPoint center = new GeoPoint(0, 0);
	private int zoom = MIN_ZOOM;
	private float downX;
	private float downY;

	/**
	 * Neither constructor checks its context here, whereas Google's MapView throws
	 * IllegalArgumentException unless it is created inside a MapActivity.
	 */
	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MapView(Context context) {
		super(context);
	}

	public List<Overlay> getOverlays() {
		return overlays;
	}

	public MapController getController() {
		return controller;
	}

	/**
	 * No zoom controls are drawn.
	 */
	public void setBuiltInZoomControls(boolean on) {
	}

	void setCenter(GeoPoint point) {
		center = point;
		invalidate();
	}

	void setZoom(int zoomLevel) {
		zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoomLevel));
		invalidate();
	}

	private double pixelsPerMicrodegree() {
		return Math.pow(2, zoom) / MICRODEGREES_PER_PIXEL_AT_ZOOM_0;
	}

	/**
	 * The view pixel of a point. out is filled and returned, or a new Point if it is null.
	 */
	public Point toPixels(GeoPoint point, Point out) {
		if (out == null) {
			out = new Point();
		}
		// The scale is linear in latitude here, unlike Google's Mercator map, where rows of equal
		// latitude step spread further apart away from the equator.
		double scale = pixelsPerMicrodegree();
		out.x = (int) Math.round(getWidth() / 2.0 + (point.getLongitudeE6() - center.getLongitudeE6()) * scale);
		out.y = (int) Math.round(getHeight() / 2.0 - (point.getLatitudeE6() - center.getLatitudeE6()) * scale);
		return out;
	}

	/**
	 * The point at a view pixel.
	 */
	public GeoPoint fromPixels(int x, int y) {
		double scale = pixelsPerMicrodegree();
		int lat = (int) Math.round(center.getLatitudeE6() + (getHeight() / 2.0 - y) / scale);
		int lon = (int) Math.round(center.getLongitudeE6() + (x - getWidth() / 2.0) / scale);
		return new GeoPoint(lat, lon);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isClickable()) {
			return false;
		}
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				downX = event.getX();
				downY = event.getY();
				break;
			case MotionEvent.ACTION_UP:
				int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
				if (Math.abs(event.getX() - downX) <= slop && Math.abs(event.getY() - downY) <= slop) {
					onSingleTap(event);
				}
				break;
		}
		return true;
	}

	/**
	 * Offers a single tap to the overlays, last added first.
	 *
	 * @return true if an overlay took it
	 */
	protected boolean onSingleTap(MotionEvent event) {
		GeoPoint p = fromPixels((int) event.getX(), (int) event.getY());
		for (int i = overlays.size() - 1; i >= 0; i--) {
			if (overlays.get(i).onTap(p, this)) {
				return true;
			}
		}
		return false;
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		for (Overlay overlay : overlays) {
			overlay.draw(canvas, this, true);
		}
		for (Overlay overlay : overlays) {
			overlay.draw(canvas, this, false);
		}
		super.dispatchDraw(canvas);
	}

}
