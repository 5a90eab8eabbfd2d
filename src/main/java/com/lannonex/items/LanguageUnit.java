/*
 * Gson target for the languages list: a status and a data object whose languages array holds
 * entries of an id, a short code read into locale, and a display label.
 */
package com.lannonex.items;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class LanguageUnit {

    @SerializedName("status")
    public String status = "";

    @SerializedName("data")
    public LanguagesListData data;

    public class LanguagesListData {
        @SerializedName("languages")
        public ArrayList<LanguageData> languages = new ArrayList<>();
    }

    public class LanguageData {
        @SerializedName("id")
        public String id;
        @SerializedName("short")
        public String locale;
        @SerializedName("label")
        public String label;
    }
}
