/*
 * Serializable name and id pair. toString shows the name, and it equals a LocationModel with the
 * same id, including when both ids are null.
 */
package com.brivolia.adriaweather;

import java.io.Serializable;

public class SettingLocation implements Serializable {
	public String name;
	public String id;
	
	@Override
	public String toString() {
		return name;
	}
	
	public boolean equals(LocationModel obj) {
		return obj.id == id || (id != null && id.equals(obj.id));
	}
}
