/*
 * Runs a two-step 3D flip on a location page inside a ViewPager. applyRotation turns the view from
 * start to end over 300 ms with acceleration. When that ends, DisplayNextView records the view's
 * index in the pager, has the adapter rebuild this view, then posts SwapViews. SwapViews turns
 * from -80 back to 0 with deceleration, and when that ends, the adapter rebuilds every other child
 * of the pager.
 */
package com.brivolia.adriaweather;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.RelativeLayout;

import com.brivolia.adriaweather.AdriaWeatherActivity.LocationPagerAdapter;

public class LocationView extends RelativeLayout {

	/**
	 * Lets the inner classes refer to this view.
	 */
	LocationView current = this;
	/**
	 * Set when the first half ends; SwapViews uses it to skip the page that was already rebuilt.
	 */
	int currentIndex;

	public LocationView(Context context) {
		super(context);
	}

	public LocationView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public LocationView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void prepareForRotation(ViewPager locationPager, LocationPagerAdapter locationAdapter) {
	}
	
	public void applyRotation(float start, float end, final ViewPager locationPager, LocationPagerAdapter locationAdapter) {

		// Both halves rotate around the view's center.
		float centerX = getWidth() / 2.0f;
		float centerY = getHeight() / 2.0f;

		Rotate3dAnimation rotation = new Rotate3dAnimation(start, end,
				centerX, centerY, 220.0f, true);
		rotation.setDuration(300);
		// Keeps the end angle after the animation, so the page stays turned until the second half
		// starts.
		rotation.setFillAfter(true);
		rotation.setInterpolator(new AccelerateInterpolator());
		rotation.setAnimationListener(new DisplayNextView(locationPager, locationAdapter));
		
		startAnimation(rotation);
	}
	
	private final class SwapViews implements Runnable {
		private ViewPager locationPager;
		private LocationPagerAdapter locationAdapter;
		
		public SwapViews(ViewPager locationPager, LocationPagerAdapter locationAdapter) {

			this.locationPager = locationPager;
			this.locationAdapter = locationAdapter;
		}
		
		public void run() {
			float end = 0.0f;

			float centerX = getWidth() / 2.0f;
			float centerY = getHeight() / 2.0f;

			Rotate3dAnimation rotation = new Rotate3dAnimation(-80.0f, end,
					centerX, centerY, 220.0f, false);
			rotation.setDuration(300);
			rotation.setFillAfter(true);
			rotation.setInterpolator(new DecelerateInterpolator());
			rotation.setAnimationListener(
					new Animation.AnimationListener() {
						public void onAnimationStart(Animation animation) {}
						public void onAnimationRepeat(Animation animation) {}
						public void onAnimationEnd(Animation animation) {
							int childCount = locationPager.getChildCount();
							for(int i = 0; i < childCount; i++) {
								if(i != currentIndex) {
									locationAdapter.rebuildView(locationPager.getChildAt(i), i);
								}
							}
						}

					});

			startAnimation(rotation);
		}
	}

	private class DisplayNextView implements Animation.AnimationListener {
		private ViewPager locationPager;
		private LocationPagerAdapter locationAdapter;
		
		private DisplayNextView(ViewPager locationPager, LocationPagerAdapter locationAdapter) {
			this.locationPager = locationPager;
			this.locationAdapter = locationAdapter;
		}

		public void onAnimationStart(Animation animation) {}

		public void onAnimationEnd(Animation animation) {
			currentIndex = locationPager.indexOfChild(current);  
			locationAdapter.rebuildView(current,
					currentIndex);
			
			// Posting runs the second half on a later pass of the message queue, after this end
			// callback has returned, rather than starting a new animation from inside it.
			current.post(new SwapViews(locationPager, locationAdapter));
		}

		public void onAnimationRepeat(Animation animation) {}
	}
}
