package com.brivolia.adriaweather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Starts the app as its host does, against the weather service's stand-in, and drives its views.
 */
public abstract class AppTestBase {
	protected Context context;

	@Before
	public void forgetCachedGeolocation() {
		context = RuntimeEnvironment.getApplication();
		// The app keeps the geolocation in a static cache, which outlives each test's preferences.
		SettingsLocationData.storeGeolocation(context, null);
	}

	/** Starts the launcher activity that the manifest names and waits for its pages. */
	protected AdriaWeatherActivity launch() throws Exception {
		// Asking the package manager means the manifest's launcher entry decides which activity
		// runs.
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		AdriaWeatherActivity activity = (AdriaWeatherActivity) start(intent).get();
		waitForPages(activity);
		return activity;
	}

	protected ActivityController<? extends Activity> start(Intent intent) throws Exception {
		Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		// setup takes the activity through create, start and resume, as the host would.
		return Robolectric.buildActivity(type, intent).setup();
	}

	/** Starts the activity that the given one asked for, as the host would. */
	protected ActivityController<? extends Activity> startNext(Activity from) throws Exception {
		// Fails if the activity asked for nothing, since there is then no intent to start.
		return start(shadowOf(from).getNextStartedActivity());
	}

	/** Leaves the child activity and hands its result to the activity that started it. */
	protected void finish(ActivityController<? extends Activity> child, Activity parent) {
		Activity activity = child.get();
		activity.finish();
		child.pause().stop().destroy();
		// The result reaches the parent only after the child is destroyed, together with the
		// intent that started the child.
		shadowOf(parent).receiveResult(activity.getIntent(), shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
		idle();
	}

	protected static void waitUntil(BooleanSupplier condition) throws InterruptedException {
		// Background work runs in real time, so the main looper is idled while waiting, for up to
		// 15 seconds.
		long end = System.currentTimeMillis() + 15000;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
			idle();
			Thread.sleep(10);
		}
		// One more idle runs whatever the last change posted before the check.
		idle();
		assertTrue("timed out", condition.getAsBoolean());
	}

	protected static void waitForPages(Activity activity) throws InterruptedException {
		waitUntil(() -> pager(activity).getAdapter() != null && pager(activity).getChildCount() > 0);
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static ViewPager pager(Activity activity) {
		return (ViewPager) activity.findViewById(R.id.location_pager);
	}

	/** The page of the given position; pages carry their position as id. */
	protected static View page(Activity activity, int position) {
		ViewPager pager = pager(activity);
		for (int i = 0; i < pager.getChildCount(); i++) {
			// Only pages the pager has built are its children, which is why pageNames turns to
			// each page before reading it.
			if (pager.getChildAt(i).getId() == position) {
				return pager.getChildAt(i);
			}
		}
		throw new AssertionError("no page " + position);
	}

	/** The place names of the main screen's pages, each page turned to in order. */
	protected static List<String> pageNames(Activity main) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < pager(main).getAdapter().getCount(); i++) {
			pager(main).setCurrentItem(i, false);
			idle();
			names.add(text(page(main, i), R.id.location_name));
		}
		return names;
	}

	protected static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	/** A finger's touch: down, then up. */
	protected static void touch(View view) {
		touch(view, 1, 1);
	}

	/** A finger's touch at a point of the view: down, then up. */
	protected static void touch(View view, float x, float y) {
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
		idle();
	}

	/**
	 * A finger on the word that a button shows: checks the word and that it lies on the button, then
	 * touches the word's centre through the window, down and up.
	 */
	protected static void touchWord(View button, int word) {
		// The word is taken to be the second child of the button's parent.
		TextView label = (TextView) ((ViewGroup) button.getParent()).getChildAt(1);
		assertEquals(button.getContext().getString(word), label.getText().toString());
		assertTrue(label.isShown());
		int[] at = new int[2], on = new int[2];
		label.getLocationInWindow(at);
		button.getLocationInWindow(on);
		assertTrue(new Rect(on[0], on[1], on[0] + button.getWidth(), on[1] + button.getHeight())
				.contains(new Rect(at[0], at[1], at[0] + label.getWidth(), at[1] + label.getHeight())));
		// Sent through the root view in window coordinates, so the view tree decides which view
		// gets the touch, as with a real finger.
		touch(button.getRootView(), at[0] + label.getWidth() / 2f, at[1] + label.getHeight() / 2f);
	}
}
