// STAND-IN for Google Maps v1 (com.google.android.maps), which no registry serves: the called members
// only; no tiles are drawn, overlays, items and taps work.
package com.google.android.maps;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

/**
 * An overlay of markers. The subclass holds the items and calls populate() after each change; this
 * class keeps what populate() last read. Every item is drawn with the default marker, whose bounds
 * are relative to the item's point (see boundCenterBottom).
 */
public abstract class ItemizedOverlay<Item extends OverlayItem> extends Overlay {

	private final Drawable defaultMarker;
	private final List<Item> items = new ArrayList<Item>();

	public ItemizedOverlay(Drawable defaultMarker) {
		this.defaultMarker = defaultMarker;
	}

	/**
	 * Sets the bounds so the bottom centre of the drawable is at 0,0.
	 */
	protected static Drawable boundCenterBottom(Drawable marker) {
		int width = marker.getIntrinsicWidth();
		int height = marker.getIntrinsicHeight();
		marker.setBounds(-width / 2, -height, width - width / 2, 0);
		return marker;
	}

	protected abstract Item createItem(int i);

	public abstract int size();

	/**
	 * Reads size() and createItem(i) again.
	 */
	protected final void populate() {
		items.clear();
		int count = size();
		for (int i = 0; i < count; i++) {
			items.add(createItem(i));
		}
	}

	public final Item getItem(int position) {
		return items.get(position);
	}

	/**
	 * Called when the item at index is tapped.
	 *
	 * @return true if the tap was handled
	 */
	protected boolean onTap(int index) {
		return false;
	}

	/**
	 * Whether a tap at hitX, hitY (pixels relative to the item's point) is on the marker. The edges
	 * count, so a tap on the point itself hits a bottom-centred marker.
	 */
	protected boolean hitTest(Item item, Drawable marker, int hitX, int hitY) {
		Rect bounds = marker.getBounds();
		return hitX >= bounds.left && hitX <= bounds.right && hitY >= bounds.top && hitY <= bounds.bottom;
	}

	/**
	 * Finds the topmost (last populated) item under the tap and hands it to onTap(int).
	 */
	@Override
	public boolean onTap(GeoPoint p, MapView mapView) {
		Point tap = mapView.toPixels(p, null);
		Point at = new Point();
		for (int i = items.size() - 1; i >= 0; i--) {
			Item item = items.get(i);
			mapView.toPixels(item.getPoint(), at);
			if (hitTest(item, defaultMarker, tap.x - at.x, tap.y - at.y)) {
				return onTap(i);
			}
		}
		return false;
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		// The shadow pass draws nothing here, whereas Google's ItemizedOverlay draws a shadow of
		// each marker in it.
		if (shadow) {
			return;
		}
		Point at = new Point();
		for (Item item : items) {
			mapView.toPixels(item.getPoint(), at);
			canvas.save();
			canvas.translate(at.x, at.y);
			defaultMarker.draw(canvas);
			canvas.restore();
		}
	}

}
