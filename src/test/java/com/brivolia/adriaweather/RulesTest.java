/*
 * Checks three rules of the app under Robolectric: that ValueComparator lets a TreeMap order
 * places by distance without dropping ties, that SettingsUnitData converts speeds and temperatures
 * into the stored unit, and that LocationViewGenerator gives each weather code from 01 to 35 the
 * description string of its group. The last test swaps a single place into the shared DataProvider
 * singleton and puts the old data back in a finally block.
 */
package com.brivolia.adriaweather;

import static org.junit.Assert.*;

import android.content.Context;
import android.view.LayoutInflater;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {
	/**
	 * Robolectric's application context; storeUnit writes the chosen unit to it and the
	 * conversions read it back from it.
	 */
	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void placesAreOrderedNearestFirstAndNoneAtTheSameDistanceIsLost() {
		Map<String, Double> distances = new HashMap<String, Double>();
		distances.put("2", 5.0);
		distances.put("10", 1.0);
		distances.put("3", 5.0);
		// A TreeMap treats a comparator result of 0 as the same key, so if equal distances
		// compared equal, one of "2" and "3" would be lost; the assertion needs all three keys,
		// nearest first.
		TreeMap<String, Double> sorted = new TreeMap<String, Double>(new ValueComparator(distances));
		sorted.putAll(distances);

		assertEquals(Arrays.asList("10", "2", "3"), Arrays.asList(sorted.keySet().toArray()));
	}

	@Test
	public void speedsAndTemperaturesAreConvertedToTheChosenUnit() {
		int[] units = {SettingsUnitData.SPEED_KMH, SettingsUnitData.SPEED_MS, SettingsUnitData.SPEED_MPH, SettingsUnitData.SPEED_KNOTS};
		int[] speeds = {36, 10, 22, 19};
		// Each pass stores one speed unit and converts 36, with results rounded to nearest: km/h
		// keeps 36, 36 / 3.6 = 10 m/s, 36 / 1.609 ≈ 22.4 gives 22 mph, 36 / 1.852 ≈ 19.4 gives 19
		// knots.
		for (int i = 0; i < units.length; i++) {
			SettingsUnitData.storeUnit(context, SettingsUnitData.SETTINGS_UNIT_SPEED, units[i]);
			assertEquals(speeds[i], SettingsUnitData.calculateSpeed(36, context));
		}
		// With no temperature unit stored yet, 21 comes back unchanged; Fahrenheit then gives 21 ×
		// 1.8 + 32 = 69.8, expected as 70, and −20 gives exactly −4.
		assertEquals(21, SettingsUnitData.calculateTemp(21, context));
		SettingsUnitData.storeUnit(context, SettingsUnitData.SETTINGS_UNIT_TEMP, SettingsUnitData.TEMP_FAHRENHEIT);
		assertEquals(70, SettingsUnitData.calculateTemp(21, context));
		assertEquals(-4, SettingsUnitData.calculateTemp(-20, context));
	}

	@Test
	public void everyWeatherCodeGetsTheDescriptionOfItsGroup() throws Exception {
		// Entry i is the description group for weather code i + 1, so for example codes 8 to 15
		// all map to group "08".
		String[] groups = {"01", "02", "02", "02", "05", "06", "06", "08", "08", "08", "08", "08", "08", "08", "08", "16", "16",
				"16", "16", "20", "20", "20", "20", "20", "20", "20", "20", "28", "28", "30", "31", "31", "31", "31", "31"};
		DataProvider provider = DataProvider.getInstance();
		// DataProvider is a singleton, so its data and first map entry are saved here and restored
		// in the finally block; otherwise later tests would see only this one place.
		JSONArray saved = provider.data;
		int[] savedMap = provider.dataMap[0];
		try {
			JSONObject place = new JSONObject("{id:'7', ImeGrada:'Cres', maxTmp:20, tmpMora:18, jacinaVjetra:'a3', smjerVjetra:'S',"
					+ " stanjeMora:'2', GisLat:44.96, GisLong:14.41}");
			// One inner array holding only this place, with dataMap[0] listing its id 7 and the
			// chosen locations set to that same place, so page 0 is built from it.
			provider.data = new JSONArray().put(new JSONArray().put(place));
			provider.dataMap[0] = new int[] {7};
			LocationViewGenerator.setSettingLocations(new java.util.ArrayList<Object>(Arrays.asList(SettingsLocationData.createSettingLocation("7", "Cres"))));
			for (int code = 1; code <= 35; code++) {
				// The place object is changed in place on each pass, so the next generate call
				// reads the new code, padded to two digits (5 becomes "05").
				place.put("imgVrijeme", String.format("%02d", code));
				LocationView page = LocationViewGenerator.generate(context, LayoutInflater.from(context), null, null, 0, 0);
				String group = groups[code - 1];
				// Code 9 looks up groups[8] = "08" and expects the text of R.string.dw08 in the
				// description view; the code number goes into the failure message.
				assertEquals("code " + code, context.getString(LocationViewGenerator.getResourceId(R.string.class, "dw" + group)),
						AppTestBase.text(page, R.id.location_weather_desc));
			}
			// A code with no description still gets its page.
			place.put("imgVrijeme", "00");
			assertEquals("Cres", AppTestBase.text(LocationViewGenerator.generate(context, LayoutInflater.from(context), null, null, 0, 0), R.id.location_name));
		} finally {
			provider.data = saved;
			provider.dataMap[0] = savedMap;
		}
	}
}
