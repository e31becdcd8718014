/*
 * Fills an inflated location card with one forecast's weather, wind and sea data. A static list,
 * which setSettingLocations must supply before populate runs, maps the card position to a location
 * id. DataProvider returns the forecast JSON for that id and forecast index. Codes from that JSON
 * are turned into string and drawable resource names, which are looked up by reflection on the
 * generated R classes. generate inflates the card layout and then delegates to populate.
 */
package com.brivolia.adriaweather;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class LocationViewGenerator {
	/**
	 * Shared by every card; populate indexes it by view position and casts each element to
	 * SettingLocation.
	 */
	private static ArrayList<Object> settingLocations;

	/**
	 * Reads a static int field by name through reflection, so getResourceId(R.drawable.class,
	 * "iw08") returns that drawable's id; a missing field is logged and yields 0.
	 */
	public static int getResourceId(Class res, String fieldName) {
		int id = 0;

		try {
			id = res.getField(fieldName).getInt(null);
		} catch (Exception e) {
			Log.e("aw", "Failure to get id.", e);
		}

		return id;
	}

	public static void setSettingLocations( ArrayList<Object> locations ) {
		settingLocations = locations;
	}

	public static void populate( View locationView, Context context, LayoutInflater inflater, Typeface fontBold, Typeface fontLight,  int position, int forecastIndex ) {
		DataProvider provider = DataProvider.getInstance();

		// The list position also serves as the view id.
		locationView.setId(position);
		
		TextView locationName = (TextView) locationView.findViewById(R.id.location_name);
		TextView weatherDesc = (TextView) locationView.findViewById(R.id.location_weather_desc);
		ImageView weatherIcon = (ImageView) locationView.findViewById(R.id.location_weather_icon);

		TextView airTemp = (TextView) locationView.findViewById(R.id.location_air_temp);
		TextView airSpeed = (TextView) locationView.findViewById(R.id.location_air_speed);
		TextView airDesc = (TextView) locationView.findViewById(R.id.location_air_desc);
		TextView airUnit = (TextView) locationView.findViewById(R.id.location_air_unit);
		ImageView airDirIcon = (ImageView) locationView.findViewById(R.id.location_air_icon);


		TextView seaTemp = (TextView) locationView.findViewById(R.id.location_sea_temp);
		TextView seaDesc = (TextView) locationView.findViewById(R.id.location_sea_desc);
		ImageView seaIcon = (ImageView) locationView.findViewById(R.id.location_sea_icon);

		locationName.setTypeface(fontBold);
		weatherDesc.setTypeface(fontLight);
		airTemp.setTypeface(fontBold);
		airSpeed.setTypeface(fontBold);
		airDesc.setTypeface(fontLight);
		airUnit.setTypeface(fontLight);
		seaTemp.setTypeface(fontBold);
		seaDesc.setTypeface(fontLight);
		
		Resources res = context.getResources();

		try {
			SettingLocation settLocation = (SettingLocation) settingLocations.get( position );

			JSONObject location = provider.fetchById(forecastIndex, settLocation.id);

			if( location != null ) {
				locationName.setText( location.getString( "ImeGrada" ));

				int wid;
				String weatherId;
				
				wid = Integer.parseInt( location.getString("imgVrijeme"));
				// weatherId starts as the raw JSON string, so codes outside every range below (for
				// example 5, 8, 16, 20, 28, 30 or 31) keep it unchanged; 12 becomes "08" and 40
				// becomes "31".
				weatherId = location.getString("imgVrijeme");

				// Map weather codes onto the codes that have icons
				if( wid > 2 && wid < 5 ) {
					weatherId = "02";
				} else if( wid == 7 ) {
					weatherId = "06";
				} else if( wid > 8 && wid < 16 ) {
					weatherId = "08";
				} else if( wid > 16 && wid < 20 ) {
					weatherId = "16";
				} else if( wid > 20 && wid < 28 ) {
					weatherId = "20";
				} else if( wid > 28 && wid < 30 ) {
					weatherId = "28";
				} else if( wid > 31 ) {
					weatherId = "31";
				}
				
				// A missing string name yields id 0, which makes getString throw a
				// Resources.NotFoundException; caught below, it leaves the rest of the page without data.
				weatherDesc.setText( res.getString( getResourceId( R.string.class, "dw" + weatherId )));

				// The icon is optional: with no matching drawable, the view keeps whatever image
				// it already had.
				int weatherDrawId = getResourceId( R.drawable.class, "iw" + weatherId );

				if( weatherDrawId != 0 ) {
					weatherIcon.setImageDrawable( res.getDrawable( weatherDrawId ));
				}

				String airId = location.getString("jacinaVjetra");

				// SettingsUnitData converts the maximum temperature into the user's chosen unit
				// before the degree sign is appended.
				airTemp.setText( SettingsUnitData.calculateTemp( Integer.parseInt( location.getString( "maxTmp" )), context ) + "\u00b0" );

				// The wind code selects a string resource "s" plus code, whose text must parse as
				// an integer speed; that speed is then converted into the selected speed unit.
				String airSpeedValue = res.getString( getResourceId( R.string.class, "s" + airId ));

				airSpeed.setText( SettingsUnitData.calculateSpeed( Integer.parseInt(airSpeedValue), context ) + "" );
				int speedUnitId = SettingsUnitData.get( context, SettingsUnitData.SETTINGS_UNIT_SPEED );
				// The unit label is rendered as a small superscript through HTML.
				airUnit.setText( Html.fromHtml("<sup><small>" + res.getString( SettingsUnitData.getSpeedResourceId( speedUnitId, true )) + "</small></sup>" ));

				airDesc.setText( res.getString( getResourceId( R.string.class, "d" + airId )));

				// This is a two-step lookup: the string "i" plus code holds the drawable's name,
				// which is then resolved to an id.
				int airDrawId = getResourceId( R.drawable.class, res.getString( getResourceId( R.string.class, "i" + airId )));

				if( airDrawId != 0 ) {
					// The arrow bitmap is rotated by the degrees that getWindDirection returns,
					// with filtering on; CENTER scale then shows it without scaling.
					Bitmap bMap = BitmapFactory.decodeResource( context.getResources(), airDrawId );
					Matrix mat = new Matrix();
					mat.postRotate( provider.getWindDirection(location.getString("smjerVjetra")) );
					Bitmap bMapRotate = Bitmap.createBitmap(bMap , 0, 0, bMap.getWidth(), bMap.getHeight(), mat, true);
					airDirIcon.setImageBitmap( bMapRotate );
					airDirIcon.setScaleType( ImageView.ScaleType.CENTER );
				}

				String seaId = location.getString("stanjeMora");

				seaTemp.setText( SettingsUnitData.calculateTemp( Integer.parseInt( location.getString( "tmpMora" )), context ) + "\u00b0" );
				seaDesc.setText( res.getString( getResourceId( R.string.class, "ds" + seaId )));

				// Sea state uses the same two-step lookup as the wind icon.
				int seaDrawId = getResourceId( R.drawable.class, res.getString( getResourceId( R.string.class, "is" + seaId )));

				if( seaDrawId != 0 ) {
					seaIcon.setImageDrawable( res.getDrawable( seaDrawId ));
				}
			}
		} catch( JSONException | Resources.NotFoundException e ) {
			// Only JSON and resource failures are caught; fields set before the failure keep their
			// new values, and other exceptions reach the caller.
			e.printStackTrace();
		}
	}

	public static LocationView generate( Context context, LayoutInflater inflater, Typeface fontBold, Typeface fontLight, int position, int forecastIndex ) {
		// Inflated without a parent; the layout's root must be a LocationView, or the cast throws.
		LocationView view = (LocationView) inflater.inflate(R.layout.location, null);
		
		populate( view, context, inflater, fontBold, fontLight, position, forecastIndex);

		return view;
	}
}
