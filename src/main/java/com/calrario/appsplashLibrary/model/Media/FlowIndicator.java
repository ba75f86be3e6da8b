package com.calrario.appsplashLibrary.model.Media;

/**
 * A FlowIndicator provides a visible indicator of the currently shown screen of
 * a {@link ViewFlow}. ViewFlow calls {@link #onScrolled}, when it is scrolled.
 * {@link #onSwitched} is called, when the visible view is changed.
 */

public interface FlowIndicator extends ViewFlow.ViewSwitchListener {

	/**
	 * the {@link ViewFlow} notifies this {@link FlowIndicator} about its
	 * current scrolling position. Thus the FlowIndicator can calculate its draw
	 * members.
	 */
	void onScrolled(int h, int v, int oldh, int oldv);

	/**
	 * The number of {@link Views} in the {@link ViewFlow} and The scroll
	 * position in the ViewFlow are needed to draw a FlowIndicator properly.
	 * Thus {@link #setViewFlow} must be called on {@link FlowIndicator}
	 * initialization.
	 */
	void setViewFlow(ViewFlow view);

}
