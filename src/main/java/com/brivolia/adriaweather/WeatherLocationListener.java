package com.brivolia.adriaweather;

/**
 * WeatherLocationListener interface for new location
 */
public interface WeatherLocationListener {
	/**
	 * Called once a closest location has been found.
	 */
	public void onWeatherLocationAvailable();

	public void onWeatherLocationNotFound();
}
