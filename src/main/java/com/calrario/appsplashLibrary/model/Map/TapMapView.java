/*
 * MapView that offers each single tap to the map and its overlays first. A tap none of them
 * handled goes to the optional listener set through setOnSingleTapListener.
 */
package com.calrario.appsplashLibrary.model.Map;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.google.android.maps.MapView;

/**
 * MapView that also reports single taps to an OnSingleTapListener.
 */
public class TapMapView extends MapView {

	private OnSingleTapListener singleTapListener;

	public TapMapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnSingleTapListener(OnSingleTapListener singleTapListener) {
		this.singleTapListener = singleTapListener;
	}

	/**
	 * The overlays see the tap first, so a tap on a marker still reaches its overlay; the listener
	 * gets only the taps that no overlay took.
	 */
	@Override
	protected boolean onSingleTap(MotionEvent e) {
		if (super.onSingleTap(e)) {
			return true;
		}
		// With no listener set, an unhandled tap returns false, so the event is reported as not
		// handled.
		return singleTapListener != null && singleTapListener.onSingleTap(e);
	}

}
