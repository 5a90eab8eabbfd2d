/*
 * Static helpers for the UI. Two of them apply typefaces loaded from bundled font assets to a
 * TextView. One turns a place's category id, or its names when the id is unknown, into a display
 * label. The last maps such a label to a map-pin drawable id. The labels that getCategoryNameForId
 * returns for known ids are exactly the ones getPinIcon recognises.
 */
package com.lannonex.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.TextView;

import com.example.mop.R;

public class AppUtils {
	
	/**
	 * Load the default actionbar font
	 */
	public static void setActionBarFont(Context context, TextView textView) {
		
		// A new Typeface is built from the asset file on each call, and the path is relative to
		// the app's assets folder.
		Typeface myTypeface = Typeface.createFromAsset(
				context.getAssets(), "fonts/opensans_condbold.ttf");
		textView.setTypeface(myTypeface);
	}
	
	/**
	 * Load the default normal texts font
	 */
	public static void setNormalTextFont(Context context, TextView textView) {
		
		Typeface myTypeface = Typeface.createFromAsset(
				context.getAssets(), "fonts/lato_light.ttf");
		textView.setTypeface(myTypeface);
	}


	/**
	 * Known ids take precedence over the names, and several ids share one label:
	 * CATEGORY_EXCLUSIVE gives "Bars", and CATEGORY_ESCORTS gives "Red Doors". categoryId must be
	 * non-null, and so must categoryName whenever the id is unknown, because both are
	 * dereferenced.
	 */
	public static String getCategoryNameForId(String categoryId, String categoryName, String subCategoryName) {
		
		String outCategoryName = "";
		
		if(categoryId.equalsIgnoreCase(CategoryIdConstants.CATEGORY_BARS)
				|| categoryId.equalsIgnoreCase(CategoryIdConstants.CATEGORY_EXCLUSIVE)) {
			outCategoryName = "Bars";
		}
		else if(CategoryIdConstants.CATEGORY_DANCING.equalsIgnoreCase(categoryId)) {
			outCategoryName = "Clubs";
		}
		else if(CategoryIdConstants.CATEGORY_LGBT.equalsIgnoreCase(categoryId)) {
			outCategoryName = "LGBT";
		}
		else if(categoryId.equalsIgnoreCase(CategoryIdConstants.CATEGORY_FUN_HOTELS)) {
			outCategoryName = "Hotels";
		}
		else if(categoryId.equalsIgnoreCase(CategoryIdConstants.CATEGORY_ADULT_MASSAGE)) {
			outCategoryName = "Massage";
		}
		else if(CategoryIdConstants.CATEGORY_RED_DOORS.equalsIgnoreCase(categoryId)
				|| CategoryIdConstants.CATEGORY_ADULT_BARS.equalsIgnoreCase(categoryId)
				|| CategoryIdConstants.CATEGORY_ESCORTS.equalsIgnoreCase(categoryId)) {
			outCategoryName = "Red Doors";
		}
		else if(CategoryIdConstants.CATEGORY_RED_LIGHTS.equalsIgnoreCase(categoryId)) {
			outCategoryName = "Red Lights";
		}
		else {
			//For unknown ids, map by the category name, falling back to the lowercase name
			categoryName = categoryName.toLowerCase();
			if(categoryName.equalsIgnoreCase("bars")
					|| categoryName.equalsIgnoreCase("Exclusive")) {
				outCategoryName = "Bars";
			}
			else if("Dancing".equalsIgnoreCase(categoryName)) {
				outCategoryName = "Clubs";
			}
			else if(categoryName.contains("lgbt")) {
				outCategoryName = "LGBT";
			}
			else if(categoryName.contains("hotel")) {
				outCategoryName = "Hotels";
			}
			else if(categoryName.contains("massage")) {
				outCategoryName = "Massage";
			}
			else if("Red doors".equalsIgnoreCase(categoryName)
					|| "Sex bars".equalsIgnoreCase(categoryName)
					|| "Escorts".equalsIgnoreCase(subCategoryName)) {
				// This branch is also reached when only subCategoryName equals "Escorts", whatever
				// the category name is.
				outCategoryName = "Red Doors";
			}
			else if("Red lights".equalsIgnoreCase(categoryName)) {
				outCategoryName = "Red Lights";
			}
			else {
				// Unmatched names come back lowercased, so "Cafe" becomes "cafe", which getPinIcon
				// maps to 0.
				outCategoryName = categoryName;
			}
		}
		
		return outCategoryName;
	}
	
	/**
	 * This method returns a different resource id for the map pins depending
	 * on the category of the place, or 0 if the category has no pin.
	 */
	public static int getPinIcon(String categoryName) {
		
		// 0 is returned for any label not listed below, such as "cafe", and for the lowercased
		// fallback names.
		int imageId = 0;
		
		categoryName = categoryName.toLowerCase();
		if("Bars".equalsIgnoreCase(categoryName)) {
			imageId = R.drawable.icon_pin_bar;
		}
		else if("Clubs".equalsIgnoreCase(categoryName)) {
			imageId = R.drawable.icon_pin_club;
		}
		else if("LGBT".equalsIgnoreCase(categoryName)) {
			imageId = R.drawable.icon_pin_lgbt;
		}
		else if("Hotels".equalsIgnoreCase(categoryName)) {
			imageId = R.drawable.icon_pin_hotel;
		}
		else if("Massage".equalsIgnoreCase(categoryName)) {
			imageId = R.drawable.icon_pin_massage;
		}
		else if("Red doors".equalsIgnoreCase(categoryName)) {
			// The "Red doors" label uses the redlight pin, while "Red lights" uses the zone pin
			// below.
			imageId = R.drawable.icon_pin_redlight;
		}
		else if("Red lights".equalsIgnoreCase(categoryName)) {
			imageId = R.drawable.icon_pin_zone;
		}
		
		
		return imageId;
	}
	
}
