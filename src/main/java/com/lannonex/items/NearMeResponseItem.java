/*
 * Parses the nearby-places response with Gson. Data holds per-category groups, each with its
 * places and with subcategories that hold places of their own, plus a separate sponsored list.
 * Only SubCategory implements Parcelable, and it parcels its places through PlaceData's creator.
 */
package com.lannonex.items;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class NearMeResponseItem {

    @SerializedName("status")
    public String status = "";
    /**
     * Created eagerly, so a response with no data key still yields empty lists rather than null.
     */
    @SerializedName("data")
    public NearMeResponseData data = new NearMeResponseData();

    public static class NearMeResponseData{
        @SerializedName("categories")
        public ArrayList<NearMeCategoryData> categories = new ArrayList<>();
        @SerializedName("sponsored")
        public ArrayList<PlaceData> sponsored = new ArrayList<>();
    }

    public static class NearMeCategoryData{
        @SerializedName("id")
        public String id;
        @SerializedName("name")
        public String name;
        @SerializedName("places")
        public ArrayList<PlaceData> places = new ArrayList<>();
        @SerializedName("sub")
        public ArrayList<SubCategory> subCategories = new ArrayList<>();
    }

    public static class SubCategory implements Parcelable {

        @SerializedName("id")
        public String id;
        @SerializedName("name")
        public String name;
        @SerializedName("places")
        public ArrayList<PlaceData> places = new ArrayList<>();

        public SubCategory(){}

        /**
         * Reads id, name, then places, matching writeToParcel; readTypedList fills the list the
         * initializer created.
         */
        public SubCategory(Parcel in) {
            id = in.readString();
            name = in.readString();
            in.readTypedList(places,PlaceData.CREATOR);
        }

        public static final Creator<SubCategory> CREATOR = new Creator<SubCategory>() {
            @Override
            public SubCategory createFromParcel(Parcel in) {
                return new SubCategory(in);
            }

            @Override
            public SubCategory[] newArray(int size) {
                return new SubCategory[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel parcel, int i) {
            parcel.writeString(id);
            parcel.writeString(name);
            // Each place writes itself with PlaceData.writeToParcel, so the list carries that
            // class's full field order.
            parcel.writeTypedList(places);
        }
    }
}
