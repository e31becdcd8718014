package com.brivolia.adriaweather;

import java.util.Comparator;
import java.util.Map;

/**
 * Orders location ids by their distance in the given map, nearest first; ids at the same distance
 * are ordered by id, so that no two ids compare equal.
 */
public class ValueComparator implements Comparator<String> {
	private Map<String, Double> base;

	public ValueComparator(Map<String, Double> base) {
		this.base = base;
	}

	@Override
	public int compare(String a, String b) {
		// Both ids must be in the map; a missing one makes get return null and throws
		// NullPointerException.
		int byDistance = base.get(a).compareTo(base.get(b));
		return byDistance != 0 ? byDistance : a.compareTo(b);
	}
}
