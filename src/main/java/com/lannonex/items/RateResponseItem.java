/*
 * Gson target for a rating response: a status and a data object of four float scores under
 * capitalized keys. Absent scores keep 0, and data stays null without a data key.
 */
package com.lannonex.items;

import com.google.gson.annotations.SerializedName;

public class RateResponseItem {

    @SerializedName("status")
    public String status = "";
    @SerializedName("data")
    public RateResponseData data = null;

    public static class RateResponseData {
        @SerializedName("Stars")
        public float stars = 0;
        @SerializedName("Security")
        public float security = 0;
        @SerializedName("Girls")
        public float girls = 0;
        @SerializedName("Cost")
        public float cost = 0;
    }
}
