/*
 * Parses the favorites response with Gson into a status and a data object holding a list of
 * favorite places. Each place carries text fields, a favorite flag, arrays of image URLs and image
 * names, four float ratings and working hours, and implements Parcelable. writeToParcel and
 * readPlaceDataParcel are a matched pair over the same fixed field order, and the Parcel
 * constructor delegates to the reader.
 */
package com.lannonex.items;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class FavoritesResponseItem {

    @SerializedName("status")
    public String status;
    @SerializedName("data")
    public FavoritesResponseData data;

    public static class FavoritesResponseData{
        @SerializedName("places")
        public ArrayList<FavoritePlaceData> places = new ArrayList<>();
    }

    public static class FavoritePlaceData implements Parcelable {
        @SerializedName("id")
        public String id;
        /**
         * Read from the cat_id key, while PlaceData maps its categoryId from a key named
         * categoryId.
         */
        @SerializedName("cat_id")
        public String categoryId;
        @SerializedName("name")
        public String name;
        @SerializedName("address")
        public String address;
        @SerializedName("location")
        public String location;
        @SerializedName("tel")
        public String tel;
        @SerializedName("website")
        public String webSite;
        @SerializedName("description")
        public String description;
        @SerializedName("favorite")
        public int favorite;
        @SerializedName("images")
        public String[] images;
        @SerializedName("imagesNames")
        public String[] imageNames;
        /**
         * These four ratings come from capitalized keys and stay 0 when a key is absent.
         */
        @SerializedName("Stars")
        public float stars;
        @SerializedName("Security")
        public float security;
        @SerializedName("Girls")
        public float girls;
        @SerializedName("Cost")
        public float cost;
        @SerializedName("workingHours")
        public String workingHours;

        public FavoritePlaceData() {
        }

        /**
         * Delegates so that the read order lives in one method, readPlaceDataParcel.
         */
        public FavoritePlaceData(Parcel source) {
            readPlaceDataParcel(source);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Sixteen values in fixed order: eight strings, the favorite int, two string arrays, four
         * floats, then workingHours.
         */
        @Override
        public void writeToParcel(Parcel parcel, int i) {
            parcel.writeString(id);
            parcel.writeString(categoryId);
            parcel.writeString(name);
            parcel.writeString(address);
            parcel.writeString(location);
            parcel.writeString(tel);
            parcel.writeString(webSite);
            parcel.writeString(description);
            parcel.writeInt(favorite);
            // writeStringArray stores the length before the elements, or -1 for a null array, so
            // missing image lists survive the round trip as null.
            parcel.writeStringArray(images);
            parcel.writeStringArray(imageNames);
            parcel.writeFloat(stars);
            parcel.writeFloat(security);
            parcel.writeFloat(girls);
            parcel.writeFloat(cost);
            parcel.writeString(workingHours);
        }

        public void readPlaceDataParcel(Parcel source) {
            id = source.readString();
            categoryId = source.readString();
            name = source.readString();
            address = source.readString();
            location = source.readString();
            tel = source.readString();
            webSite = source.readString();
            description = source.readString();
            favorite = source.readInt();
            // createStringArray builds a new array of the stored length, for example three names
            // for three written, or returns null for the -1 marker.
            images = source.createStringArray();
            imageNames = source.createStringArray();
            stars = source.readFloat();
            security = source.readFloat();
            girls = source.readFloat();
            cost = source.readFloat();
            workingHours = source.readString();
        }

        public static final Creator<FavoritePlaceData> CREATOR = new Creator<FavoritePlaceData>() {
            @Override
            public FavoritePlaceData createFromParcel(Parcel in) {
                return new FavoritePlaceData(in);
            }

            @Override
            public FavoritePlaceData[] newArray(int size) {
                return new FavoritePlaceData[size];
            }
        };
    }
}
