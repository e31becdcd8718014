/*
 * List adapter over SettingLocation objects, where each row shows the object's text and a remove
 * button. Tapping remove asks for confirmation, then deletes the entry, stores the list through
 * SettingsLocationData, refreshes the list and marks the hosting Activity's result OK, so context
 * must be an Activity. onDrop and onRemove reorder or shrink content without notifying the list.
 */
package com.brivolia.adriaweather;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.ArrayList;

public final class DragNDropAdapter extends BaseAdapter implements RemoveListener, DropListener {

    
	private Context context;

	/**
	 * The caller's list itself is kept, so changes here show up in the caller's list and the
	 * reverse.
	 */
	private ArrayList<Object> content;
    private int layoutId;
    private int textId;
    private LayoutInflater inflater;

    public DragNDropAdapter(Context context, ArrayList<Object> content) {
        init(context, android.R.layout.simple_list_item_1, android.R.id.text1, 
        		content);
    }

    public DragNDropAdapter(Context context, int layoutId, int textId, ArrayList<Object> content) {
        init(context, layoutId, textId, content);
    }

    private void init(Context context, int layoutId, int textId, ArrayList<Object> content) {
        inflater = LayoutInflater.from(context);
        this.textId = textId;
        this.layoutId = layoutId;
        this.content = content;
        this.context = context;
    }

    public int getCount() {
        return content.size();
    }
    
    /**
     * Replaces the list without notifyDataSetChanged; the caller must refresh the view.
     */
    public void setContent(ArrayList<Object> content) {
        this.content = content;
    }

    public String getItem(int position) {
        return content.get(position).toString();
    }

    public long getItemId(int position) {
        return position;
    }
    
    /**
     * Returns the position of the entry whose id matches, or -1.
     */
    private int indexOf(String id) {
    	for(Object ob : content) {
    		SettingLocation storedLocation = (SettingLocation) ob;
    		if(storedLocation.id == id) {
    			return content.indexOf(ob);
    		}
    	}
    	
    	return -1;    	
    }
    
	public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if (convertView == null) {
            convertView = inflater.inflate(layoutId, null);

            holder = new ViewHolder();
            holder.text = (TextView) convertView.findViewById(textId);
            holder.text.setTypeface(CustomFont.light);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.text.setText(content.get(position).toString());
        
        // The button's tag holds the location id, not the position, so that a tap finds the
        // entry's current index even after rows were recycled or reordered.
        ImageButton btnRemove = (ImageButton) convertView.findViewById(R.id.button_remove);
        SettingLocation sloc = (SettingLocation) content.get(position);
        btnRemove.setTag(sloc.id);
        btnRemove.setOnTouchListener(new MenuTouchListener() {

			public void onActionUp(View v) {
		    	String id = (String) v.getTag();
		    	final int index = indexOf(id);
		    	
		    	if(index != -1) {
		    		final SettingLocation sloc = (SettingLocation) content.get(index);
		    		
					final AlertDialog.Builder builder = new AlertDialog.Builder(context);
					builder.setMessage(String.format(
							context.getString(R.string.delLocation), 
							sloc.name));
					builder.setCancelable(false);
					builder.setPositiveButton(context.getString(R.string.delete), new DialogInterface.OnClickListener() {
					           public void onClick(DialogInterface dialog, int id) {
					        	   // index was found when the button was tapped; the list must not
					        	   // change while the dialog is open, or this removes a different
					        	   // entry.
					        	   content.remove(index);
					        	   
					        	   SettingsLocationData.storeLocations(context.getApplicationContext(), 
						                   content);
									
					        	   notifyDataSetChanged();	
					        	   
					        	   ((Activity) context).setResult(Activity.RESULT_OK);
					           }
					       });
					
					builder.setNegativeButton(context.getString(R.string.cancel), new DialogInterface.OnClickListener() {
				           public void onClick(DialogInterface dialog, int id) {
				                dialog.cancel();
				           }
				       });
						
						AlertDialog alert = builder.create();
						alert.show();  
		    	}
			}
        	
        });

        return convertView;
    }

    public void onRemove(int which) {
        // Out-of-range positions are ignored.
        if (which < 0 || which >= content.size()) return ;

        content.remove(which);
    }

    /**
     * Removes first, then inserts: with [A, B, C], from 0 to 2 gives [B, C] and then [B, C, A].
     */
    public void onDrop(int from, int to) {
        Object temp = content.get(from);
    	
        content.remove(from);
        content.add(to, temp);
    }

    static class ViewHolder {
        TextView text;
    }
}
