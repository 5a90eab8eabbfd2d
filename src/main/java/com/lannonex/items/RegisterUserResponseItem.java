/*
 * Gson target for the registration response: a status plus data carrying countryID, accessToken
 * and location strings. Data stays null when the response lacks it.
 */
package com.lannonex.items;

import com.google.gson.annotations.SerializedName;

public class RegisterUserResponseItem {

    @SerializedName("status")
    public String status = "";
    @SerializedName("data")
    public RegisterUserResponseItemData data = null;


    public class RegisterUserResponseItemData {
        @SerializedName("countryID")
        public String countryID;
        @SerializedName("accessToken")
        public String accessToken;
        @SerializedName("location")
        public String location;
    }
}
