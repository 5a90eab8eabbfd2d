/*
 * Holds one category's parsed data beside a list of places.
 */
package com.lannonex.items;

import java.util.ArrayList;

public class AllPlacesAdapterItem {

    public CategoryResponseItem.CategoryResponseItemData categoryInfo;
    public ArrayList<PlaceData> placeData;

}
