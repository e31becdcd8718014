/*
 * Keeps the chosen speed and temperature units as ints in the default SharedPreferences, keyed by
 * the SETTINGS_UNIT_* names. Maps unit constants to string resources for labels. Converts values
 * given in Celsius and km/h into the stored unit, rounded to a whole number.
 */
package com.brivolia.adriaweather;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Utility class to set/get selected units in local storage
 */
public class SettingsUnitData {

	public static final String SETTINGS_UNIT_SPEED = "unit_speed";
	public static final String SETTINGS_UNIT_TEMP = "unit_temp";

	/**
	 * The constants are the values stored, and SettingsUnitsActivity also uses them as radio
	 * button ids.
	 */
	public static final int TEMP_CELSIUS = 1;
	public static final int TEMP_FAHRENHEIT = 2;

	public static final int SPEED_KMH = 1;
	public static final int SPEED_MS = 2;
	public static final int SPEED_MPH = 3;
	public static final int SPEED_KNOTS = 4;

	public static int get(Context context, String unit)
	{
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
		// The default of 1 means Celsius for temperature and km/h for speed, because both
		// constants are 1.
		return settings.getInt(unit, TEMP_CELSIUS);
	}

	public static void storeUnit(Context context, String unit, int value)
	{
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt(unit, value);
		editor.commit();
	}

	public static int getSpeedResourceId(int id, boolean shortText)
	{
		// An unknown id falls back to km/h, and shortText only affects knots.
		int resId = R.string.unitSpeedKmh;
		switch (id) {
			case SPEED_MPH:
				resId = R.string.unitSpeedMph;
				break;
			case SPEED_MS:
				resId = R.string.unitSpeedMs;
				break;
			case SPEED_KNOTS:
				resId = shortText ? R.string.unitSpeedKnotsShort : R.string.unitSpeedKnots;
				break;
		}
		return resId;
	}

	public static int getTempResourceId(int id)
	{
		// Any id other than TEMP_FAHRENHEIT gives the Celsius label.
		int resId = R.string.unitTempCelsius;
		switch (id) {
			case TEMP_FAHRENHEIT:
				resId = R.string.unitTempFahrenheit;
				break;
		}
		return resId;
	}

	public static int calculateTemp(int c, Context context)
	{
		int tempUnit = SettingsUnitData.get(context, SettingsUnitData.SETTINGS_UNIT_TEMP);
		// convert to degrees
		switch (tempUnit) {
			case SettingsUnitData.TEMP_FAHRENHEIT:
				// Rounded like the speeds: 21 gives 21*9/5f=37.8, plus 32 = 69.8, rounded to 70.
				c = Math.round(c * 9 / 5f + 32);
				break;
		}
		return c;
	}

	public static int calculateSpeed(int kmh, Context context)
	{
		int speedUnit = SettingsUnitData.get(context, SettingsUnitData.SETTINGS_UNIT_SPEED);
		// convert to unit
		switch (speedUnit) {
			case SettingsUnitData.SPEED_MPH:
				// For example, 100 km/h gives 100/1.609344 = 62.14, which rounds to 62 mph.
				kmh = (int) Math.round(kmh / 1.609344);
				break;
			case SettingsUnitData.SPEED_KNOTS:
				// For example, 100 km/h gives 100 * 0.54 = 54 knots.
				kmh = (int) Math.round(kmh * 0.54);
				break;
			case SettingsUnitData.SPEED_MS:
				// Dividing by the float 3600f keeps the fraction until rounding, so 100 km/h gives
				// 27.78, which rounds to 28 m/s.
				kmh = Math.round(kmh * 1000 / 3600f);
				break;
		}
		return kmh;
	}
}
