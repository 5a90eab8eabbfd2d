/*
 * Gson target for the tips response: a status, and a data object holding a tips array plus
 * tipsCount, which is read as a string rather than a number. Each tip has an id, a title, its text
 * and a list of ImagesData entries.
 */
package com.lannonex.items;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class PleasureTipsItem {

    @SerializedName("status")
    public String status;
    @SerializedName("data")
    public PleasureTipsData data;

    public class PleasureTipsData {
        @SerializedName("tips")
        public ArrayList<PleasureTipsItemInfo> tips = new ArrayList<>();
        @SerializedName("tipsCount")
        public String tipsCount;
    }

    public class PleasureTipsItemInfo {
        @SerializedName("id")
        public String id;
        @SerializedName("title")
        public String title;
        @SerializedName("tip")
        public String tip;
        @SerializedName("images")
        public ArrayList<ImagesData> images = new ArrayList<>();
    }

}
