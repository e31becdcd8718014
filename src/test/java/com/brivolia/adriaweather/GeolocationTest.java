/*
 * Tests geolocation against the running app: the settings checkbox, and a main screen that puts
 * the nearest place first. GPS is switched on through Robolectric's LocationManager shadow before
 * each test, and fixes are fed in by simulating locations. Timeouts are reached by advancing the
 * main looper's clock, not by waiting. JUnit runs the superclass's @Before first, so the cached
 * geolocation is cleared and context is set before gpsOn uses it.
 */
package com.brivolia.adriaweather;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.CheckBox;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GeolocationTest extends AppTestBase {
	private ShadowLocationManager gps;

	@Before
	public void gpsOn() {
		// context was set by the superclass's @Before, which runs before this one.
		gps = shadowOf((LocationManager) context.getSystemService(LocationManager.class));
		gps.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
	}

	/** A fix a kilometre or two from the given place of the data. */
	private void fixNear(double latitude, double longitude) {
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		// 0.01° of latitude is about 1.1 km; 0.01° of longitude near 45° N is about 0.79 km, so
		// the fix is about 1.4 km from the place.
		fix.setLatitude(latitude + 0.01);
		fix.setLongitude(longitude + 0.01);
		fix.setTime(System.currentTimeMillis());
		gps.simulateLocation(fix);
		// Runs the location callbacks that the simulated fix posted to the main looper.
		idle();
	}

	private void fixNearSenj() {
		fixNear(44.9894, 14.9058);
	}

	private static void idleFor(int seconds) {
		// Moves the paused main looper's clock forward and runs every delayed task due within that
		// span, without real waiting; 31 s passes the 30-second timeouts.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	private Activity openSettings() throws Exception {
		Activity main = launch();
		touch(main.findViewById(R.id.button_settings));
		return startNext(main).get();
	}

	@Test
	public void switchingOnWithGpsOffIsRefused() throws Exception {
		Activity settings = openSettings();
		// GPS is switched off only after settings have opened, so it is the click that finds the
		// provider disabled.
		gps.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		CheckBox box = (CheckBox) settings.findViewById(R.id.checkbox_settings_geolocation);
		box.performClick();

		assertEquals(context.getString(R.string.gpsDisabled), ShadowToast.getTextOfLatestToast());
		assertFalse(box.isChecked());
		assertFalse(SettingsLocationData.isGeolocationEnabled(context, false));
	}

	@Test
	public void switchingOnStoresAndShowsTheNearestPlace() throws Exception {
		Activity settings = openSettings();
		CheckBox box = (CheckBox) settings.findViewById(R.id.checkbox_settings_geolocation);
		box.performClick();
		// Before any fix arrives, the screen shows progress and "locating" and hides the place
		// name.
		assertEquals(View.VISIBLE, settings.findViewById(R.id.settings_geoloc_progressbar).getVisibility());
		assertEquals(context.getString(R.string.locating), text(settings.getWindow().getDecorView(), R.id.settings_geoloc_progress_text));
		assertEquals(View.GONE, settings.findViewById(R.id.settings_geolocation_name).getVisibility());

		fixNearSenj();
		assertEquals("Senj", text(settings.getWindow().getDecorView(), R.id.settings_geolocation_name));
		assertEquals(View.VISIBLE, settings.findViewById(R.id.settings_geolocation_closest).getVisibility());
		assertEquals(View.GONE, settings.findViewById(R.id.settings_geoloc_progressbar).getVisibility());
		assertEquals("Senj", SettingsLocationData.getGeolocation(context).name);
		assertTrue(SettingsLocationData.isGeolocationEnabled(context, false));

		// Switching off clears both the stored place and the enabled flag.
		box.performClick();
		assertNull(SettingsLocationData.getGeolocation(context));
		assertFalse(SettingsLocationData.isGeolocationEnabled(context, true));
	}

	@Test
	public void noFixIn30SecondsSaysSoAndSwitchesOff() throws Exception {
		Activity settings = openSettings();
		CheckBox box = (CheckBox) settings.findViewById(R.id.checkbox_settings_geolocation);
		box.performClick();
		idleFor(31);

		assertEquals(context.getString(R.string.locationNotFound), ShadowToast.getTextOfLatestToast());
		assertFalse(box.isChecked());
		assertEquals(View.GONE, settings.findViewById(R.id.settings_geoloc_progressbar).getVisibility());
		assertEquals(View.GONE, settings.findViewById(R.id.settings_geoloc_progress_text).getVisibility());
	}

	private void geolocationOnWithPlaces(String... ids) {
		// Writes the choices straight into storage, so the main screen starts with them without
		// going through settings.
		SettingsLocationData.storeGeolocationEnabled(context, true);
		ArrayList<Object> places = new ArrayList<Object>();
		for (String id : ids) {
			// The id is passed for both arguments; the pages are still expected to show real place
			// names.
			places.add(SettingsLocationData.createSettingLocation(id, id));
		}
		SettingsLocationData.storeLocations(context, places);
	}

	@Test
	public void mainScreenWithAKnownFixShowsTheNearestPlaceFirst() throws Exception {
		geolocationOnWithPlaces("1", "10", "4");
		fixNearSenj();
		Activity main = launch();

		// The nearest place comes first and the saved places follow in their stored order.
		assertEquals(Arrays.asList("Senj", "Umag", "Pula"), pageNames(main));
		assertEquals("Senj", SettingsLocationData.getGeolocation(context).name);
	}

	@Test
	public void mainScreenWithAKnownFixIsNotToldLaterThatNoneWasFound() throws Exception {
		geolocationOnWithPlaces("1", "10", "4");
		fixNearSenj();
		Activity main = launch();
		ViewPager pager = pager(main);
		// Moves to the third page and then runs past the timeout: if a late "no fix" rebuilt the
		// pages, the pager would be replaced or sent back to the first page.
		pager.setCurrentItem(2, false);
		idleFor(31);

		assertSame(pager, pager(main));
		assertEquals(2, pager.getCurrentItem());
	}

	private Activity launchWithoutWaiting() throws Exception {
		// A download assigns a new array, so the wait below ends once data arrives, while no fix
		// exists yet.
		JSONArray before = DataProvider.getInstance().data;
		Activity main = start(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName())).get();
		waitUntil(() -> DataProvider.getInstance().data != before);
		// With data present but no fix, no pages are built and the progress dialog stays open.
		assertNull(pager(main).getAdapter());
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		return main;
	}

	@Test
	public void mainScreenWithoutAFixBuildsThePagesWhenOneComes() throws Exception {
		geolocationOnWithPlaces("1", "2");
		Activity main = launchWithoutWaiting();
		fixNearSenj();

		assertEquals(Arrays.asList("Senj", "Umag", "Poreč"), pageNames(main));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void mainScreenWithoutAFixBuildsThePagesAfter30Seconds() throws Exception {
		geolocationOnWithPlaces("1", "2");
		Activity main = launchWithoutWaiting();
		// With no fix before the timeout, the pages are built from the saved places alone.
		idleFor(31);

		assertEquals(Arrays.asList("Umag", "Poreč"), pageNames(main));
	}

	@Test
	public void refreshAsksForANewFix() throws Exception {
		geolocationOnWithPlaces("1", "2");
		fixNearSenj();
		Activity main = launch();
		touch(main.findViewById(R.id.button_refresh));
		// The refresh's dialog closes after its download; waiting for that puts the new fix after
		// the refresh has asked for one.
		waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
		// A fix near these coordinates makes Split, not Senj, the first page.
		fixNear(43.5081, 16.4402);

		assertEquals(Arrays.asList("Split", "Umag", "Poreč"), pageNames(main));
	}
}
