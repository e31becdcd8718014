/*
 * Drives the settings screens through the real UI under Robolectric, starting from the main
 * activity's settings button and using AppTestBase's helpers to start and finish the following
 * activities. Rows are reached by scrolling the ListView to them first, and drags are played as
 * raw touch sequences on a row's knob. The tests cover the order of chosen places, reordering and
 * removing them by drag or through a confirm dialog, adding from an alphabetically sorted chooser
 * with a cap of ten, and chosen units showing up converted on the main screen's pages.
 */
package com.brivolia.adriaweather;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RadioGroup;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends AppTestBase {
	/**
	 * The main activity from the latest openSettings call, kept so tests can finish settings back
	 * into it and read its pages.
	 */
	private AdriaWeatherActivity main;

	/** Opens the settings from the main screen's button. */
	private ActivityController<? extends Activity> openSettings() throws Exception {
		main = launch();
		touch(main.findViewById(R.id.button_settings));
		return startNext(main);
	}

	private static ListView list(Activity activity) {
		return (ListView) activity.findViewById(android.R.id.list);
	}

	/** The row that the list shows for a position, scrolled to first. */
	private static View row(ListView list, int position) {
		// ListView only keeps child views for visible rows, so the list is scrolled to the
		// position and allowed to lay out before the child is fetched.
		list.setSelection(position);
		idle();
		// Children are indexed from the first visible row: position 5 with first visible position
		// 3 is child 2.
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	private static List<String> shownPlaces(Activity settings) {
		ListView list = list(settings);
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list.getCount(); i++) {
			// Each row is scrolled into view in turn, so lists longer than the screen are read in
			// full.
			names.add(text(row(list, i), R.id.settings_location_name));
		}
		return names;
	}

	private static int[] centre(View view, View in) {
		int[] at = new int[2], origin = new int[2];
		view.getLocationInWindow(at);
		in.getLocationInWindow(origin);
		// Gives the view's centre in the container's coordinates, which is what dispatchTouchEvent
		// on the list expects: a 20×20 knob at window (40, 300) in a list at (0, 100) gives (50,
		// 210).
		return new int[] {at[0] - origin[0] + view.getWidth() / 2, at[1] - origin[1] + view.getHeight() / 2};
	}

	/** Presses the knob of a row, moves the finger by (dx, dy) and lets go. */
	private static void drag(ListView list, int position, int dx, int dy) {
		int[] from = centre(row(list, position).findViewById(R.id.drag_knob), list);
		long now = SystemClock.uptimeMillis();
		// A down on the knob, two moves 50 ms apart reaching half and then all of (dx, dy), and an
		// up at the end point, so the drag passes through a middle point instead of jumping.
		list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, from[0], from[1], 0));
		list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, from[0] + dx / 2, from[1] + dy / 2, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_MOVE, from[0] + dx, from[1] + dy, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(now, now + 150, MotionEvent.ACTION_UP, from[0] + dx, from[1] + dy, 0));
		// Lets queued work, such as the list update after the drop, run before the caller reads
		// rows.
		idle();
	}

	@Test
	public void listsTheChosenPlacesInTheirOrder() throws Exception {
		assertEquals(Arrays.asList("Umag", "Poreč", "Rovinj", "Pula"), shownPlaces(openSettings().get()));
	}

	@Test
	public void draggingARowOntoAnotherMovesItThere() throws Exception {
		ActivityController<? extends Activity> settings = openSettings();
		ListView list = list(settings.get());
		int rowHeight = row(list, 0).getHeight();
		// Moving row 0's knob down by two row heights drops it onto row 2: Umag, Poreč, Rovinj,
		// Pula becomes Poreč, Rovinj, Umag, Pula.
		drag(list, 0, 0, 2 * rowHeight);

		assertEquals(Arrays.asList("Poreč", "Rovinj", "Umag", "Pula"), shownPlaces(settings.get()));
		// The new order must also reach the main screen's pages once settings finishes.
		finish(settings, main);
		assertEquals(Arrays.asList("Poreč", "Rovinj", "Umag", "Pula"), pageNames(main));
	}

	@Test
	public void removeButtonAsksAndDeleteRemovesAtOnce() throws Exception {
		ActivityController<? extends Activity> settings = openSettings();
		// touchWord is given the delete string along with the remove button of row 1, which is
		// Poreč.
		touchWord(row(list(settings.get()), 1).findViewById(R.id.button_remove), R.string.delete);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Remove Poreč from your places?", shadowOf(dialog).getMessage().toString());
		// Cancelling must leave all four rows in place.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertEquals(4, list(settings.get()).getCount());

		touch(row(list(settings.get()), 1).findViewById(R.id.button_remove));
		// Confirming removes Poreč from the list and from the stored custom locations, and sets
		// RESULT_OK on the settings activity.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(Arrays.asList("Umag", "Rovinj", "Pula"), shownPlaces(settings.get()));
		assertEquals(3, SettingsLocationData.getCustomLocations(context).size());
		assertEquals(Activity.RESULT_OK, shadowOf(settings.get()).getResultCode());
	}

	@Test
	public void draggingARowSidewaysOffTheListRemovesIt() throws Exception {
		ActivityController<? extends Activity> settings = openSettings();
		ListView list = list(settings.get());
		// Pushing row 2 (Rovinj) left by two thirds of the list width takes it off the list with
		// no dialog.
		drag(list, 2, -list.getWidth() * 2 / 3, 0);

		assertEquals(Arrays.asList("Umag", "Poreč", "Pula"), shownPlaces(settings.get()));
		finish(settings, main);
		assertEquals(Arrays.asList("Umag", "Poreč", "Pula"), pageNames(main));
	}

	@Test
	public void addingPlacesFromTheChooserSortedTheCroatianWay() throws Exception {
		ActivityController<? extends Activity> settings = openSettings();
		touchWord(settings.get().findViewById(R.id.settings_location_add), R.string.allLocations);
		ActivityController<? extends Activity> chooser = startNext(settings.get());
		ListView list = list(chooser.get());
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list.getCount(); i++) {
			names.add(text(row(list, i), R.id.settings_location_label));
		}
		// Croatian order puts Č between C and D, Š between S and T and Ž after Z, where plain
		// character order would put all three after Z.
		assertEquals(Arrays.asList("Cres", "Crikvenica", "Čakovec", "Dubrovnik", "Makarska", "Mali Lošinj", "Poreč", "Pula",
				"Rijeka", "Rovinj", "Senj", "Split", "Šibenik", "Umag", "Zadar", "Žminj"), names);
		// Places that are already chosen, such as Umag, come up checked.
		assertTrue(checkbox(list, names.indexOf("Umag")).isChecked());

		checkbox(list, names.indexOf("Split")).performClick();
		finish(chooser, settings.get());
		// After the chooser returns, the five places are expected in alphabetical order rather
		// than in their earlier order.
		assertEquals(Arrays.asList("Poreč", "Pula", "Rovinj", "Split", "Umag"), shownPlaces(settings.get()));
	}

	private static CheckBox checkbox(ListView list, int position) {
		// The row is looked up again on every call because scrolling can rebind ListView row views
		// to other positions.
		return (CheckBox) row(list, position).findViewById(R.id.settings_location_check);
	}

	@Test
	public void anEleventhPlaceIsRefusedUntilOneIsFreed() throws Exception {
		ActivityController<? extends Activity> settings = openSettings();
		touch(settings.get().findViewById(R.id.settings_location_add));
		ListView list = list(startNext(settings.get()).get());
		// Positions 0 to 5 (Cres to Mali Lošinj) are not among the four chosen places, so these
		// clicks bring the total to ten.
		for (int position = 0; position < 6; position++) {
			checkbox(list, position).performClick();
		}
		// Position 8 is Rijeka, the eleventh place; it must stay unchecked and a toast with
		// maxLocationsSel must show.
		CheckBox eleventh = checkbox(list, 8);
		eleventh.performClick();
		assertFalse(eleventh.isChecked());
		assertEquals(context.getString(R.string.maxLocationsSel), ShadowToast.getTextOfLatestToast());

		// Unchecking Cres frees a slot, and the row for position 8 is fetched again before the
		// retry.
		checkbox(list, 0).performClick();
		eleventh = checkbox(list, 8);
		eleventh.performClick();
		assertTrue(eleventh.isChecked());
	}

	@Test
	public void chosenUnitsConvertTheMainScreensValues() throws Exception {
		ActivityController<? extends Activity> settings = openSettings();
		touch(settings.get().findViewById(R.id.settings_unit_setup));
		ActivityController<? extends Activity> units = startNext(settings.get());
		RadioGroup speed = (RadioGroup) units.get().findViewById(R.id.settings_unit_speed);
		RadioGroup temp = (RadioGroup) units.get().findViewById(R.id.settings_unit_temp);
		// Four speed units are offered, and each radio button's id is the unit constant itself, so
		// findViewById with SPEED_KNOTS reaches that button; the defaults are km/h and Celsius.
		assertEquals(4, speed.getChildCount());
		assertEquals(SettingsUnitData.SPEED_KMH, speed.getCheckedRadioButtonId());
		assertEquals(SettingsUnitData.TEMP_CELSIUS, temp.getCheckedRadioButtonId());

		speed.findViewById(SettingsUnitData.SPEED_KNOTS).performClick();
		temp.findViewById(SettingsUnitData.TEMP_FAHRENHEIT).performClick();
		finish(units, settings.get());
		// Both screens are finished, so the main activity picks up the new units.
		finish(settings, main);

		// Page 1 of the main screen must show its wind speed in knots with the "kn" label, and
		// both air and sea temperatures in Fahrenheit.
		View page = page(main, 1);
		assertEquals("18", text(page, R.id.location_air_speed));
		assertEquals("kn", text(page, R.id.location_air_unit));
		assertEquals("63°", text(page, R.id.location_air_temp));
		assertEquals("64°", text(page, R.id.location_sea_temp));
	}
}
