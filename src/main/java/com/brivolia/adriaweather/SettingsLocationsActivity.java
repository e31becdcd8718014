package com.brivolia.adriaweather;

import android.app.Activity;
import android.app.ListActivity;
import android.os.Bundle;

import java.text.ParseException;
import java.text.RuleBasedCollator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Represents activity for choosing locations for weather forecast.
 */
public class SettingsLocationsActivity extends ListActivity {

	/**
	 * Counts pre-selected rows and is passed to the adapter at creation.
	 */
	private int selectedCount = 0;
	private List<LocationModel> locationList;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.settings_locations);

		LocationArrayAdapter adapter = new LocationArrayAdapter(this, getList(), selectedCount);
		setListAdapter(adapter);
	}

	private List<LocationModel> getList()
	{
		// prepare the list of all records
		locationList = new ArrayList<LocationModel>();
		DataProvider dp = DataProvider.getInstance();

		JSONArray data = null;
		try {
			data = dp.data.getJSONArray(DataProvider.TODAY);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// get previously saved locations (this does not include geolocation!!)
		ArrayList<Object> customLocations = SettingsLocationData.getCustomLocations(getApplicationContext());

		// hash them by location id for fast find
		Map<Integer, SettingLocation> locationsMap = new HashMap<Integer, SettingLocation>();
		for (Object obj : customLocations) {
			SettingLocation storedLocation = (SettingLocation) obj;
			locationsMap.put(Integer.parseInt(storedLocation.id), storedLocation);
		}

		int dataLen = data.length();
		for (int i = 0; i < dataLen; i++) {
			LocationModel location = new LocationModel();
			try {
				location.id = data.getJSONObject(i).getString("id");
				location.name = data.getJSONObject(i).getString("ImeGrada");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// check if this item should be marked as already selected
			if (locationsMap.containsKey(Integer.parseInt(location.id))) {
				location.setSelected(true);
				selectedCount++;
			}
			locationList.add(location);
		}

		// SORT OUT DOMAIN SPECIFIC STUFF (Croatian names to display...)
		String rules = "< a,A< b,B< c,C< č,Č< ć,Ć< d,D< đ,Đ< e,E< f,F< g,G< h,H"
				+ "< i,I< j,J < k,K< l,L< m,M"
				+ "< n,N< o,O< p,P< q,Q< r,R< s,S< š,Š< t,T "
				+ "< u,U< v,V< w,W< x,X< y,Y< z,Z< ž,Ž";

		RuleBasedCollator croatianCollator = null;
		try {
			// The overriding compare applies the rules to the toString output, so ordering
			// depends on LocationModel.toString.
			croatianCollator = new RuleBasedCollator(rules) {
				public int compare(Object o1, Object o2)
				{
					return compare(o1.toString(), o2.toString());
				}
			};
			Collections.sort(locationList, croatianCollator);
		} catch (ParseException e) {
			e.printStackTrace();
		}

		return locationList;
	}

	@Override
	protected void onPause()
	{
		// when activity closed store all selected locations to local storage for later retrieval
		SettingLocation geolocation = SettingsLocationData.getGeolocation(getApplicationContext());
		ArrayList<Object> locations = new ArrayList<Object>();
		for (LocationModel location : locationList) {
			if (location.isSelected()) {
				// Leaves out the current geolocation so it is never saved among the custom
				// locations.
				if (geolocation == null || !location.id.equals(geolocation.id)) {
					SettingLocation settingLocation = SettingsLocationData.createSettingLocation(location.id, location.name);
					locations.add(settingLocation);
				}
			}
		}
		// Saves on every pause, replacing the stored list and any order set by dragging with this
		// list's order.
		SettingsLocationData.storeLocations(getApplicationContext(), locations);
		// report the change to the calling activity
		setResult(Activity.RESULT_OK);
		super.onPause();
	}
}
