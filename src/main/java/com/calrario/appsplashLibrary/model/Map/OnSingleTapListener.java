package com.calrario.appsplashLibrary.model.Map;

import android.view.MotionEvent;

/**
 * Interface definition for a callback to be invoked when a tap event is
 * received.
 * 
 */

public interface OnSingleTapListener {

	/**
	 * A callback that notifies clients when the view has been tapped.
	 * 
	 * @return true if the listener has consumed the event, false otherwise.
	 */
	boolean onSingleTap(MotionEvent e);

}
