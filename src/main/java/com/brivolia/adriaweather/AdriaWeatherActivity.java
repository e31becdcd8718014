/*
 * Runs the main weather screen, which shows one swipeable page per configured location with a
 * circle indicator under the pager. onCreate restores the saved forecast day and wallpaper choice
 * from the default shared preferences. It then starts a background download through DataProvider
 * and, if geolocation is enabled, a GPS request. The pager is built by initLocationViews, called
 * after the download or from the location callbacks, using the location list from
 * SettingsLocationData and the shared forecastIndex. On-screen buttons and menu items lead to the
 * same actions: refresh, settings, share, hiding the pager, and choosing a wallpaper, which is
 * kept as a JPEG file on external storage.
 */
package com.brivolia.adriaweather;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * Receives location results through WeatherLocationListener; both callbacks end in a pager
 * rebuild.
 */
public class AdriaWeatherActivity extends Activity implements WeatherLocationListener {

	/**
	 * The three request codes tell apart the results that arrive in onActivityResult.
	 */
	private final static int REQUEST_CODE_SETTINGS = 1;
	private final static int REQUEST_CODE_GALLERY = 2;
	private final static int REQUEST_CODE_CAMERA = 3;
	/**
	 * One fixed file in the external storage root serves as the output target for the picker or
	 * camera and as the source the wallpaper is decoded from.
	 */
	private final static String TEMP_WALLPAPER_FILE = "adriaweather_wallpaper.jpg"; 
	/**
	 * True once a custom wallpaper has been applied; onCreate reads it to decide which wallpaper
	 * to show.
	 */
	private final static String SETTING_CUSTOM_WALLPAPER = "customWallpaper";
	/**
	 * Holds DataProvider.TODAY or DataProvider.TOMORROW and survives restarts.
	 */
	private final static String SETTING_FORECAST_INDEX = "forecastIndex";

	private LocationPagerAdapter locationAdapter = null;
	private ViewPager locationPager;
	private CirclePagerIndicator locationIndicator;
	/**
	 * Read by the adapter's getCount, and reset from the settings before each pager build so the
	 * page count matches the location list.
	 */
	private static int locationsNumber;
	/**
	 * Progress dialog created when a download starts; it is dismissed after a view build or a
	 * failed download.
	 */
	private ProgressDialog dialog;	
	/**
	 * Assigned on the background thread, then read in onPostExecute.
	 */
	private DataProvider provider;		
	/**
	 * Day shown on every page; new and rebuilt pages read it, and the forecast buttons change it.
	 */
	private int forecastIndex;
	/**
	 * Same object as this, kept so anonymous classes can pass the activity as a Context.
	 */
	private final Context cxt = this;
	private SharedPreferences settings;
	/**
	 * Created lazily by getWeatherLocationManager; access it only through that method so the
	 * instance is never null.
	 */
	WeatherLocationManager wlManager;
	private LayoutInflater inflater;
	private Typeface fontBold, fontLight;

	Resources res;	
	/**
	 * Re-read from settings on each initGeolocation call, and checked before every GPS stop.
	 */
	boolean geolocationEnabled = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);				
		setContentView(R.layout.main);

		res = this.getResources();		
		settings = PreferenceManager.getDefaultSharedPreferences(this);
		inflater = LayoutInflater.from(this);
		CustomFont.loadFonts(this.getApplicationContext());
		fontBold = CustomFont.bold;	
		fontLight = CustomFont.light;
		// With no saved value the screen starts on today's forecast.
		forecastIndex = settings.getInt(SETTING_FORECAST_INDEX, DataProvider.TODAY);
		
		if (settings.getBoolean(SETTING_CUSTOM_WALLPAPER, false)){
			setSelectedWallpaper();
		} else {
			setDefaultWallpaper();
		}		
		
		// The download and the GPS request run side by side, and either one may finish first;
		// views are built only once data (and, with geolocation on, a location result) is present.
		initDataFetch();
		initGeolocation(false);
		
		ImageButton btnVis = (ImageButton) findViewById(R.id.button_visibility);
		ImageButton btnCam = (ImageButton) findViewById(R.id.button_camera);
		ImageButton btnShare = (ImageButton) findViewById(R.id.button_share);
		ImageButton btnSett = (ImageButton) findViewById(R.id.button_settings);
		ImageButton btnRef = (ImageButton) findViewById(R.id.button_refresh);
		
		// Each on-screen button runs the same action as its matching menu entry.
		btnVis.setOnTouchListener(new MenuTouchListener() {
			public void onActionUp(View v){
				toggleVisibility();
			}
		});
		
		btnCam.setOnTouchListener(new MenuTouchListener() {
			public void onActionUp(View v){
				showCamera();
			}
		});
		
		btnShare.setOnTouchListener(new MenuTouchListener() {
			public void onActionUp(View v){
				showShare();
			}
		});
		
		btnSett.setOnTouchListener(new MenuTouchListener() {
			public void onActionUp(View v){
				showSettings();
			}
		});
		
		// Refresh forces a new GPS request and then starts a fresh download with its own progress
		// dialog.
		btnRef.setOnTouchListener(new MenuTouchListener() {
			public void onActionUp(View v){
				initGeolocation(true);
				initDataFetch();
			}
		});		
	}
	
	@Override
	protected void onDestroy(){
		// Stops GPS only if the last check found geolocation enabled, so a manager is not created
		// just to be stopped.
		if (geolocationEnabled){
			getWeatherLocationManager().stopRequestGpsLocation();
		}
		
		super.onDestroy();
	}
	
	@Override
	protected void onPause(){
		// GPS requests stop while the screen is paused; here they start again only from onCreate
		// or a refresh.
		if (geolocationEnabled){
			getWeatherLocationManager().stopRequestGpsLocation();
		}
		super.onPause();
	}
	
	/**
	 * Returns one shared instance, so stop calls reach the same manager that started the request.
	 */
	protected WeatherLocationManager getWeatherLocationManager(){
		if (wlManager == null){
			wlManager = new WeatherLocationManager(cxt);
		}
		
		return wlManager;
	}
	
 	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		// Small screens get a separate menu resource; all item ids are handled the same way below.
		if (isSmallScreenLayout()){
			inflater.inflate(R.menu.small, menu);
		} else {
			inflater.inflate(R.menu.def, menu);
		}
		
        return true;
    }
 	
 	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns true for every item, including ids not listed here.
        if(item.getItemId() == R.id.menu_settings){
        	showSettings();
        } else if (item.getItemId() == R.id.menu_info){
        	showInfo();
        } else if (item.getItemId() == R.id.menu_vis){
        	toggleVisibility();
        } else if (item.getItemId() == R.id.menu_camera){
        	showCamera();
        } else if (item.getItemId() == R.id.menu_refresh){
        	initGeolocation(true);
        	initDataFetch();
        } else if (item.getItemId() == R.id.menu_share){
        	showShare();
        }
        		
        return true;
	}
 	
 	private boolean isSmallScreenLayout(){
 		// Keeps only the size bits of screenLayout and compares them with the small size class.
 		return (getResources().getConfiguration().screenLayout & 
                Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_SMALL;
 	}
 	
 	private boolean isNetworkAvailable() {
		ConnectivityManager connectivityManager = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE); 
		NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
		// Checks only that an active network exists; its connection state is not read.
		return activeNetworkInfo != null;
    }
	
	private void initDataFetch(){
		if (isNetworkAvailable()){			
			// The string argument has no effect, because doInBackground ignores its params.
			new DownloadFilesTask().execute("");
		} else {					
			// Without a network no task starts, so no dialog is shown and no views are built on
			// this path.
			Toast.makeText(getApplicationContext(), R.string.internetDisabled, Toast.LENGTH_SHORT).show();					
		}
	}
	
	/**
	 * Request GPS location updates if geolocation is enabled in settings
	 * @param force - passed on to the location manager's GPS request.
	 */
	private void initGeolocation(boolean force){		
		// The setting is read on every call, so a change made in settings takes effect at the next
		// refresh.
		geolocationEnabled = SettingsLocationData.isGeolocationEnabled(this.getApplicationContext(), false);
		if (geolocationEnabled){
			getWeatherLocationManager().requestGpsLocation(force);
		}
	}	
	
	private void toggleVisibility(){
		LinearLayout locationWrap = (LinearLayout) findViewById(R.id.location_wrap);
		if (locationWrap.getVisibility() == View.VISIBLE){
			// INVISIBLE, not GONE, keeps the layout's space, so the wallpaper under it does not
			// shift.
			locationWrap.setVisibility(View.INVISIBLE);
		} else {
			locationWrap.setVisibility(View.VISIBLE);
		}
	}
	
	private void showSettings(){
		Intent intent = new Intent(this, SettingsActivity.class);		
		// When settings returns with RESULT_OK, onActivityResult reloads the locations and
		// rebuilds the pager.
		startActivityForResult(intent, REQUEST_CODE_SETTINGS);
	}	
	
	private void showInfo(){
		Intent intent = new Intent(this, InfoActivity.class);		
		startActivity(intent);		
	}	
	
	private void showShare(){						
		Intent intent = new Intent(android.content.Intent.ACTION_SEND); 
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, this.getResources().getString(R.string.shareListTitle));
		intent.putExtra(Intent.EXTRA_TEXT, this.getResources().getString(R.string.shareText));
		// The chooser title reuses the subject string.
		startActivity(Intent.createChooser(intent, this.getResources().getString(R.string.shareListTitle)));
	}
	
	private void showCamera(){
		// Index 0 is the gallery and index 1 the default background; onClick receives the index of
		// the tapped entry.
		final CharSequence[] items = { res.getString(R.string.gallery), res.getString(R.string.defaultBg) };

		AlertDialog.Builder builder = new AlertDialog.Builder(cxt);
		builder.setTitle(R.string.wallpaperListTitle);
		builder.setItems(items, new DialogInterface.OnClickListener() {		    	    
		    public void onClick(DialogInterface dialog, int item) {
		        if (item == 99){
		        	Uri uriWallpaper = getWallpaperUri();
		        	if (uriWallpaper != null){		    	        
		    	        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		    	        intent.putExtra(MediaStore.EXTRA_OUTPUT, uriWallpaper);
		    	        
		    	        try {
							startActivityForResult(intent, REQUEST_CODE_CAMERA);
						} catch (ActivityNotFoundException e) {							
							e.printStackTrace();
						}
		        	}
		        } else if (item == 0){
		        	// Gallery pick: the extras ask for a 3:4 crop saved as JPEG into the wallpaper
		        	// file, and on success only that file is reloaded. With storage unmounted the
		        	// URI is null, a toast has already appeared, and nothing is launched.
		        	Uri uriWallpaper = getWallpaperUri();
		        	if (uriWallpaper != null){
		        		Intent intent = new Intent();
		        		intent.setAction(Intent.ACTION_GET_CONTENT);
		        		intent.setType("image/*");
		        		intent.putExtra("crop", "true");
		        		intent.putExtra("aspectX", 3);
		        		intent.putExtra("aspectY", 4);
		        		intent.putExtra(MediaStore.EXTRA_OUTPUT, uriWallpaper);
		        		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		        		startActivityForResult(intent, REQUEST_CODE_GALLERY);
		        	}
		        } else{
		        	// Index 1 brings back the bundled wallpaper and clears the custom flag.
		        	setDefaultWallpaper();
		        }
		    }
		});
		
		AlertDialog alert = builder.create();
		alert.show();		
	}	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		super.onActivityResult(requestCode, resultCode, data);
		
		// Results other than RESULT_OK are ignored for all three request codes.
		if (resultCode == RESULT_OK){
			if (requestCode == REQUEST_CODE_SETTINGS){				
				// Reloads the location list returned from settings before the pager is rebuilt.
				ArrayList<Object> settLocations = SettingsLocationData.getLocations(this.getApplicationContext());				
				locationsNumber =  settLocations.size();
				LocationViewGenerator.setSettingLocations(settLocations);
				initLocationViews();
			} else if (requestCode == REQUEST_CODE_CAMERA){								
				// The camera app writes the photo into the wallpaper file. It is scaled to exactly
				// 480x800, which stretches it if its aspect ratio differs, then overwritten in
				// place as JPEG at quality 90 and shown.
				Bitmap scaledImage = Bitmap.createScaledBitmap(BitmapFactory.decodeFile(getWallpaperPath()), 480, 800, true);
				try {
					OutputStream fOut = new FileOutputStream(getWallpaperPath());
					scaledImage.compress(Bitmap.CompressFormat.JPEG, 90, fOut);
					fOut.flush();
					fOut.close();
					setSelectedWallpaper();
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}													
			} else if (requestCode == REQUEST_CODE_GALLERY){
				// The picker has already written the cropped image into the wallpaper file, so it
				// only needs to be displayed.
				setSelectedWallpaper();
			}
		}
	}
	
	@Override
	public void onWeatherLocationAvailable() {				
		// Chooses the location nearest the GPS fix from the shared provider's data, then builds
		// the pages.
		getWeatherLocationManager().getClosestLocation(DataProvider.getInstance());
		initLocationViews();
	}
	
	@Override
	public void onWeatherLocationNotFound() {
		// Without a location the pages are still built, so the screen does not stay empty.
		initLocationViews();
	}
	
	private void initLocationViews(){
		// The settings are re-read on every build, so the pager always reflects the current
		// location list.
		ArrayList<Object> settLocations = SettingsLocationData.getLocations(this.getApplicationContext());
		locationsNumber =  settLocations.size();		
		LocationViewGenerator.setSettingLocations(settLocations);
				
		// The first build reuses the pager and indicator from the layout; later builds replace
		// them.
		if (locationAdapter == null){
			locationPager = (ViewPager) findViewById(R.id.location_pager);		
			locationIndicator = (CirclePagerIndicator) findViewById(R.id.location_indicator);
						
			locationAdapter = new LocationPagerAdapter();
			
			locationPager.setAdapter(locationAdapter);				
			locationPager.setVisibility(View.VISIBLE);			
			
			locationIndicator.setViewPager(locationPager);		
			locationIndicator.setVisibility(View.VISIBLE);
		} else {
			// Pager and locationAdapter are removed and initialized again.
			ViewGroup parent = (ViewGroup) locationPager.getParent();
			// Every child of the parent is removed, so that parent must hold only the pager and
			// the indicator, or its other children would disappear too.
			parent.removeAllViews();
			
			//reuse the height of the initial location pager
			int pagerHeight = locationPager.getHeight();
						
			locationAdapter = new LocationPagerAdapter();
			locationPager = new ViewPager(this.getApplicationContext());			
			// The layout ids are reused so findViewById still finds the replacement views.
			locationPager.setId(R.id.location_pager);				
			locationPager.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, pagerHeight));
			
			locationPager.setAdapter(locationAdapter);				
			locationPager.setVisibility(View.VISIBLE);			
			
			parent.addView(locationPager);
			
			locationIndicator = new CirclePagerIndicator(this.getApplicationContext());
			locationIndicator.setId(R.id.location_indicator);
			locationIndicator.setPadding(0, 0, 0, 0);			
			locationIndicator.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			
			locationIndicator.setViewPager(locationPager);
			locationIndicator.setVisibility(View.VISIBLE);
			
			// The indicator is added after the pager, keeping the order used in the layout.
			parent.addView(locationIndicator);
		}
		
		// With zero locations the pager has no pages, so the indicator is hidden.
		if (locationsNumber == 0){
			locationIndicator.setVisibility(View.INVISIBLE);
		}

		// Dismisses the download dialog no matter which path reached the view build first.
		if (dialog != null && dialog.isShowing()){
			dialog.dismiss();
		}
	}
		
	private void setSelectedWallpaper(){
		Uri uriWallpaper = getWallpaperUri();
		if (uriWallpaper != null){
			ImageView wallpaper = (ImageView) findViewById(R.id.wallpaper);
			// Decodes the file given by the URI's path; if storage is unmounted, nothing changes
			// and the flag stays as it was.
			Bitmap bitmap = BitmapFactory.decodeFile(uriWallpaper.getPath());
			wallpaper.setImageBitmap(bitmap);
			wallpaper.invalidate();		
	        
	        SharedPreferences.Editor editor = settings.edit();
	        editor.putBoolean(SETTING_CUSTOM_WALLPAPER, true);
	        editor.commit();
		}
	}
	
	private void setDefaultWallpaper(){
		ImageView wallpaper = (ImageView) findViewById(R.id.wallpaper);
		// Shows the bundled drawable and saves false, so the next launch shows it too.
		wallpaper.setImageDrawable(res.getDrawable(R.drawable.wallpaper));
    
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean(SETTING_CUSTOM_WALLPAPER, false);
		editor.commit();
	}
	
	/**
	 * Returns null exactly when getWallpaperFile does, that is, when external storage is not
	 * mounted.
	 */
	private Uri getWallpaperUri(){
		File wallpaperFile =  getWallpaperFile();
		if (wallpaperFile != null){
			return Uri.fromFile(wallpaperFile);
		} else {
			return null;
		}
	}
	
	private File getWallpaperFile(){
		File wallpaperFile = null;
		if (isSDCARDMounted()){
			wallpaperFile = new File(Environment.getExternalStorageDirectory(), TEMP_WALLPAPER_FILE);
			try {
				// Makes sure the file exists before it is handed out as an output target; an
				// IOException is ignored and the file is still returned.
				wallpaperFile.createNewFile();
			} catch (IOException e) {
				//Do nothing
			}	
		} else {
			// An unmounted card gives a toast and a null result, which every caller checks for.
			Toast.makeText(this.getApplicationContext(), R.string.storageUnavailable, Toast.LENGTH_LONG).show();
		}		
		
		return wallpaperFile;
	}
	
	private boolean isSDCARDMounted(){	
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}
	
	private String getWallpaperPath(){	
		// The same location as getWallpaperFile, built as a string path for decodeFile and
		// FileOutputStream.
		return Environment.getExternalStorageDirectory() + "/" + TEMP_WALLPAPER_FILE;
	}
		
	/**
	 * Download flow: a cancelable progress dialog, a fetch on a background thread, then a view
	 * build or an error toast on the UI thread.
	 */
	private class DownloadFilesTask extends AsyncTask<String, Void, String> {
		protected void onPreExecute(){
			dialog = ProgressDialog.show(cxt, "",     
					getResources().getString(R.string.loadingWait), true);
			
			dialog.setCancelable(true);			
			final DownloadFilesTask task = this;
			// Cancelling the dialog cancels the task, so AsyncTask never calls onPostExecute and
			// no views are built; GPS is stopped as well.
			dialog.setOnCancelListener(new OnCancelListener() {
		        public void onCancel(DialogInterface dialog) {
		            task.cancel(true);
		            // Stop GPS Location listener
		            if (geolocationEnabled){
		            	getWeatherLocationManager().stopRequestGpsLocation();
		            }
		        }
		    });
		}
		
		protected String doInBackground(String... params) {
			// Runs off the UI thread; the result is left in provider.data for onPostExecute to
			// check.
			provider = DataProvider.getInstance();			
			provider.fetch();
			return null;
		}
		
		protected void onPostExecute(String result) {
			boolean initViews = false;
			
			// A failed download leaves no forecast: as after a cancel, GPS is stopped and no view
			// build follows.
			if (provider.data == null) {
				dialog.dismiss();
				if (geolocationEnabled){
					getWeatherLocationManager().stopRequestGpsLocation();
				}
				Toast.makeText(getApplicationContext(), R.string.internetDisabled, Toast.LENGTH_SHORT).show();
				return;
			}
			
			// With geolocation on, the pages are built here only if a location is already known;
			// otherwise a later onWeatherLocationAvailable or onWeatherLocationNotFound call
			// builds them.
			if (geolocationEnabled){
				if (getWeatherLocationManager().isLocationAvailable()){
					getWeatherLocationManager().getClosestLocation(provider);
					initViews = true;
				}
			} else {
				initViews = true;
			}
			
			if (initViews){
				initLocationViews();
			}
		}  		
	}
	
	/**
	 * Handles one Today/Tomorrow button on a page; the sibling is the other button on that page.
	 */
	private class ForecastClickListener implements View.OnClickListener {
		private int fcastIndex;
		private int position;
		private Button siblingButton;
		private LocationView locationView;

		public ForecastClickListener(LocationView lw, int ind, int pos, Button sb) {
			locationView = lw;
			fcastIndex = ind;
			position = pos;
			siblingButton = sb;
		}

		@Override
		public void onClick(View v) {
			// Saving the index keeps the chosen day across restarts.
			SharedPreferences.Editor editor = settings.edit();
			editor.putInt(SETTING_FORECAST_INDEX, fcastIndex);
			editor.commit();

			// Updating the shared field makes every page created or rebuilt from now on show the
			// same day.
			forecastIndex = fcastIndex;						
						
			// The clicked button is disabled and its sibling enabled, matching what
			// initButtonsState sets on new pages.
			v.setEnabled(false);
			siblingButton.setEnabled(true);
			
			// Passes the pager and adapter the view needs to run its rotation, which goes from 0
			// to 80 degrees.
			locationView.prepareForRotation(locationPager, locationAdapter);
			locationView.applyRotation(0f, 80f, locationPager, locationAdapter);
		}
	}		

	public class LocationPagerAdapter extends PagerAdapter {		 
	    @Override
	    public int getCount() {
	        // Reads the static count, which is refreshed before each adapter is created.
	        return locationsNumber;
	    }

	    @Override
	    public Object instantiateItem(View collection, int position) {
	    	// The view added to the pager is also returned as the page key, which isViewFromObject
	    	// matches by identity.
	    	LocationView locationView = createView(position);	    	
	    	((ViewPager) collection).addView(locationView);		     		   
		    return locationView;
	    }
	    
	    public LocationView createView(int position){
	    	LocationView locationView = LocationViewGenerator.generate(cxt, 
	    			inflater, fontBold, fontLight, position, forecastIndex);
	    			    	
		    Button btnToday = (Button) locationView.findViewById(R.id.button_today);
			Button btnTomorrow = (Button) locationView.findViewById(R.id.button_tomorrow);
			
			// Each listener gets the other button as its sibling, so a click moves the disabled
			// state from one button to the other.
			btnToday.setOnClickListener(new ForecastClickListener(locationView, DataProvider.TODAY, position, btnTomorrow));
			btnTomorrow.setOnClickListener(new ForecastClickListener(locationView, DataProvider.TOMORROW, position, btnToday));		 
	    
			btnToday.setTypeface(fontBold);
			btnTomorrow.setTypeface(fontBold);
			
			initButtonsState(btnToday, btnTomorrow);
					 
		    return locationView;
	    }
	    
	    private void initButtonsState(Button btnToday, Button btnTomorrow){
	    	// The button for the forecast already shown is disabled; any index other than TOMORROW is
	    	// treated as today.
	    	if (forecastIndex == DataProvider.TOMORROW){
				btnToday.setEnabled(true);
				btnTomorrow.setEnabled(false);
			} else {
				btnTomorrow.setEnabled(true);
				btnToday.setEnabled(false);
			}
	    }
	    
	    public void rebuildView(View locationView, int position){
	    	// Refills an existing page in place with the current forecastIndex instead of creating
	    	// a new view.
	    	LocationViewGenerator.populate(locationView, cxt, 
	    			inflater, fontBold, fontLight, locationView.getId(), forecastIndex);// getId is used to identify view	   
	    			    	
		    Button btnToday = (Button) locationView.findViewById(R.id.button_today);
			Button btnTomorrow = (Button) locationView.findViewById(R.id.button_tomorrow);
			
			initButtonsState(btnToday, btnTomorrow);						 		    	
	    }

	    @Override
	    public void destroyItem(View collection, int position, Object view) {
	        ((ViewPager) collection).removeView((View) view);
	    }

	    @Override
	    public boolean isViewFromObject(View view, Object object) {
	        return view == ((View) object);
	    }


	    @Override
	    public void finishUpdate(View container) {}

	    @Override
	    public void restoreState(Parcelable state, ClassLoader loader) {}

	    @Override
	    public Parcelable saveState() {
	        // No pager state is saved, and restoreState ignores any, so a rebuilt pager starts on
	        // its first page.
	        return null;
	    }

	    @Override
	    public void startUpdate(View container) {}	    
	    
	}
}
