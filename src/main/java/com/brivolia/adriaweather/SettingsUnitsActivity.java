/*
 * Shows two radio groups, speed and temperature, with one button per unit constant from
 * SettingsUnitData. getRow builds each button with its unit constant as its view id and its
 * preference key as its tag. A click stores that pair at once through storeUnit. On creation each
 * group checks the button whose id equals the stored value, so the screen opens with the current
 * choice shown.
 */
package com.brivolia.adriaweather;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

/**
 * Represents activity for choosing units
 */
public class SettingsUnitsActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.settings_units);

		TextView viewSpeedHead = (TextView) findViewById(R.id.settings_unit_speed_heading);
		TextView viewTempHead = (TextView) findViewById(R.id.settings_unit_temp_heading);
		viewSpeedHead.setTypeface(CustomFont.bold);
		viewTempHead.setTypeface(CustomFont.bold);

		RadioGroup rgSpeed = (RadioGroup) findViewById(R.id.settings_unit_speed);
		// The order of these calls sets the order of the buttons on screen.
		rgSpeed.addView(getRow(SettingsUnitData.SPEED_KMH, SettingsUnitData.SETTINGS_UNIT_SPEED));
		rgSpeed.addView(getRow(SettingsUnitData.SPEED_MS, SettingsUnitData.SETTINGS_UNIT_SPEED));
		rgSpeed.addView(getRow(SettingsUnitData.SPEED_MPH, SettingsUnitData.SETTINGS_UNIT_SPEED));
		rgSpeed.addView(getRow(SettingsUnitData.SPEED_KNOTS, SettingsUnitData.SETTINGS_UNIT_SPEED));
		int speedChecked = SettingsUnitData.get(getApplicationContext(), SettingsUnitData.SETTINGS_UNIT_SPEED);
		// This works because getRow gives each button the unit constant as its id, so the stored
		// value is a button id.
		rgSpeed.check(speedChecked);

		RadioGroup rgTemp = (RadioGroup) findViewById(R.id.settings_unit_temp);
		rgTemp.addView(getRow(SettingsUnitData.TEMP_CELSIUS, SettingsUnitData.SETTINGS_UNIT_TEMP));
		rgTemp.addView(getRow(SettingsUnitData.TEMP_FAHRENHEIT, SettingsUnitData.SETTINGS_UNIT_TEMP));
		int tempChecked = SettingsUnitData.get(getApplicationContext(), SettingsUnitData.SETTINGS_UNIT_TEMP);
		rgTemp.check(tempChecked);
	}

	private View getRow(int id, String unitName)
	{
		String label = null;
		// The label comes from the resource helper for the key passed in. Any other key leaves the
		// label null.
		if (unitName == SettingsUnitData.SETTINGS_UNIT_SPEED) {
			int labelId = SettingsUnitData.getSpeedResourceId(id, false);
			label = this.getString(labelId);
		} else if (unitName == SettingsUnitData.SETTINGS_UNIT_TEMP) {
			int labelId = SettingsUnitData.getTempResourceId(id);
			label = this.getString(labelId);
		}

		RadioButton rb = new RadioButton(getApplicationContext());
		rb.setText(label);
		rb.setButtonDrawable(R.drawable.radio_button);
		rb.setTypeface(CustomFont.light);
		rb.setTag(unitName);
		// The id doubles as the stored value. The click listener reads it back, and check() in
		// onCreate matches it.
		rb.setId(id);
		rb.setTextColor(getResources().getColor(R.color.gray));
		rb.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v)
			{
				// Each click is saved straight away, so the activity has nothing to store when it
				// closes.
				SettingsUnitData.storeUnit(getApplicationContext(), (String) v.getTag(), v.getId());
			}
		});
		return rb;
	}
}
