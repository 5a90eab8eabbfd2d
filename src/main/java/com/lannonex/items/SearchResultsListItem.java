/*
 * Gson target for search results: a status and a data object with the count read from the
 * resultCount key and a places list of PlaceData that is empty when absent.
 */
package com.lannonex.items;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class SearchResultsListItem {

    @SerializedName("status")
    public String status;
    @SerializedName("data")
    public SearchResultData data;

    public static class SearchResultData {
        @SerializedName("resultCount")
        public int resultsCount;
        @SerializedName("places")
        public ArrayList<PlaceData> places = new ArrayList<>();
    }
}
