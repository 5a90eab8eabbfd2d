package com.lannonex.utils;

import com.lannonex.items.PlaceData;

import java.util.Comparator;

/**
 * Comparator for PlaceData class that sort the data by star rating, highest first
 */

public class ByStarsComparator implements Comparator<PlaceData> {
	@Override
	public int compare(PlaceData o1, PlaceData o2) {
		// Subtracting first and taking the sign keeps fractional differences, where a plain int
		// cast of the difference could turn 0.5 into 0.
		return o1.stars == o2.stars ? 0 : (int)Math.signum(o2.stars - o1.stars);
	}
	
}
