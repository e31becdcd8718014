/*
 * Tests the main activity end to end. Each test launches through AppTestBase, which waits until
 * the pager holds pages, and then checks the values shown against the downloaded forecast. Covered
 * are the pages and their indicator, launching without a network or with a refused download, the
 * today/tomorrow flip, hiding the forecast, wallpaper choice, sharing, refresh, the info and
 * settings screens, and menu icons by screen size. DataProvider's singleton and stored preferences
 * carry over between launches within a test, which is how the tests check that choices are
 * remembered.
 */
package com.brivolia.adriaweather;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.Window;
import android.view.View;
import android.widget.ImageView;

import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest extends AppTestBase {

	@Test
	public void showsTheForecastOfEachSavedPlace() throws Exception {
		Activity activity = launch();

		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// With nothing stored beforehand, the app shows four places.
		assertEquals(4, pager(activity).getAdapter().getCount());
		// Arguments run name, weather text and icon, air temperature, wind speed, unit and
		// description, arrow angle, sea temperature, sea description and icon.
		assertPage(page(activity, 0), "Umag", "Clear", R.drawable.iw01, "14°", "0", "km/h", "Calm", 180, "13°", "Calm (glassy)", R.drawable.is0);
		assertPage(page(activity, 1), "Poreč", "Rain", R.drawable.iw08, "17°", "34", "km/h", "Fresh breeze", 225, "18°", "Slight", R.drawable.is2);

		final int[] circles = {0};
		// Counts only fill-style circles. The indicator fills one dot per page and draws the
		// outlines with a stroke-style paint, so the count equals the page count.
		Canvas canvas = new Canvas(Bitmap.createBitmap(320, 40, Bitmap.Config.ARGB_8888)) {
			@Override
			public void drawCircle(float cx, float cy, float radius, Paint paint) {
				if (paint.getStyle() == Paint.Style.FILL) {
					circles[0]++;
				}
			}
		};
		activity.findViewById(R.id.location_indicator).draw(canvas);
		assertEquals(4, circles[0]);
	}

	static void assertPage(View page, String name, String weather, int weatherIcon, String airTemp, String speed, String unit,
			String wind, float arrowDegrees, String seaTemp, String sea, int seaIcon) {
		assertEquals(name, text(page, R.id.location_name));
		assertEquals(weather, text(page, R.id.location_weather_desc));
		// The shadow records which drawable resource the icon was created from.
		assertEquals(weatherIcon, shadowOf(((ImageView) page.findViewById(R.id.location_weather_icon)).getDrawable()).getCreatedFromResId());
		assertEquals(airTemp, text(page, R.id.location_air_temp));
		assertEquals(speed, text(page, R.id.location_air_speed));
		assertEquals(unit, text(page, R.id.location_air_unit));
		assertEquals(wind, text(page, R.id.location_air_desc));
		// The wind arrow is a bitmap made through a rotation matrix, which the bitmap's shadow
		// keeps.
		Bitmap arrow = ((BitmapDrawable) ((ImageView) page.findViewById(R.id.location_air_icon)).getDrawable()).getBitmap();
		float[] values = new float[9];
		shadowOf(arrow).getCreatedFromMatrix().getValues(values);
		// For a rotation by θ, MSCALE_X is cos θ and MSKEW_Y is sin θ, so atan2 returns θ in
		// (−180, 180]. The next line maps it to [0, 360): for example, −135 becomes 225.
		double degrees = Math.toDegrees(Math.atan2(values[Matrix.MSKEW_Y], values[Matrix.MSCALE_X]));
		assertEquals(arrowDegrees, (degrees + 360) % 360, 0.01);
		assertEquals(seaTemp, text(page, R.id.location_sea_temp));
		assertEquals(sea, text(page, R.id.location_sea_desc));
		assertEquals(seaIcon, shadowOf(((ImageView) page.findViewById(R.id.location_sea_icon)).getDrawable()).getCreatedFromResId());
	}

	@Test
	public void withoutNetworkOrForecastSaysSoAndBuildsNoPages() throws Exception {
		ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(ConnectivityManager.class);
		NetworkInfo network = connectivity.getActiveNetworkInfo();
		// With no active network the app sees no connection; the saved value restores it below.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		Activity activity = Robolectric.buildActivity(AdriaWeatherActivity.class).setup().get();
		idle();

		assertEquals(context.getString(R.string.internetDisabled), ShadowToast.getTextOfLatestToast());
		// No download starts, so no progress dialog is ever created.
		assertNull(ShadowDialog.getLatestDialog());
		assertNull(pager(activity).getAdapter());

		// The service refuses the download, so there is no forecast: no pages, and after settings
		// the saved place gets a page without data.
		shadowOf(connectivity).setActiveNetworkInfo(network);
		SettingsLocationData.storeLocations(context, new ArrayList<Object>(Arrays.asList(SettingsLocationData.createSettingLocation("1", "Umag"))));
		DataProvider provider = DataProvider.getInstance();
		// Swaps DataProvider's private field by reflection so the service refuses the download.
		// The finally block restores it because the singleton outlives this test.
		Field key = DataProvider.class.getDeclaredField("secretKey");
		key.setAccessible(true);
		Object serviceKey = key.get(provider);
		key.set(provider, "not the service's key");
		// Cleared so that no forecast already held by the singleton can fill the pages.
		provider.data = null;
		try {
			Activity refused = Robolectric.buildActivity(AdriaWeatherActivity.class).setup().get();
			waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
			// Two toasts with the same text: one from the launch without a network, one from the
			// refused download.
			assertEquals(2, ShadowToast.shownToastCount());
			assertEquals(context.getString(R.string.internetDisabled), ShadowToast.getTextOfLatestToast());
			assertNull(pager(refused).getAdapter());

			shadowOf(refused).clickMenuItem(R.id.menu_settings);
			// Opening and closing settings hands their result back, and on that result the
			// activity builds its pages from the saved place.
			finish(startNext(refused), refused);
			assertEquals(1, pager(refused).getAdapter().getCount());
		} finally {
			key.set(provider, serviceKey);
		}
	}

	@Test
	public void tomorrowFlipsEveryPageAndIsRemembered() throws Exception {
		Activity activity = launch();
		View tomorrow = page(activity, 0).findViewById(R.id.button_tomorrow);
		View today = page(activity, 0).findViewById(R.id.button_today);
		tomorrow.performClick();
		// One second of looper time runs the delayed work the flip scheduled.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

		// The button for the day being shown is disabled.
		assertFalse(tomorrow.isEnabled());
		assertTrue(today.isEnabled());
		assertPage(page(activity, 0), "Umag", "Cloudy", R.drawable.iw05, "17°", "118", "km/h", "Hurricane force", 45, "20°", "Rough", R.drawable.is5);
		// The flip applies to every page, not only the current one.
		assertEquals("20°", text(page(activity, 1), R.id.location_air_temp));
		assertFalse(page(activity, 1).findViewById(R.id.button_tomorrow).isEnabled());

		// A fresh launch still shows tomorrow, so the choice is stored.
		Activity again = launch();
		assertEquals("17°", text(page(again, 0), R.id.location_air_temp));

		// The buttons belong to the first activity, so it is that activity's pages that return to
		// today.
		today.performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals("14°", text(page(activity, 0), R.id.location_air_temp));
		assertEquals("17°", text(page(activity, 1), R.id.location_air_temp));
		assertFalse(today.isEnabled());
	}

	@Test
	public void visibilityButtonAndMenuHideAndShowTheForecast() throws Exception {
		Activity activity = launch();
		View wrap = activity.findViewById(R.id.location_wrap);

		// touchWord checks the label and its place on the button, then touches the label's centre
		// through the root view, so the touch goes through normal dispatch.
		touchWord(activity.findViewById(R.id.button_visibility), R.string.menuVis);
		// INVISIBLE hides the forecast while it keeps its space in the layout.
		assertEquals(View.INVISIBLE, wrap.getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.wallpaper).getVisibility());

		shadowOf(activity).clickMenuItem(R.id.menu_vis);
		assertEquals(View.VISIBLE, wrap.getVisibility());
	}

	@Test
	public void galleryWallpaperIsShownAndRemembered() throws Exception {
		// With storage mounted the gallery choice goes ahead; the test further down covers the
		// removed case.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Activity activity = launch();
		touchWord(activity.findViewById(R.id.button_camera), R.string.menuCamera);
		ShadowAlertDialog dialog = shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog());
		// The dialog lists the gallery first and the default picture second; the indexes used
		// below rely on this order.
		assertEquals(context.getString(R.string.gallery), dialog.getItems()[0]);
		assertEquals(context.getString(R.string.defaultBg), dialog.getItems()[1]);
		dialog.clickOnItem(0);

		Intent pick = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		assertEquals("image/*", pick.getType());
		// The app names an output file in EXTRA_OUTPUT, and the test writes a 30×40 JPEG there as
		// the picked picture.
		String path = ((Uri) pick.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath();
		try (FileOutputStream out = new FileOutputStream(path)) {
			Bitmap.createBitmap(30, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		// The result carries no data, so the app must read the picture from the file it named.
		shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, null);
		// The bitmap's shadow shows it was decoded from that file.
		assertEquals(path, wallpaperPath(activity));
		assertEquals(path, wallpaperPath(launch()));

		shadowOf(activity).clickMenuItem(R.id.menu_camera);
		// Item 1 brings back the default picture.
		shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(1);
		assertEquals(R.drawable.wallpaper, wallpaperResId(activity));
		assertEquals(R.drawable.wallpaper, wallpaperResId(launch()));
	}

	static String wallpaperPath(Activity activity) {
		ImageView wallpaper = (ImageView) activity.findViewById(R.id.wallpaper);
		return shadowOf(((BitmapDrawable) wallpaper.getDrawable()).getBitmap()).getCreatedFromPath();
	}

	static int wallpaperResId(Activity activity) {
		return shadowOf(((ImageView) activity.findViewById(R.id.wallpaper)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void galleryWithoutStorageSaysSoAndAsksForNothing() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		Activity activity = launch();
		touch(activity.findViewById(R.id.button_camera));
		shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(0);

		assertEquals(context.getString(R.string.storageUnavailable), ShadowToast.getTextOfLatestToast());
		// No picker intent was started.
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void shareButtonAndMenuStartAChooser() throws Exception {
		Activity activity = launch();
		touchWord(activity.findViewById(R.id.button_share), R.string.menuShare);
		// Each control starts one chooser; getNextStartedActivity removes the intent it returns,
		// so the loop sees both in turn.
		shadowOf(activity).clickMenuItem(R.id.menu_share);

		for (int i = 0; i < 2; i++) {
			Intent chooser = shadowOf(activity).getNextStartedActivity();
			assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
			// The chooser wraps the SEND intent in EXTRA_INTENT.
			Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
			assertEquals(Intent.ACTION_SEND, send.getAction());
			assertEquals("text/plain", send.getType());
			assertEquals(context.getString(R.string.shareListTitle), send.getStringExtra(Intent.EXTRA_SUBJECT));
			assertEquals(context.getString(R.string.shareText), send.getStringExtra(Intent.EXTRA_TEXT));
		}
	}

	@Test
	public void refreshDownloadsAgainAndRebuildsThePages() throws Exception {
		Activity activity = launch();
		for (int control = 0; control < 2; control++) {
			// A refresh replaces both the data array and the pager, so both are kept to compare
			// with afterwards.
			JSONArray before = DataProvider.getInstance().data;
			View oldPager = pager(activity);
			if (control == 0) {
				touchWord(activity.findViewById(R.id.button_refresh), R.string.menuRefresh);
			} else {
				shadowOf(activity).clickMenuItem(R.id.menu_refresh);
			}
			// Waits for a new pager object that already holds pages.
			waitUntil(() -> pager(activity) != oldPager && pager(activity).getChildCount() > 0);

			assertNotSame(before, DataProvider.getInstance().data);
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
			assertEquals("Umag", text(page(activity, 0), R.id.location_name));
		}
	}

	@Test
	public void infoMenuOpensTheInfoScreen() throws Exception {
		Activity activity = launch();
		shadowOf(activity).clickMenuItem(R.id.menu_info);
		Activity info = startNext(activity).get();

		assertTrue(info instanceof InfoActivity);
		assertEquals(context.getString(R.string.infoDeveloper), text(info.getWindow().getDecorView(), R.id.info_dev_head));
		assertEquals(context.getString(R.string.infoDataText), text(info.getWindow().getDecorView(), R.id.info_data_text));
		assertEquals(context.getString(R.string.infoSupportText), text(info.getWindow().getDecorView(), R.id.info_support_text));
	}

	/**
	 * Parallel arrays: index i gives the expected item id and title, in the order the menu lists
	 * its items.
	 */
	static final int[] MENU_IDS = {R.id.menu_info, R.id.menu_vis, R.id.menu_camera, R.id.menu_share, R.id.menu_settings, R.id.menu_refresh};
	static final int[] MENU_TITLES = {R.string.info, R.string.menuVis, R.string.menuCamera, R.string.menuShare, R.string.menuSettings, R.string.menuRefresh};

	static void assertMenu(Activity activity, boolean icons) {
		// What the window does when it prepares the options panel.
		Menu menu = new RoboMenu(activity);
		// Opening the options panel leads to onCreateOptionsMenu, which fills the menu.
		activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
		assertEquals(6, menu.size());
		for (int i = 0; i < 6; i++) {
			assertEquals(MENU_IDS[i], menu.getItem(i).getItemId());
			assertEquals(activity.getString(MENU_TITLES[i]), menu.getItem(i).getTitle().toString());
			// Items carry icons on normal screens and none on small ones.
			assertEquals(icons, menu.getItem(i).getIcon() != null);
		}
	}

	@Test
	public void menuAndSettingsButtonOpenSettings() throws Exception {
		Activity activity = launch();
		assertMenu(activity, true);

		touchWord(activity.findViewById(R.id.button_settings), R.string.menuSettings);
		// Reading the started intent removes it, so the next check sees the menu's intent, not the
		// button's.
		assertEquals(SettingsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		shadowOf(activity).clickMenuItem(R.id.menu_settings);
		assertEquals(SettingsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	@Config(qualifiers = "small")
	public void smallScreensGetTheMenuWithoutIcons() throws Exception {
		assertMenu(launch(), false);
	}
}
