/*
 * Row of circles, one per adapter view of a ViewFlow. The flow feeds it scroll changes through
 * onScrolled, and onDraw places the active circle in proportion to the flow's scroll. Radius,
 * colours and styles come from layout attributes. setViewFlow must be called before the first
 * measure or draw, because both use viewFlow without a null check.
 */
package com.calrario.appsplashLibrary.model.Media;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.calrario.appsplashLibrary.R;

/**
 * A {@link FlowIndicator} drawing one circle per view of its {@link ViewFlow} in a row. The
 * active circle follows the scrolling of the flow. The styles are the values of the enum attrs
 * activeType and inactiveType: stroke (0) or fill (1).
 */
public class CircleFlowIndicator extends View implements FlowIndicator {

	private static final int STYLE_STROKE = 0;
	private static final int STYLE_FILL = 1;

	private ViewFlow viewFlow;
	private int currentScroll;
	private float radius;
	private Paint activePaint;
	private Paint inactivePaint;

	public CircleFlowIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircleFlowIndicator);
		// The default 4 is used as-is in pixels, since getDimension's default is not scaled by
		// density.
		radius = a.getDimension(R.styleable.CircleFlowIndicator_radius, 4);
		// The defaults are opaque white for the active circle and the same white with low alpha
		// for the inactive ones. An unknown type value falls back to stroke, because paint tests
		// only for fill.
		activePaint = paint(a.getColor(R.styleable.CircleFlowIndicator_activeColor, 0xFFFFFFFF),
				a.getInt(R.styleable.CircleFlowIndicator_activeType, STYLE_FILL));
		inactivePaint = paint(a.getColor(R.styleable.CircleFlowIndicator_inactiveColor, 0x44FFFFFF),
				a.getInt(R.styleable.CircleFlowIndicator_inactiveType, STYLE_STROKE));
		a.recycle();
	}

	private static Paint paint(int color, int type) {
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(color);
		paint.setStyle(type == STYLE_FILL ? Paint.Style.FILL : Paint.Style.STROKE);
		return paint;
	}

	@Override
	public void setViewFlow(ViewFlow view) {
		viewFlow = view;
		//The number of circles depends on the adapter of the flow
		requestLayout();
		invalidate();
	}

	@Override
	public void onScrolled(int h, int v, int oldh, int oldv) {
		currentScroll = h;
		// The indicator stores only the horizontal scroll; the vertical values are ignored.
		invalidate();
	}

	@Override
	public void onSwitched(View view, int position) {
		// The position already follows from the scrolling.
	}

	//Each circle takes a cell of four radii: its diameter and a radius of space on either side
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = getPaddingLeft() + getPaddingRight()
				+ (int) (viewFlow.getAdapter().getCount() * 4 * radius);
		int height = getPaddingTop() + getPaddingBottom() + (int) (2 * radius) + 1;
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The first centre sits two radii in from the padding, in the middle of the first
		// four-radius cell.
		float centerX = getPaddingLeft() + 2 * radius;
		float centerY = getPaddingTop() + radius;
		for (int i = 0; i < viewFlow.getAdapter().getCount(); i++) {
			canvas.drawCircle(centerX + i * 4 * radius, centerY, radius, inactivePaint);
		}
		//One screen of scrolling moves the active circle one cell
		float offset = currentScroll * 4 * radius / viewFlow.getWidth();
		canvas.drawCircle(centerX + offset, centerY, radius, activePaint);
	}
}
