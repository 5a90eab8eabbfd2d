/*
 * Gson target for the tip categories response: a status and a data object whose categories array
 * holds entries with an id, a name and an integer show value.
 */
package com.lannonex.items;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class TipCategoriesItem {

    @SerializedName("status")
    public String status;
    @SerializedName("data")
    public TipCategoriesData data;

    public class TipCategoriesData {
        @SerializedName("categories")
        public ArrayList<TipCategoryItem> categories = new ArrayList<>();
    }

    public class TipCategoryItem {
        @SerializedName("id")
        public String id;
        @SerializedName("name")
        public String name;
        @SerializedName("show")
        public int show;
    }
}
