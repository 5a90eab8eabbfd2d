/*
 * Parses the city chooser response with Gson into a status and a data object whose cities array
 * holds each city's id, name and per-type place counts. The data, city and count classes implement
 * Parcelable, so a parsed city list can pass through a Parcel, for example inside an Intent or
 * Bundle. Writing nests downward: the data writes its list, and each city writes its strings and
 * then its counts object. Each reader consumes values in the same order its writer produced them.
 */
package com.lannonex.items;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class CityChooserItem {

    @SerializedName("status")
    public String status;

    /**
     * Stays null when the response has no data key.
     */
    @SerializedName("data")
    public CityChooserData data;

    public static class CityChooserData implements Parcelable {

        @SerializedName("cities")
        public ArrayList<CityInfo> cityInfos = new ArrayList<>();

        public CityChooserData() {}

        /**
         * Fills the list the field initializer created and builds each CityInfo with its CREATOR;
         * this is the counterpart of writeTypedList in writeToParcel.
         */
        public CityChooserData(Parcel parcel) {
            parcel.readTypedList(cityInfos, CityInfo.CREATOR);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel parcel, int i) {
            // Writes the list size followed by each city through its own writeToParcel.
            parcel.writeTypedList(cityInfos);
        }

        public static final Creator<CityChooserData> CREATOR = new Creator<CityChooserData>() {
            @Override
            public CityChooserData createFromParcel(Parcel parcel) {
                return new CityChooserData(parcel);
            }

            @Override
            public CityChooserData[] newArray(int i) {
                return new CityChooserData[i];
            }
        };
    }

    public static class CityInfo implements Parcelable {

        @SerializedName("id")
        public String id;
        @SerializedName("name")
        public String name;
        @SerializedName("places")
        public CityPlacesInfo places;

        public CityInfo() {}

        /**
         * Reads id, name and then places, the order writeToParcel writes them; the parcel holds no
         * field names, so reordering either side misassigns every later value.
         */
        public CityInfo(Parcel in) {
            id = in.readString();
            name = in.readString();
            // The class loader lets readParcelable find CityPlacesInfo's CREATOR from the class
            // name writeParcelable stored; a null places object comes back as null.
            places = in.readParcelable(CityPlacesInfo.class.getClassLoader());
        }

        public static final Creator<CityInfo> CREATOR = new Creator<CityInfo>() {
            @Override
            public CityInfo createFromParcel(Parcel in) {
                return new CityInfo(in);
            }

            @Override
            public CityInfo[] newArray(int size) {
                return new CityInfo[size];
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
            parcel.writeParcelable(places, i);
        }

    }

    public static class CityPlacesInfo implements Parcelable {

        @SerializedName("Bars")
        public int bars;
        @SerializedName("Clubs")
        public int clubs;
        @SerializedName("Massage")
        public int massage;
        @SerializedName("Hotels")
        public int hotels;
        /**
         * The JSON key contains a space, so only this annotation maps it onto the field.
         */
        @SerializedName("Red lights")
        public int redLights;

        public CityPlacesInfo() {}

        /**
         * Five ints in writeToParcel's order: bars, clubs, massage, hotels, redLights.
         */
        public CityPlacesInfo(Parcel in) {
            bars = in.readInt();
            clubs = in.readInt();
            massage = in.readInt();
            hotels = in.readInt();
            redLights = in.readInt();
        }

        public static final Creator<CityPlacesInfo> CREATOR = new Creator<CityPlacesInfo>() {
            @Override
            public CityPlacesInfo createFromParcel(Parcel in) {
                return new CityPlacesInfo(in);
            }

            @Override
            public CityPlacesInfo[] newArray(int size) {
                return new CityPlacesInfo[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel parcel, int i) {
            parcel.writeInt(bars);
            parcel.writeInt(clubs);
            parcel.writeInt(massage);
            parcel.writeInt(hotels);
            parcel.writeInt(redLights);
        }
    }

}
