/*
 * Callback reporting a list item moved between two positions.
 */
package com.brivolia.adriaweather;

public interface DropListener {
	void onDrop(int from, int to);
}
