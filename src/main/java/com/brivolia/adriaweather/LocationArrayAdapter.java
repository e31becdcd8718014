/*
 * Checkbox list of LocationModel rows that caps how many can be selected at SELECTED_LIMIT.
 * selectedCount starts at the caller's count and changes only on user clicks, rising on check and
 * falling on uncheck. The model under each box travels in the checkbox tag, which is reset on
 * every bind, so a recycled row acts on the row it currently shows.
 */
package com.brivolia.adriaweather;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;

public class LocationArrayAdapter extends ArrayAdapter<LocationModel> {
	
	public final static int SELECTED_LIMIT = 10;
	/**
	 * Must equal the number of selected models in list when passed in, or the limit is counted
	 * from the wrong start.
	 */
	private int selectedCount = 0;
	
	private final Activity context;
	private final List<LocationModel> list;
	
	public LocationArrayAdapter(Activity context, List<LocationModel> list, int selectedCount) {
		super(context, R.layout.settings_location_row, list);
		this.context = context;
		this.list = list;
		this.selectedCount = selectedCount;
	}
	
	static class ViewHolder {
		protected TextView text;
		protected CheckBox checkbox;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;
		if(convertView == null) {
			LayoutInflater inflater = context.getLayoutInflater();
			view = inflater.inflate(R.layout.settings_location_row, null);
			final ViewHolder viewHolder = new ViewHolder();
			viewHolder.text = (TextView) view.findViewById(R.id.settings_location_label);
			viewHolder.text.setTypeface(CustomFont.light);
			viewHolder.checkbox = (CheckBox) view.findViewById(R.id.settings_location_check);
			
			viewHolder.checkbox.setOnClickListener(new OnClickListener() {
 
              public void onClick(View v) {
                  CheckBox cb = (CheckBox) v ;
                  LocationModel element = (LocationModel) viewHolder.checkbox.getTag();
                  
                  if(cb.isChecked()) {
                	  // At the limit the box is cleared again and the model stays unselected: with
                	  // 10 selected, checking an eleventh shows the toast and the count stays 10.
                	  if(selectedCount >= SELECTED_LIMIT) {
                		  Toast.makeText(
                				  context.getApplicationContext(), 
                				  R.string.maxLocationsSel, 
                				  Toast.LENGTH_SHORT).show();
                		  cb.setChecked(false);
                	  } else {
	                	  element.setSelected(cb.isChecked());
	                	  selectedCount += 1;
                	  }
                  } else {
                	  element.setSelected(cb.isChecked());
                	  selectedCount -= 1;
                  }
              }
            });
			
			view.setTag(viewHolder);
			// The tag must be set on every bind, new or recycled, before the listener can fire for
			// this row.
			viewHolder.checkbox.setTag(list.get(position));
		} else {
			view = convertView;
			((ViewHolder) view.getTag()).checkbox.setTag(list.get(position));
		}
		
		ViewHolder holder = (ViewHolder) view.getTag();
		holder.text.setText(list.get(position).getName());
		// setChecked does not trigger the OnClickListener, so binding a row leaves selectedCount
		// unchanged.
		holder.checkbox.setChecked(list.get(position).isSelected());
		return view;
	}
}
