/*
 * Gives ImageView buttons press feedback. On touch down the image is darkened with a grey multiply
 * filter; on release the filter is cleared and the subclass's onActionUp runs.
 */
package com.brivolia.adriaweather;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

public abstract class MenuTouchListener implements View.OnTouchListener {
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			((ImageView)v).setColorFilter(Color.argb(255, 130, 130, 130), PorterDuff.Mode.MULTIPLY);
			// Consuming the down event lets the later up event arrive.
			return true;
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			((ImageView)v).setColorFilter(null);
			onActionUp(v);
			return true;
		} else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
			((ImageView)v).setColorFilter(null);
		}
		
		return false;
	}
	
	public abstract void onActionUp(View v);
}
