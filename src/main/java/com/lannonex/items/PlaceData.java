/*
 * Holds one place as parsed by Gson from several responses, and moves it through a Parcel or back
 * into JSON. writeToParcel and readPlaceDataParcel form a matched pair over one fixed field order.
 * Other classes parcel lists of places through CREATOR. toJSONObject rebuilds an org.json object
 * keyed by the same names the annotations use.
 */
package com.lannonex.items;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlaceData implements Parcelable {

    @SerializedName("id")
    public String id;
    @SerializedName("categoryId")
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
    public String[] imagesNames;
    @SerializedName("imagesThumbs")
    public String[] imagesThumbs;
    @SerializedName("Stars")
    public float stars;
    @SerializedName("Security")
    public float security;
    @SerializedName("Girls")
    public float girls;
    @SerializedName("Cost")
    public float cost;
    @SerializedName("category")
    public String categoryName;
    /**
     * Starts as an empty string rather than null, so toJSONObject writes it even when the response
     * had no subCategoryId.
     */
    @SerializedName("subCategoryId")
    public String subCategoryId = "";
    @SerializedName("subCategory")
    public String subCategoryName;
    @SerializedName("workingHours")
    public String workingHours;

    /**
     * Has no annotation, so Gson matches the key cityName; neither writeToParcel nor toJSONObject
     * includes it, so copies made through either keep the empty default.
     */
    public String cityName = "";

    /**
     * Builds a JSON object with the same keys as the response, so that Gson reads it back into a
     * PlaceData with every field, the category id included.
     */
    public JSONObject toJSONObject() {
        JSONObject obj = new JSONObject();
        try {
            // put with a null value stores nothing, so a null string field such as a missing
            // address leaves its key out of the object.
            obj.put("id",id);
            obj.put("categoryId",categoryId);
            obj.put("name",name);
            obj.put("address",address);
            obj.put("location",location);
            obj.put("website",webSite);
            obj.put("tel",tel);
            obj.put("description",description);
            obj.put("favorite",favorite);
            JSONArray imagesArray = new JSONArray(), namesArray = new JSONArray(), thumbsArray = new JSONArray();
            // One entry per image; a missing images array writes none, and a name or thumb that
            // is missing for an image is left out.
            for (int i = 0; images != null && i < images.length; i++) {
                imagesArray.put(images[i]);
                if (imagesNames != null && i < imagesNames.length) namesArray.put(imagesNames[i]);
                if (imagesThumbs != null && i < imagesThumbs.length) thumbsArray.put(imagesThumbs[i]);
            }
            // With images [a, b], imagesNames [x] and imagesThumbs null, the object gets images
            // [a, b], imagesNames [x] and an empty imagesThumbs; names past the image count are
            // not copied.
            obj.put("images",imagesArray);
            obj.put("imagesNames",namesArray);
            obj.put("imagesThumbs", thumbsArray);
            // Each float widens to double, so 4.5f stays 4.5 but 4.1f becomes 4.099999904632568; a
            // NaN rating throws JSONException.
            obj.put("Stars",stars);
            obj.put("Security",security);
            obj.put("Girls",girls);
            obj.put("Cost",cost);
            obj.put("category",categoryName);
            obj.put("subCategoryId",subCategoryId);
            obj.put("subCategory",subCategoryName);
            obj.put("workingHours",workingHours);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj;
    }

    public PlaceData() {

    }

    /**
     * Delegates so that the read order is kept in one method.
     */
    public PlaceData(Parcel source) {
        readPlaceDataParcel(source);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // This order is the parcel format. readPlaceDataParcel must read each value at the same
        // position, so a new field goes into both methods at matching places.
        parcel.writeString(id);
        parcel.writeString(categoryId);
        parcel.writeString(name);
        parcel.writeString(address);
        parcel.writeString(location);
        parcel.writeString(tel);
        parcel.writeString(webSite);
        parcel.writeString(description);
        parcel.writeInt(favorite);
        // The images count is written first, then each array with its own length (-1 when
        // missing). With 3 images it writes 3, then each array.
        parcel.writeInt((images == null) ? 0 : images.length);
        parcel.writeStringArray(images);
        parcel.writeStringArray(imagesNames);
        parcel.writeStringArray(imagesThumbs);
        parcel.writeFloat(stars);
        parcel.writeFloat(security);
        parcel.writeFloat(girls);
        parcel.writeFloat(cost);
        // Strings after the floats: category name, subcategory id, subcategory name, then working
        // hours, in the order readPlaceDataParcel expects.
        parcel.writeString(categoryName);
        parcel.writeString(subCategoryId);
        parcel.writeString(subCategoryName);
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
        // Each array is read back at its own parcelled length, and a missing one stays null; the
        // images count before them is skipped.
        source.readInt();
        // createStringArray returns a new array of the stored length, or null where -1 was written
        // for a missing array.
        images = source.createStringArray();
        imagesNames = source.createStringArray();
        imagesThumbs = source.createStringArray();
        stars = source.readFloat();
        security = source.readFloat();
        girls = source.readFloat();
        cost = source.readFloat();
        categoryName = source.readString();
        subCategoryId = source.readString();
        subCategoryName = source.readString();
        workingHours = source.readString();
    }

    /**
     * SubCategory's readTypedList builds each parcelled place through this creator.
     */
    public static final Creator<PlaceData> CREATOR = new Creator<PlaceData>() {
        @Override
        public PlaceData createFromParcel(Parcel in) {
            return new PlaceData(in);
        }

        @Override
        public PlaceData[] newArray(int size) {
            return new PlaceData[size];
        }
    };

}
