/*
 * Gson target for a response whose data object holds four integer counts. A missing key leaves its
 * count at zero, whether or not the field has an explicit initializer.
 */
package com.lannonex.items;

import com.google.gson.annotations.SerializedName;

public class ExploreResponseItem {

    @SerializedName("status")
    public String status;
    @SerializedName("data")
    public ExploreResponseData data;

    public static class ExploreResponseData {
        @SerializedName("topPlaces")
        public int topPlaces;
        @SerializedName("allPlaces")
        public int allPlaces;
        @SerializedName("nearMe")
        public int nearMe = 0;
        @SerializedName("favorites")
        public int favorites;

    }

}
