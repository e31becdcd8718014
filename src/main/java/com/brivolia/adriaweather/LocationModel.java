package com.brivolia.adriaweather;

/**
 * One row of the locations chooser: a location that can be selected.
 */
public class LocationModel extends SettingLocation {
	/**
	 * Starts false, so a new row is unselected.
	 */
	private boolean selected;

	public String getName() {
		return name;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
