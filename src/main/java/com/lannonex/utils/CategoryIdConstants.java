/*
 * String ids of place categories, which getCategoryNameForId compares case-insensitively against a
 * place's category id. Several ids, such as CATEGORY_ADULT_BARS and CATEGORY_ESCORTS, map to one
 * label there.
 */
package com.lannonex.utils;

public class CategoryIdConstants {

public static final String CATEGORY_BARS = "12";
public static final String CATEGORY_DANCING = "8";
public static final String CATEGORY_LGBT = "28";
public static final String CATEGORY_FUN_HOTELS = "33";
public static final String CATEGORY_OTHER = "43";
public static final String CATEGORY_ESCORTS = "34";
public static final String CATEGORY_RED_DOORS = "21";
public static final String CATEGORY_RED_LIGHTS = "39";
public static final String CATEGORY_ADULT_MASSAGE = "24";
public static final String CATEGORY_ADULT_BARS = "2";
public static final String CATEGORY_EXCLUSIVE	= "35";

}
