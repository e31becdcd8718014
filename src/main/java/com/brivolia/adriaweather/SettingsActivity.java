/*
 * Builds the settings screen, with a geolocation checkbox, a drag-and-drop list of the user's
 * chosen locations, an add button and a unit setup row. On start it reads the stored custom
 * locations and geolocation from SettingsLocationData and drops from the list any entry that
 * matches the geolocation. Ticking the checkbox starts a GPS request through
 * WeatherLocationManager, and the result comes back through the WeatherLocationListener callbacks.
 * The picker and unit screens are opened for a result, and a reordered list is written back on
 * pause. Every change sets RESULT_OK so the calling screen knows to refresh.
 */
package com.brivolia.adriaweather;

import android.app.Activity;
import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

/**
 * General settings (more like list of settings items) activity.
 */
public class SettingsActivity extends ListActivity implements WeatherLocationListener {

	/**
	 * These request codes tell onActivityResult which child screen returned. Only the locations
	 * code reloads the list, because the units screen saves each choice itself.
	 */
	private static final int REQUEST_CODE_LOCATIONS = 1;
	private static final int REQUEST_CODE_UNITS = 2;

	/**
	 * This list is handed to the list adapter and is the one stored in onPause. onActivityResult
	 * replaces it with a freshly read list.
	 */
	private ArrayList<Object> customLocations;
	private CheckBox cboxGeolocation;
	private TextView textGeolocationName;
	private TextView textGeolocationClosest;
	private TextView textGeolocLoading;
	private ProgressBar progressGeoloc;

	private WeatherLocationManager wlm;
	/**
	 * Only the drag callback sets this flag, and nothing clears it. After one drag, every later
	 * pause stores the list.
	 */
	private boolean locationsDataUpdate = false;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.settings);

		textGeolocationName = (TextView) findViewById(R.id.settings_geolocation_name);
		textGeolocationClosest = (TextView) findViewById(R.id.settings_geolocation_closest);
		progressGeoloc = (ProgressBar) findViewById(R.id.settings_geoloc_progressbar);
		textGeolocLoading = (TextView) findViewById(R.id.settings_geoloc_progress_text);

		TextView textGeolocations = (TextView) findViewById(R.id.settings_geo_locations);
		TextView textSelLocations = (TextView) findViewById(R.id.settings_sel_locations);
		TextView textUnitSetup = (TextView) findViewById(R.id.settings_unit_setup_label);

		textGeolocationName.setTypeface(CustomFont.light);
		textGeolocationClosest.setTypeface(CustomFont.light);
		textGeolocLoading.setTypeface(CustomFont.light);
		textGeolocations.setTypeface(CustomFont.bold);
		textSelLocations.setTypeface(CustomFont.bold);
		textUnitSetup.setTypeface(CustomFont.bold);

		// get previously saved custom locations
		customLocations = SettingsLocationData.getCustomLocations(getApplicationContext());

		// geolocation manager
		wlm = new WeatherLocationManager(this);

		// if geolocation enabled check if geolocation is not also in custom locations and remove it from it
		SettingLocation geolocation = SettingsLocationData.getGeolocation(getApplicationContext());
		// The geolocation is shown in its own checkbox row, so a custom entry with the same id is
		// taken out of the list shown here.
		if (geolocation != null) {
			for (int i = 0; i < customLocations.size(); i++) {
				// cast each location to its model
				SettingLocation settLocation = (SettingLocation) customLocations.get(i);
				if (settLocation.id.equals(geolocation.id)) {
					customLocations.remove(settLocation);
				}
			}
		}

		// geolocation checkbox
		cboxGeolocation = (CheckBox) findViewById(R.id.checkbox_settings_geolocation);
		if (geolocation == null) {
			// geolocation is disabled
			cboxGeolocation.setChecked(false);
		} else {
			// geolocation is enabled set localized geolocation name
			cboxGeolocation.setChecked(true);
			textGeolocationName.setText(geolocation.name);
			textGeolocationName.setVisibility(TextView.VISIBLE);
			textGeolocationClosest.setVisibility(TextView.VISIBLE);
		}

		// geolocation checkbox click listener
		cboxGeolocation.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				// If GPS is off, setChecked(false) runs this listener again with false. That call
				// runs the disabling branch and stores enabled=false, so the return skips the rest
				// of this call.
				if (isChecked) {
					// enabling geolocation
					if (!wlm.isGpsEnabled()) {
						Toast.makeText(getApplicationContext(), R.string.gpsDisabled, Toast.LENGTH_SHORT).show();
						cboxGeolocation.setChecked(false);
						return;
					}
					// hide geolocation name, closest location info, show progress bar
					wlm.requestGpsLocation(true);
					textGeolocationName.setVisibility(TextView.GONE);
					textGeolocationClosest.setVisibility(TextView.GONE);
					progressGeoloc.setVisibility(ProgressBar.VISIBLE);
					textGeolocLoading.setVisibility(TextView.VISIBLE);
					// The progress views stay visible until onWeatherLocationAvailable or
					// onWeatherLocationNotFound hides them.
					textGeolocLoading.setText(R.string.locating);
				} else {
					// disabling geolocation
					SettingsLocationData.storeGeolocation(getApplicationContext(), null);
					wlm.stopRequestGpsLocation();
					textGeolocationName.setText("");
					// The name rows become INVISIBLE and keep their layout space, while the
					// progress views become GONE and give theirs up.
					textGeolocationName.setVisibility(TextView.INVISIBLE);
					textGeolocationClosest.setVisibility(TextView.INVISIBLE);
					progressGeoloc.setVisibility(ProgressBar.GONE);
					textGeolocLoading.setVisibility(TextView.GONE);
				}
				// This runs for both branches, so the stored flag follows the checkbox, but only
				// when enabling found GPS on.
				SettingsLocationData.storeGeolocationEnabled(getApplicationContext(), isChecked);
				// report the change to the calling activity
				setResult(Activity.RESULT_OK);
			}
		});

		// configure adapter for locations list
		setListAdapter(new DragNDropAdapter(this, R.layout.settings_location_row_dragndrop, R.id.settings_location_name, customLocations));

		// drag and drop listViews links
		ListView listView = getListView();

		// The drop, remove and drag listeners are attached only when the layout supplies a
		// DragNDropListView, so a plain ListView shows the list without reordering.
		if (listView instanceof DragNDropListView) {
			((DragNDropListView) listView).setDropListener(mDropListener);
			((DragNDropListView) listView).setRemoveListener(mRemoveListener);
			((DragNDropListView) listView).setDragListener(mDragListener);
		}

		// location add button, launches new activity for choosing location
		ImageButton btnAddLocation = (ImageButton) findViewById(R.id.settings_location_add);
		// The picker's result is handled in onActivityResult under REQUEST_CODE_LOCATIONS.
		btnAddLocation.setOnTouchListener(new MenuTouchListener() {
			@Override
			public void onActionUp(View v)
			{
				showLocationSettings();
			}
		});

		// unit setup button
		RelativeLayout unitSetup = (RelativeLayout) findViewById(R.id.settings_unit_setup);
		unitSetup.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent me)
			{
				boolean b = true;
				if (me.getAction() == MotionEvent.ACTION_DOWN) {
					// consume touch down so that touch up is received
				} else if (me.getAction() == MotionEvent.ACTION_UP) {
					showUnitSettings();
				} else {
					// ACTION_DOWN and ACTION_UP are consumed. Moves, cancels and other actions
					// return false and are left to other handlers.
					b = false;
				}
				return b;
			}
		});
	}

	/**
	 * Launches new activity for choosing locations
	 */
	private void showLocationSettings()
	{
		Intent intent = new Intent(this, SettingsLocationsActivity.class);
		// SettingsLocationsActivity stores its selection in its own onPause, so this screen only
		// has to re-read storage when it returns.
		startActivityForResult(intent, REQUEST_CODE_LOCATIONS);
	}

	/**
	 * Launches new activity for choosing units
	 */
	private void showUnitSettings()
	{
		Intent intent = new Intent(this, SettingsUnitsActivity.class);
		// SettingsUnitsActivity stores each unit as it is clicked, so nothing is reloaded when it
		// returns.
		startActivityForResult(intent, REQUEST_CODE_UNITS);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		// if back from location list activity
		if (requestCode == REQUEST_CODE_LOCATIONS) {
			// report the change to the calling activity
			setResult(Activity.RESULT_OK);
			// reload list
			DragNDropAdapter listAdapter = (DragNDropAdapter) getListAdapter();
			// The list is re-read because the picker wrote straight to storage. Replacing the
			// field makes onPause store this new list and not the old one.
			customLocations = SettingsLocationData.getCustomLocations(getApplicationContext());
			listAdapter.setContent(customLocations);
			listAdapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void onPause()
	{
		// store modified locations
		if (locationsDataUpdate) {
			// The list is written only after a drag. A removal on its own only sets the result.
			SettingsLocationData.storeLocations(getApplicationContext(), customLocations);
		}
		// RESULT_OK is set on every pause, so the caller refreshes whether or not anything
		// changed.
		setResult(Activity.RESULT_OK);
		// stop GPS updates
		wlm.stopRequestGpsLocation();
		super.onPause();
	}

	@Override
	protected void onDestroy()
	{
		// stop GPS updates
		wlm.stopRequestGpsLocation();
		// GPS updates are stopped here as well as in onPause, before the activity is torn down.
		super.onDestroy();
	}

	@Override
	public void onWeatherLocationAvailable()
	{
		// closest location successfully detected
		SettingLocation geolocation = wlm.getClosestLocation(DataProvider.getInstance());
		// If no closest location is found, the progress views stay visible and the checkbox stays
		// ticked.
		if (geolocation != null) {
			progressGeoloc.setVisibility(ProgressBar.GONE);
			textGeolocLoading.setVisibility(TextView.GONE);
			textGeolocationName.setText(geolocation.name);
			textGeolocationName.setVisibility(TextView.VISIBLE);
			textGeolocationClosest.setVisibility(TextView.VISIBLE);
		}
	}

	/**
	 * Unchecking the box here runs the checkbox listener's disabling branch. That branch clears
	 * the stored geolocation, stops GPS updates and stores enabled=false before the toast appears.
	 */
	@Override
	public void onWeatherLocationNotFound()
	{
		// closest location not found, fall back to widget state before clicking on it
		cboxGeolocation.setChecked(false);
		progressGeoloc.setVisibility(ProgressBar.GONE);
		textGeolocLoading.setVisibility(TextView.GONE);
		Toast.makeText(getApplicationContext(), R.string.locationNotFound, Toast.LENGTH_LONG).show();
	}

	/**
	 * Reordering is delegated to the adapter, and invalidateViews redraws the visible rows.
	 * Storing the new order depends on locationsDataUpdate, which the drag callback sets.
	 */
	private DropListener mDropListener = new DropListener() {
		public void onDrop(int from, int to)
		{
			ListAdapter adapter = getListAdapter();
			if (adapter instanceof DragNDropAdapter) {
				((DragNDropAdapter) adapter).onDrop(from, to);
				getListView().invalidateViews();
			}
		}
	};

	/**
	 * The adapter deletes the row at the given position, and the views are redrawn to match.
	 */
	private RemoveListener mRemoveListener = new RemoveListener() {
		public void onRemove(int which)
		{
			ListAdapter adapter = getListAdapter();
			if (adapter instanceof DragNDropAdapter) {
				((DragNDropAdapter) adapter).onRemove(which);
				getListView().invalidateViews();
			}
			// report the change to the calling activity
			setResult(Activity.RESULT_OK);
		}
	};

	private DragListener mDragListener = new DragListener() {

		public void onDrag(int x, int y, ListView listView)
		{
			// This runs on each drag movement and marks both the result and the list as changed.
			// The outer class is named because this is an anonymous class.
			SettingsActivity.this.setResult(Activity.RESULT_OK);
			locationsDataUpdate = true;
		}

		public void onStartDrag(View itemView)
		{
			// do nothing
		}

		public void onStopDrag(View itemView)
		{
			// do nothing
		}
	};
}
