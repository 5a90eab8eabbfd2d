/*
 * Parses the city statistics response with Gson into a status and a data object of cities. Each
 * city has an id, a name, an image URL and a list of named place counts. Every level implements
 * Parcelable, so the parsed tree can be passed through a Parcel. Each Parcel constructor delegates
 * to a public read method that consumes values in the order the matching writeToParcel produced
 * them. Lists are refilled in place inside the objects the field initializers create.
 */
package com.lannonex.items;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class CityStatsResponseItem implements Parcelable {

    @SerializedName("status")
    public String status = "";
    @SerializedName("data")
    public CityStatsResponseItemData data = null;

    public CityStatsResponseItem() {

    }

    public CityStatsResponseItem(Parcel source) {
        readCityStatsParcel(source);
    }

    public static class CityStatsResponseItemData implements Parcelable {

        @SerializedName("cities")
        public ArrayList<CityData> cities = new ArrayList<>();

        public CityStatsResponseItemData() {}

        public CityStatsResponseItemData(Parcel source) {
            // Fills the empty cities list the field initializer just created.
            readCityStatsResponseDataParcel(source);
        }

        public static final Creator<CityStatsResponseItemData> CREATOR = new Creator<CityStatsResponseItemData>() {
            @Override
            public CityStatsResponseItemData createFromParcel(Parcel in) {
                return new CityStatsResponseItemData(in);
            }

            @Override
            public CityStatsResponseItemData[] newArray(int size) {
                return new CityStatsResponseItemData[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeTypedList(cities);
        }

        /**
         * Public, so it can also refill an existing instance; readTypedList makes the list match
         * the parcelled one and builds each city through CityData.CREATOR.
         */
        public void readCityStatsResponseDataParcel(Parcel source) {
            source.readTypedList(cities, CityData.CREATOR);
        }

    }

    public static class CityData implements Parcelable {
        @SerializedName("cityId")
        public String cityId;
        @SerializedName("name")
        public String name;
        @SerializedName("imageUrl")
        public String imageUrl;
        @SerializedName("counts")
        public ArrayList<CityCount> cityCounts = new ArrayList<>();

        public CityData() {

        }

        public CityData(Parcel source) {
            readCityDataParcel(source);
        }

        public static final Creator<CityData> CREATOR = new Creator<CityData>() {
            @Override
            public CityData createFromParcel(Parcel in) {
                return new CityData(in);
            }

            @Override
            public CityData[] newArray(int size) {
                return new CityData[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int i) {
            dest.writeString(cityId);
            dest.writeString(name);
            dest.writeString(imageUrl);
            // Written after the three strings, so readCityDataParcel must read the list last.
            dest.writeTypedList(cityCounts);
        }

        /**
         * Reads cityId, name and imageUrl, then the counts; a city parcelled with two counts reads
         * back a list of two, each built by CityCount.CREATOR.
         */
        public void readCityDataParcel(Parcel source) {
            cityId = source.readString();
            name = source.readString();
            imageUrl = source.readString();
            source.readTypedList(cityCounts,CityCount.CREATOR);
        }

    }

    public static class CityCount implements Parcelable {
        @SerializedName("id")
        public String id;
        @SerializedName("name")
        public String name;
        @SerializedName("placesCount")
        public int placesCount;

        public CityCount() {

        }

        public CityCount(Parcel source) {
            readCityCountParcel(source);
        }


        public static final Creator<CityCount> CREATOR = new Creator<CityCount>() {
            @Override
            public CityCount createFromParcel(Parcel in) {
                return new CityCount(in);
            }

            @Override
            public CityCount[] newArray(int size) {
                return new CityCount[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(id);
            dest.writeString(name);
            dest.writeInt(placesCount);
        }

        /**
         * Reads id, name and then placesCount, matching writeToParcel; the int must come last
         * because that is where it was written.
         */
        public void readCityCountParcel(Parcel source) {
            id = source.readString();
            name = source.readString();
            placesCount = source.readInt();
        }

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(status);
        // Stores the data object's class name before its contents, or a null marker when data is
        // null.
        dest.writeParcelable(data, flags);
    }

    public static final Creator<CityStatsResponseItem> CREATOR = new Creator<CityStatsResponseItem>() {
        @Override
        public CityStatsResponseItem createFromParcel(Parcel in) {
            return new CityStatsResponseItem(in);
        }

        @Override
        public CityStatsResponseItem[] newArray(int size) {
            return new CityStatsResponseItem[size];
        }
    };

    /**
     * Counterpart of writeToParcel: status comes first, then data, whose CREATOR readParcelable
     * locates through the class loader.
     */
    public void readCityStatsParcel(Parcel source) {
        status = source.readString();
        data = source.readParcelable(CityStatsResponseItemData.class.getClassLoader());
    }

}
