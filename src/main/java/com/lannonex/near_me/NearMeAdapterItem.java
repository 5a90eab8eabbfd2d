/*
 * Plain holder for one list row: its title, its places and, for top places, its sub-categories.
 */
package com.lannonex.near_me;

import com.lannonex.items.NearMeResponseItem;
import com.lannonex.items.PlaceData;

import java.util.ArrayList;

public class NearMeAdapterItem {
	public ArrayList<PlaceData> places = null;
	public ArrayList<NearMeResponseItem.SubCategory> subCategories = null;
	public String categoryName = "";
}
