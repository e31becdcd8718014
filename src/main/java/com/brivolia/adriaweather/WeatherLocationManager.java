/*
 * Finds a weather location from the device's GPS. requestGpsLocation either accepts a cached fix
 * or starts GPS updates with a timeout. The first fix, or the timeout, stops updates and notifies
 * the context if it implements WeatherLocationListener. getClosestLocation then asks the
 * DataProvider for the nearest location id, looks up its name and stores it as the geolocation
 * setting.
 */
package com.brivolia.adriaweather;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Toast;

import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

public class WeatherLocationManager implements LocationListener {
	/**
	 * Milliseconds a GPS request may run before it is abandoned and reported as not found.
	 */
	private static final int GPS_TIMER = 30000; // 30 secs
	private Runnable stopTimeTask;
	private Handler timeTaskHandler;
	
	private Location lastKnownLocation;
	private LocationManager locationManager;
	private Context context;
	/**
	 * Set to true once a fix is known; nothing in this class sets it back to false.
	 */
	private boolean locationAvailable = false;

	public WeatherLocationManager(Context ctx) {
		context = ctx;
		locationManager = (LocationManager) ctx
				.getSystemService(Context.LOCATION_SERVICE);
	}
	
	public boolean isGpsEnabled(){
		return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
	}
	
	public boolean isLocationAvailable(){
		return locationAvailable;
	}

	public SettingLocation getClosestLocation(DataProvider provider){
		SettingLocation geolocation = null;
		lastKnownLocation =  locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		// With no cached GPS fix there is nothing to measure from, so the caller gets null.
		if(lastKnownLocation == null)
			return null;
		TreeMap<String, Double> sortedDistanceMap = provider.fetchClosestByLocation(lastKnownLocation);		
		// The map comes back ordered by distance, so the first key is the nearest location.
		String id = sortedDistanceMap.firstKey();
		JSONObject closestLocation = provider.fetchById(DataProvider.TODAY, id);
		geolocation = new SettingLocation();
		geolocation.id =  id;	
		
		try {
			// If the name key is missing, the error is only logged and the location is stored
			// without a name.
			geolocation.name =  closestLocation.getString("ImeGrada");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		SettingsLocationData.storeGeolocation(context, geolocation);		
		return geolocation;
	}
		
	
	public void requestGpsLocation(boolean forceRequest) {		
		// A timeout still posted by an earlier request is dropped with its runnable.
		if(timeTaskHandler != null)
			timeTaskHandler.removeCallbacks(stopTimeTask);
		stopTimeTask = new Runnable() {			
			@Override
			public void run() {
				if(context instanceof WeatherLocationListener)
					((WeatherLocationListener)context).onWeatherLocationNotFound();
				stopRequestGpsLocation();				
			}
		};

		// A Handler made this way posts to the calling thread's Looper, so this must run on a
		// thread that has one.
		timeTaskHandler = new Handler();
		timeTaskHandler.removeCallbacks(stopTimeTask);
		
		lastKnownLocation =  locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		// A cached fix is used unless forceRequest is set; in that case no update is requested and
		// no timer is posted, only the flag is set.
		if(lastKnownLocation != null && !forceRequest)
			locationAvailable = true;
		else {
			timeTaskHandler.postDelayed(stopTimeTask, GPS_TIMER);
			locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0L, 0f, this);
		}
	}
	
	public void stopRequestGpsLocation(){
		// The guard covers calls made before any request has created the handler and runnable.
		if(timeTaskHandler != null && stopTimeTask != null)
		timeTaskHandler.removeCallbacks(stopTimeTask);
		locationManager.removeUpdates(this);
	}

	@Override
	public void onLocationChanged(Location loc) {
		stopRequestGpsLocation();
		// The fix is not kept here; getClosestLocation later reads the provider's last known GPS
		// location instead.
		DataProvider.getInstance().fetchClosestByLocation(loc);		
		locationAvailable = true;
		if(context instanceof WeatherLocationListener)
			((WeatherLocationListener)context).onWeatherLocationAvailable();		
	}

	@Override
	public void onProviderDisabled(String provider) {
		Toast.makeText(context, R.string.gpsDisabled, Toast.LENGTH_LONG).show();		
	}

	@Override
	public void onProviderEnabled(String provider) {
		
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
		
	}	
}
