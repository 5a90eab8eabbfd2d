/*
 * Parses the categories response with Gson into a status and a data object whose categories array
 * holds each category with its own list of subcategories. Strings default to empty and counts to
 * zero, so keys missing from a category or subcategory keep those defaults instead of null.
 */
package com.lannonex.items;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class CategoryResponseItem {

    @SerializedName("status")
    public String status = "";

    @SerializedName("data")
    public CategoryResponseItemDataArray data;

    public static class CategoryResponseItemDataArray{
        @SerializedName("categories")
        public ArrayList<CategoryResponseItemData> categories = new ArrayList<>();
    }

    public static class CategoryResponseItemData {
        @SerializedName("category")
        public String categoryName = "";
        @SerializedName("categoryID")
        public String categoryID = "";
        @SerializedName("placesCount")
        public int placesCount = 0;
        @SerializedName("image")
        public String categoryImage = "";
        @SerializedName("seen")
        public String seen = "";
        @SerializedName("subcategories")
        public ArrayList<SubcategoryItemData> subcategoriesList = new ArrayList<>();
    }

    public static class SubcategoryItemData{
        @SerializedName("subCategory")
        public String subCategoryName = "";
        @SerializedName("subCategoryID")
        public String SubCategoryId = "";
        /**
         * Uses the same placesCount key as the category count, but read within each subcategory
         * object.
         */
        @SerializedName("placesCount")
        public int subCategoryPlacesCount = 0;
        @SerializedName("seen")
        public String seen = "";
        @SerializedName("image")
        public String subCategoryImage = "";
    }
}
