/*
 * Gson target for a response whose data object holds a places array. The list starts empty, so a
 * data object without places gives an empty list rather than null.
 */
package com.lannonex.items;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class AllPlacesResponseItem {

    @SerializedName("data")
    public  AllPlacesResponseData data;

    public static class AllPlacesResponseData{
        @SerializedName("places")
        public ArrayList<PlaceData> places = new ArrayList<>();
    }

}
