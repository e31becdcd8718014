package com.brivolia.adriaweather;

public interface RemoveListener {
	/**
	 * Receives the position of the item to remove.
	 */
	void onRemove( int which );
}
