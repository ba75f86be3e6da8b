/*
 * Base overlay that shows one shared balloon over whichever marker was last tapped. onTap hands
 * the index to showBalloon. showBalloon builds the balloon on first use, stores the index, fills
 * in the title and moves the balloon by translation. Subclasses override onBalloonTap to act on
 * clicks. Closing the balloon only hides it, and the view stays in the MapView for reuse.
 */
package com.calrario.appsplashLibrary.model.Map;

import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;
import com.calrario.appsplashLibrary.R;

/**
 * ItemizedOverlay that shows a balloon with the item's title above a tapped marker. The balloon is
 * one child view of the MapView (layout balloon_overlay), reused for every item. A click on it calls
 * onBalloonTap; its close view hides it.
 */
public abstract class BalloonItemizedOverlay<Item extends OverlayItem> extends ItemizedOverlay<Item> {

	private MapView mapView;
	private Drawable marker;
	private View balloonView;
	private TextView title;
	/**
	 * Index of the item the balloon shows now. The single click listener reads it at click time,
	 * so one listener serves every item.
	 */
	private int currentIndex;

	public BalloonItemizedOverlay(Drawable defaultMarker, MapView mapView) {
		super(defaultMarker);
		this.marker = defaultMarker;
		this.mapView = mapView;
	}

	/**
	 * Called when the balloon of the item at index is clicked.
	 * 
	 * @return true if the click was handled
	 */
	protected boolean onBalloonTap(int index, Item item) {
		return false;
	}

	@Override
	protected boolean onTap(int index) {
		showBalloon(index);
		// Returning true consumes the tap, so the map does not handle it as well.
		return true;
	}

	public void hideAllBalloons() {
		if (balloonView != null) {
			balloonView.setVisibility(View.GONE);
		}
	}

	private void showBalloon(int index) {
		if (balloonView == null) {
			// The view is inflated without attaching, then added to the map only once below. Every
			// later tap reuses it, so the map never holds two balloons.
			balloonView = LayoutInflater.from(mapView.getContext()).inflate(R.layout.balloon_overlay, mapView, false);
			title = (TextView) balloonView.findViewById(R.id.balloon_item_title);
			balloonView.findViewById(R.id.balloon_inner_layout).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					onBalloonTap(currentIndex, getItem(currentIndex));
				}
			});
			balloonView.findViewById(R.id.balloon_close).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					hideAllBalloons();
				}
			});
			mapView.addView(balloonView);
		}
		currentIndex = index;
		Item item = getItem(index);
		title.setText(item.getTitle());
		balloonView.setVisibility(View.VISIBLE);

		// The bottom centre of the balloon goes on the top centre of the marker.
		Point at = mapView.toPixels(item.getPoint(), null);
		balloonView.measure(View.MeasureSpec.makeMeasureSpec(mapView.getWidth(), View.MeasureSpec.AT_MOST),
				View.MeasureSpec.makeMeasureSpec(mapView.getHeight(), View.MeasureSpec.AT_MOST));
		// Example: marker at x 200 with a measured balloon width of 120 gives a translation of 200
		// - 60 = 140. The division is integer division, so an odd width rounds down.
		balloonView.setTranslationX(at.x - balloonView.getMeasuredWidth() / 2);
		// Example: at.y 300, marker bounds top -40 and balloon height 80 give 300 - 40 - 80 = 180.
		// The balloon's bottom edge then meets the top of the marker's bounds.
		balloonView.setTranslationY(at.y + marker.getBounds().top - balloonView.getMeasuredHeight());
	}

}
