/*
 * Horizontal pager built on AdapterView. setAdapter and setSelection jump straight to a position.
 * Touch events drag the scroll, and on release pick a target screen and animate there with a
 * Scroller driven by the settle runnable. setCurrent clamps the position, rebuilds the window of
 * children through fillWindow and tells the FlowIndicator. The indicator also receives every
 * scroll change. With an empty adapter the position clamps to 0 and no children are created.
 */
package com.calrario.appsplashLibrary.model.Media;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Scroller;

import com.calrario.appsplashLibrary.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Horizontal flow of the views of an {@link Adapter}, one per screen, switched by dragging or
 * flinging. The view of adapter position p lies at p times the width, so the scroll position
 * tells which screen is shown. Only the views from sidebuffer before to sidebuffer after the
 * current position are kept as children.
 */
public class ViewFlow extends AdapterView<Adapter> {

	/**
	 * Told when another view becomes the current one.
	 */
	public interface ViewSwitchListener {

		/**
		 * @param view the view now shown
		 * @param position its position in the adapter
		 */
		void onSwitched(View view, int position);
	}

	//Pixels per second above which a fling moves on to the next or previous screen
	private static final int SNAP_VELOCITY = 1000;

	/**
	 * No data set observer is registered, so changes inside the adapter show only after setAdapter
	 * is called again.
	 */
	private Adapter adapter;
	private FlowIndicator indicator;
	/**
	 * Read from the sidebuffer attribute with a default of 2, which keeps at most 2 * 2 + 1 = 5
	 * children.
	 */
	private int sideBuffer;
	private int currentPosition;
	//Adapter position of the first child
	private int firstLoaded;

	private Scroller scroller;
	private VelocityTracker velocityTracker;
	private int touchSlop;
	private float lastMotionX;
	/**
	 * Shared by onInterceptTouchEvent, onTouchEvent and onLayout; while it is true, a layout does
	 * not snap the scroll back to the current screen.
	 */
	private boolean dragging;

	public ViewFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ViewFlow);
		sideBuffer = a.getInt(R.styleable.ViewFlow_sidebuffer, 2);
		a.recycle();
		scroller = new Scroller(context);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	public Adapter getAdapter() {
		return adapter;
	}

	@Override
	public void setAdapter(Adapter adapter) {
		setAdapter(adapter, 0);
	}

	//Shows the views of the adapter, starting with the one at initialPosition
	public void setAdapter(Adapter adapter, int initialPosition) {
		this.adapter = adapter;
		// Clearing the children first keeps fillWindow from reusing views that came from the old
		// adapter.
		removeAllViewsInLayout();
		setSelection(initialPosition);
	}

	//The indicator is told about every scroll and switch from now on
	public void setFlowIndicator(FlowIndicator flowIndicator) {
		indicator = flowIndicator;
		indicator.setViewFlow(this);
	}

	@Override
	public View getSelectedView() {
		return getChildAt(currentPosition - firstLoaded);
	}

	@Override
	public int getSelectedItemPosition() {
		return currentPosition;
	}

	//Shows the view at the given position at once, without scrolling to it
	@Override
	public void setSelection(int position) {
		scroller.forceFinished(true);
		setCurrent(position);
		// Before the first layout the width is 0, so this scrolls to 0. onLayout then moves to the
		// right place once the width is known.
		scrollTo(currentPosition * getWidth(), 0);
	}

	//A new width (e.g. after a rotation) is settled on by the next layout
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		scroller.forceFinished(true);
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		//Every child gets the full size of the flow
		int childWidth = MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY);
		int childHeight = MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY);
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(childWidth, childHeight);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		for (int i = 0; i < getChildCount(); i++) {
			// Example: width 480, firstLoaded 3 and child 1 give left = 4 * 480 = 1920, which is
			// where adapter position 4 belongs.
			int left = (firstLoaded + i) * width;
			getChildAt(i).layout(left, 0, left + width, b - t);
		}
		//Settles on the current screen unless a drag or a fling is moving the flow
		if (scroller.isFinished() && !dragging) {
			scrollTo(currentPosition * width, 0);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		trackVelocity(ev);
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastMotionX = ev.getX();
			//A touch during a fling catches the flow
			dragging = !scroller.isFinished();
			break;
		case MotionEvent.ACTION_MOVE:
			if (Math.abs(ev.getX() - lastMotionX) > touchSlop) {
				dragging = true;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			dragging = false;
			break;
		}
		//Once dragging, the children get no more events
		return dragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (getChildCount() == 0) {
			return false;
		}
		trackVelocity(ev);
		float x = ev.getX();
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			//Stops a fling where it is
			scroller.forceFinished(true);
			lastMotionX = x;
			break;
		case MotionEvent.ACTION_MOVE:
			if (Math.abs(x - lastMotionX) > touchSlop) {
				dragging = true;
			}
			if (dragging) {
				//Follows the finger, but not past the first or the last screen
				int maxScroll = (adapter.getCount() - 1) * getWidth();
				// Moving the finger left makes lastMotionX - x positive, which increases the
				// scroll and brings in the next screen.
				int scrollX = getScrollX() + (int) (lastMotionX - x);
				scrollTo(Math.max(0, Math.min(scrollX, maxScroll)), 0);
				lastMotionX = x;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// The argument 1000 gives velocity in pixels per second, the unit SNAP_VELOCITY is
			// measured in.
			velocityTracker.computeCurrentVelocity(1000);
			float velocityX = velocityTracker.getXVelocity();
			velocityTracker.recycle();
			// The tracker is recycled here and cleared, so trackVelocity obtains a new one for the
			// next gesture.
			velocityTracker = null;
			dragging = false;
			//A fling moves one screen on, otherwise the nearest screen is taken
			int target = (getScrollX() + getWidth() / 2) / getWidth();
			// A fast swipe moves one screen from the current position, not from the nearest one. A
			// positive velocity means the finger moved right, which goes back one screen.
			// setCurrent clamps the result at either end.
			if (velocityX > SNAP_VELOCITY) {
				target = currentPosition - 1;
			} else if (velocityX < -SNAP_VELOCITY) {
				target = currentPosition + 1;
			}
			setCurrent(target);
			// The scroll distance may be negative. The scroller runs for its default duration from
			// the present scroll to the target screen.
			scroller.startScroll(getScrollX(), 0, currentPosition * getWidth() - getScrollX(), 0);
			postOnAnimation(settle);
			break;
		}
		return true;
	}

	//Moves the flow along the scroller, one animation frame at a time, until it has settled
	private final Runnable settle = new Runnable() {
		@Override
		public void run() {
			// computeScrollOffset returns false once the animation has ended, so the runnable
			// stops posting itself.
			if (scroller.computeScrollOffset()) {
				scrollTo(scroller.getCurrX(), 0);
				postOnAnimation(this);
			}
		}
	};

	@Override
	protected void onScrollChanged(int h, int v, int oldh, int oldv) {
		super.onScrollChanged(h, v, oldh, oldv);
		if (indicator != null) {
			// The indicator sees every scroll from a drag, the settle animation or setSelection,
			// not only switches.
			indicator.onScrolled(h, v, oldh, oldv);
		}
	}

	private void trackVelocity(MotionEvent ev) {
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(ev);
	}

	//Makes the position (kept inside the adapter) the current one and tells the indicator
	private void setCurrent(int position) {
		// Example: 5 views turn position 7 into 4 and -1 into 0.
		int newPosition = Math.max(0, Math.min(position, adapter.getCount() - 1));
		boolean switched = newPosition != currentPosition;
		currentPosition = newPosition;
		fillWindow();
		if (switched && indicator != null) {
			// The indicator is told after fillWindow, so getSelectedView already finds the child
			// for the new position.
			indicator.onSwitched(getSelectedView(), currentPosition);
		}
	}

	//Keeps the views from sideBuffer before to sideBuffer after the current position as
	//children, reusing the ones already there
	private void fillWindow() {
		// Example: current 3, sideBuffer 2 and 5 views give first 1 and last min(4, 5) = 4.
		int first = Math.max(0, currentPosition - sideBuffer);
		int last = Math.min(adapter.getCount() - 1, currentPosition + sideBuffer);
		List<View> views = new ArrayList<View>();
		for (int p = first; p <= last; p++) {
			// A position outside the old window maps to an index out of range. getChildAt then
			// returns null and a new view is made.
			View loaded = getChildAt(p - firstLoaded);
			views.add(loaded != null ? loaded : adapter.getView(p, null, this));
		}
		// The kept views were collected before this removal, so they can be added back without
		// being inflated again.
		removeAllViewsInLayout();
		for (View view : views) {
			// The final true suppresses a layout request for each view; a single requestLayout
			// follows below.
			addViewInLayout(view, -1, new LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.MATCH_PARENT), true);
		}
		// Updated only after the children are re-added, so the lookups above used the old window's
		// offset.
		firstLoaded = first;
		requestLayout();
	}
}
