package com.brivolia.adriaweather;

public interface RemoveListener {
	/**
	 * Receives the id of the item to remove.
	 */
	void onRemove( int id );
}
