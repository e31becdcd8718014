/*
 * Stores the user's custom location list, the detected geolocation and the geolocation-enabled
 * flag in the default SharedPreferences. Locations are stored as strings made by ObjectSerializer.
 * Static fields keep the last stored or read list and geolocation, so later reads can use them.
 * When nothing is stored yet, a default list is built from the first DEFAULT_NUM entries of
 * DataProvider's TODAY data and saved. getLocations combines the two, with the geolocation first
 * and no duplicate of it.
 */
package com.brivolia.adriaweather;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Utility class to set/get active locations in local storage
 */
public class SettingsLocationData {

	public static final String SETTINGS_GEOLOCATION = "geolocation";
	public static final String SETTINGS_GEOLOCATION_ENABLED = "geolocation_enabled";
	public static final String SETTINGS_LOCATIONS = "locations";

	public static final int DEFAULT_NUM = 4;

	/**
	 * These caches are shared by every caller. getCustomLocations returns the cached list object
	 * itself, not a copy.
	 */
	private static ArrayList<Object> locations;
	private static SettingLocation geolocation;

	public static boolean isGeolocationEnabled(Context context, boolean defValue)
	{
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
		return settings.getBoolean(SETTINGS_GEOLOCATION_ENABLED, defValue);
	}

	public static void storeGeolocationEnabled(Context context, boolean enabled)
	{
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean(SETTINGS_GEOLOCATION_ENABLED, enabled);
		editor.commit();
	}

	public static SettingLocation getGeolocation(Context context)
	{
		// The cached value is returned first, so preferences are only read when nothing has been
		// cached.
		if (geolocation != null) {
			return geolocation;
		}

		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
		String serObj = settings.getString(SETTINGS_GEOLOCATION, "");
		if (serObj != "") {
			try {
				// On an IOException nothing is assigned, and a null result means geolocation is
				// disabled to callers such as SettingsActivity.
				geolocation = (SettingLocation) ObjectSerializer.deserialize(serObj);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return geolocation;
	}

	public static void storeGeolocation(Context context, SettingLocation _geolocation)
	{
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = settings.edit();
		try {
			editor.putString(SETTINGS_GEOLOCATION, ObjectSerializer.serialize(_geolocation));
		} catch (IOException e) {
			e.printStackTrace();
		}
		editor.commit();
		// The cache is updated even if serialization failed and the stored string was left
		// unchanged.
		geolocation = _geolocation;
	}

	public static ArrayList<Object> getLocations(Context context)
	{
		// This is the cached list, so the removal and the insert at index 0 below also change what
		// getCustomLocations returns.
		ArrayList<Object> allLocations = getCustomLocations(context);
		SettingLocation geolocation = SettingsLocationData.getGeolocation(context);
		if (geolocation != null) {
			// add geolocation to the beginning
			for (int i = 0; i < allLocations.size(); i++) {
				// cast each location to its model
				SettingLocation settLocation = (SettingLocation) allLocations.get(i);
				if (settLocation.id.equals(geolocation.id)) {
					allLocations.remove(settLocation);
				}
			}
			// For example, with custom [A, B, C] and geolocation B, the result is [B, A, C].
			allLocations.add(0, geolocation);
			return allLocations;
		}
		return allLocations;
	}

	public static ArrayList<Object> getCustomLocations(Context context)
	{
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
		String serLocations = settings.getString(SETTINGS_LOCATIONS, "");
		// An empty string means no list has been stored yet, and storeLocations also fills the
		// cache with the defaults.
		if (serLocations == "") {
			// first run, set default locations
			storeLocations(context, generateDefaultLocations());
		} else {
			try {
				locations = (ArrayList<Object>) ObjectSerializer.deserialize(serLocations);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		// This covers a failed deserialization or stored content that deserializes to null.
		if (locations == null) {
			storeLocations(context, generateDefaultLocations());
		}

		return locations;
	}

	public static void storeLocations(Context context, ArrayList<Object> _locations)
	{
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = settings.edit();
		try {
			editor.putString(SETTINGS_LOCATIONS, ObjectSerializer.serialize(_locations));
		} catch (IOException e) {
			e.printStackTrace();
		}
		editor.commit();
		locations = _locations;
	}

	public static SettingLocation createSettingLocation(String id, String name)
	{
		SettingLocation location = new SettingLocation();
		location.id = id;
		location.name = name;
		return location;
	}

	private static ArrayList<Object> generateDefaultLocations()
	{
		DataProvider dp = DataProvider.getInstance();

		JSONArray data = null;
		try {
			data = dp.data.getJSONArray(DataProvider.TODAY);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		ArrayList<Object> locations = new ArrayList<Object>(DEFAULT_NUM);

		// Each of the first DEFAULT_NUM entries gives an id and a name. An entry that throws
		// JSONException is skipped, so the list can hold fewer than four.
		for (int i = 0; i < DEFAULT_NUM; i++) {
			try {
				locations.add(SettingsLocationData.createSettingLocation(data.getJSONObject(i).getString("id"), data.getJSONObject(i).getString("ImeGrada")));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return locations;
	}
}
