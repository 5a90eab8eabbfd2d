/*
 * Holds one image URL that Gson reads from the JSON key url.
 */
package com.lannonex.items;

import com.google.gson.annotations.SerializedName;

public class ImagesData {

    @SerializedName("url")
    public String url;
}
