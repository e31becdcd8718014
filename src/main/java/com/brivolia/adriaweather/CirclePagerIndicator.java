/*
 * Draws a row of page dots for a ViewPager. setViewPager makes this view the pager's page-change
 * listener, and each page selection invalidates it. onDraw then rebuilds the row from the
 * adapter's count and the pager's current item, so the view keeps no page state of its own. Height
 * is measured from the radius and stroke, and width comes from the parent. Nothing is drawn until
 * a pager with an adapter is set.
 */
package com.brivolia.adriaweather;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws one circle per page of a pager, the current page's filled.
 */
public class CirclePagerIndicator extends View implements ViewPager.OnPageChangeListener {
	private final Paint activeFill = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint inactiveFill = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint inactiveStroke = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * Besides the dot size, the radius sets the gap between dot centres (three radii) and, with
	 * the stroke width, the measured height.
	 */
	private final float radius;
	private ViewPager viewPager;

	public CirclePagerIndicator(Context context) {
		this(context, null);
	}

	public CirclePagerIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		Resources res = getResources();
		radius = res.getDimension(R.dimen.circle_indicator_radius);
		activeFill.setColor(res.getColor(R.color.circle_indicator_active_fill));
		inactiveFill.setColor(res.getColor(R.color.circle_indicator_inactive_fill));
		inactiveStroke.setStyle(Paint.Style.STROKE);
		inactiveStroke.setColor(res.getColor(R.color.circle_indicator_inactive_stroke_color));
		inactiveStroke.setStrokeWidth(res.getDimension(R.dimen.circle_indicator_inactive_stroke_width));
	}

	public void setViewPager(ViewPager pager) {
		viewPager = pager;
		// This setter keeps one listener, so it replaces any listener the pager already had; the
		// pager must not be null.
		viewPager.setOnPageChangeListener(this);
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The stroke is centred on the outline, so half its width lies outside the circle on each
		// side. For example, radius 4 px and stroke 1 px give ceil(8 + 1) = 9, plus the top and
		// bottom padding.
		int height = (int) Math.ceil(2 * radius + inactiveStroke.getStrokeWidth()) + getPaddingTop() + getPaddingBottom();
		// getDefaultSize takes the spec's size for both AT_MOST and EXACTLY, so the row fills the
		// width it is offered; resolveSize keeps the computed height unless the spec limits it.
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Before setViewPager, or while the pager has no adapter, there is no count to draw from.
		if (viewPager == null || viewPager.getAdapter() == null) {
			return;
		}

		int count = viewPager.getAdapter().getCount();
		float spacing = 3 * radius;
		// Centres the row. With 4 pages, radius 4 and width 320: spacing 12, x = (320 − 36) / 2 =
		// 142, so the centres fall at 142, 154, 166 and 178. With 0 pages the loop never runs.
		float x = (getWidth() - (count - 1) * spacing) / 2;
		float y = getPaddingTop() + radius + inactiveStroke.getStrokeWidth() / 2;
		for (int i = 0; i < count; i++, x += spacing) {
			// The current dot gets only a fill; every other dot is filled and then outlined, so
			// each page gets exactly one fill-style circle.
			if (i == viewPager.getCurrentItem()) {
				canvas.drawCircle(x, y, radius, activeFill);
			} else {
				canvas.drawCircle(x, y, radius, inactiveFill);
				canvas.drawCircle(x, y, radius, inactiveStroke);
			}
		}
	}

	@Override
	public void onPageSelected(int position) {
		// Only a selection redraws the row; the scroll callbacks below are empty, so the dots do
		// not follow a drag in progress.
		invalidate();
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
}
