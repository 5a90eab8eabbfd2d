/*
 * Gson target for the top places response: a status and a data object with two PlaceData lists,
 * one of regular places under places and one under sponsored.
 */
package com.lannonex.items;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class TopPlacesResponseItem {

        @SerializedName("status")
        public String status;
        @SerializedName("data")
        public TopPlacesData data;

        public class TopPlacesData{
            @SerializedName("places")
            public ArrayList<PlaceData> places = new ArrayList<>();
            @SerializedName("sponsored")
            public ArrayList<PlaceData> sponsored = new ArrayList<>();
        }

}
