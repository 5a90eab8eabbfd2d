/*
 * Base screen for the app's activities. It shares one static HTTP client, loads two typefaces,
 * colours and centres the action-bar title, and reads and writes a single private preferences file
 * holding city, language, location, token, purchases, favorites and other settings. Subclasses
 * call initDrawerLayout after setContentView to attach the navigation fragment and, optionally, a
 * drawer toggle; the toggle's state is synced in onPostCreate. A purchase id is added to the
 * stored set only after the server accepts its POST. Favorites are stored as one JSON array string
 * of {cityName, placeData} objects, which addRemoveFavorite toggles and getFavoritePlaces decodes.
 */
package com.lannonex;

import android.app.ActionBar;
import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.widget.DrawerLayout;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.mop.R;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.lannonex.fragments.NavigationFragment;
import com.lannonex.items.CityChooserItem;
import com.lannonex.items.PlaceData;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BaseActivity extends Activity {

	public static final String base64EncodedPublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";

	public static final String KEY_PREFERENCES = "sharedPreferencesMOP";
	public static final String KEY_ACCESS_TOKEN = "accessTokenMOP";
	public static final String KEY_PURCHASED_ITEMS = "purchasedItems";
	public static final String KEY_NEAR_ME_COUNT = "nearMeCount";
	private static final String KEY_FAVORITE_PLACES = "favorite_places";
	private static final String KEY_HIV_FREQUENCY = "hivFrequency";
	private static final String KEY_LAST_DAY_OF_TRIP = "lastDayOfTrip";
	public static final String KEY_CITY_STATS = "keyCityStats";

	/**
	 * Static, so every activity shares one client; only the first onCreate that finds it null
	 * creates it.
	 */
	public static AsyncHttpClient client = null;

	public static final String NAVIGATION_FRAGMENT_TAG = "navigationFragment";

	/**
	 * Filled in onCreate from the server_url resource; request paths are appended to it.
	 */
	public String serverUrl = "";

	private DrawerLayout mDrawerLayout;
	private ActionBarDrawerToggle mDrawerToggle;

	/**
	 * In-memory copy of the access token; null means it has not been read yet, and getToken then
	 * loads it lazily.
	 */
	private String token = null;

	/**
	 * Set at the end of onPostCreate so that a late initDrawerLayout call knows it must sync the
	 * toggle itself.
	 */
	private boolean isPostCreateCalled = false;
	/**
	 * Decides in onOptionsItemSelected whether the home button closes the screen or goes to the
	 * drawer toggle.
	 */
	private boolean showDrawerToggle = false;

	private String KEY_CITY_ID = "city_id";
	private String KEY_LANGUAGE_ID = "language_id";
	private String KEY_LANGUAGE_NAME = "language_name";
	private String KEY_LANGUAGE_LOCALE = "language_locale";
	private String KEY_CITY_NAME = "city_name";

	public Typeface titleTypeFace = null;
	public Typeface textTypeFace = null;
	private Gson gson = null;
	private ProgressDialog progessDialog = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		serverUrl = this.getString(R.string.server_url);
		if (client == null) {
			client = new AsyncHttpClient();
		}
		super.onCreate(savedInstanceState);

		gson = new GsonBuilder().create();

		titleTypeFace = Typeface.createFromAsset(getAssets(), "fonts/opensans_condbold.ttf");
		textTypeFace = Typeface.createFromAsset(getAssets(), "fonts/lato_light.ttf");
		
		Drawable actionBarBgDrawable = new ColorDrawable(getResources().getColor(R.color.action_bar_color));
		ActionBar actionBar = getActionBar();
		if (actionBar != null) {
			actionBar.setBackgroundDrawable(actionBarBgDrawable);
			// centerActionBarTitle applies titleTypeFace, so the fonts have to be loaded above
			// before this call.
			centerActionBarTitle();
		}
		
		// Created once here; savePurchasedItem recreates it if it is null.
		progessDialog = new ProgressDialog(this);
		progessDialog.setMessage(getString(R.string.gen_please_wait));
	}

	protected void onResume()
	{
		super.onResume();
		// updateTexts is an empty hook here; subclasses override it to refresh their labels each
		// time the screen comes back to the foreground.
		updateTexts();
	}
	
	public void updateTexts() {}

	/**
	 * A null id removes both the city id and the city name; otherwise both are stored. Each value
	 * is written with its own commit.
	 */
	public void setCityInfo(String id, String name)
	{
		SharedPreferences sharedPreferences = getSharedPreferences(KEY_PREFERENCES, MODE_PRIVATE);
		if (id == null) {
			sharedPreferences.edit().remove(KEY_CITY_ID).commit();
			sharedPreferences.edit().remove(KEY_CITY_NAME).commit();
		}else {
			sharedPreferences.edit().putString(KEY_CITY_ID, id).commit();
			sharedPreferences.edit().putString(KEY_CITY_NAME, name).commit();
		}
	}
	
	public Set<String> getPurchasedItems() {
		SharedPreferences sharedPreferences = getSharedPreferences(KEY_PREFERENCES, MODE_PRIVATE);
		// The default is a new empty set. The instance returned must not be modified, which is why
		// callers that add to it copy it first.
		return sharedPreferences.getStringSet(KEY_PURCHASED_ITEMS, new LinkedHashSet<String>());		
	}
	
	/**
	 * Shows the wait dialog and POSTs to the endpoint for the id: "4" goes to activate_tips and
	 * "1" goes to activate_extra_content. Only a successful response adds the id to the stored
	 * purchase set. Any other id sends no request.
	 */
	public void savePurchasedItem(final String id) {
		if (progessDialog == null) {
			progessDialog = new ProgressDialog(this);
			progessDialog.setMessage(getString(R.string.gen_please_wait));
		}
		
		if (!progessDialog.isShowing()) {
			progessDialog.show();	
		}
		
		// "4" activates tips, "1" activates extra content
		if ("4".equals(id)) {
			client.post(serverUrl + getString(R.string.request_activate_tips), new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
					// The response can arrive after the screen has started closing, so the dialog
					// is dismissed only while the activity is not finishing.
					if (!BaseActivity.this.isFinishing()) {
						progessDialog.dismiss();	
					}					
					System.out.println("response = " + new String(responseBody));
					SharedPreferences sharedPreferences = getSharedPreferences(KEY_PREFERENCES, MODE_PRIVATE);
					Editor edit = sharedPreferences.edit();
					
					// A fresh copy is edited, not the set the platform returned. For example, a
					// stored {"1"} with id "4" is written back as {"1","4"}, and an id already
					// present leaves the set unchanged.
					Set<String> purchasedItems = new LinkedHashSet<String>(getPurchasedItems());
					purchasedItems.add(id);
					
					edit.putStringSet(KEY_PURCHASED_ITEMS, purchasedItems);
					edit.commit();
				}
				
				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
						Throwable error) {
					System.out.println("response = " + (responseBody != null ? new String(responseBody) : null));
					if (!BaseActivity.this.isFinishing()) {
						progessDialog.dismiss();	
					}					
				}
			});
		}else if ("1".equals(id)) {
			client.post(serverUrl + getString(R.string.request_activate_extra_content), new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
					if (!BaseActivity.this.isFinishing()) {
						progessDialog.dismiss();	
					}
					SharedPreferences sharedPreferences = getSharedPreferences(KEY_PREFERENCES, MODE_PRIVATE);
					Editor edit = sharedPreferences.edit();
					
					Set<String> purchasedItems = new LinkedHashSet<String>(getPurchasedItems());
					purchasedItems.add(id);
					
					edit.putStringSet(KEY_PURCHASED_ITEMS, purchasedItems);
					edit.commit();
				}
				
				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
					if (!BaseActivity.this.isFinishing()) {
						progessDialog.dismiss();
					}
				}
			});
		}
	}
	
	/**
	 * Exact, case-sensitive match against the stored set; it is false when nothing has been
	 * purchased.
	 */
	public boolean isPackagePurchased(String id) {
		Set<String> purchasedItems = getPurchasedItems();
		for (String it : purchasedItems) {
			if (id.equals(it)) {
				return true;
			}
		}
		return false;
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Opens an analytics session with the key from resources; onStop closes it.
		FlurryAgent.onStartSession(this, getString(R.string.flurry_analytics_api_key));	
		
		// The event is named after the action-bar title when one is set, otherwise after the
		// activity's simple class name.
		if (getActionBar() != null && getActionBar().getTitle() != null) {
			FlurryAgent.logEvent(getActionBar().getTitle().toString());
		}else {
			FlurryAgent.logEvent(getClass().getSimpleName().toString());
		}
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}
	
	/**
	 * Stores the raw response text; getCityStats parses it only when asked.
	 */
	public void saveCityStats(String responseString) {
		SharedPreferences sharedPreferences = getSharedPreferences(KEY_PREFERENCES, MODE_PRIVATE);
		sharedPreferences.edit().putString(KEY_CITY_STATS, responseString).commit();
	}
	
	public CityChooserItem getCityStats() {
		SharedPreferences sharedPreferences = getSharedPreferences(KEY_PREFERENCES, MODE_PRIVATE);
		String responseString = sharedPreferences.getString(KEY_CITY_STATS, "");
		// An empty string means nothing has been saved, so null is returned; otherwise Gson maps
		// the text onto CityChooserItem.
		if (!"".equalsIgnoreCase(responseString)) {
			return gson.fromJson(responseString, CityChooserItem.class);
		}
		return null;
	}
	
	
	/**
	 * Toggles a place. If an entry whose placeData id matches (ignoring case) exists, it is
	 * removed; otherwise {cityName, placeData} is appended. For example, with [A, B] stored,
	 * toggling B leaves [A] and toggling C gives [A, B, C].
	 */
	public void addRemoveFavorite(PlaceData placeData, String cityName) {
		Gson gson = new GsonBuilder().create();
		
		SharedPreferences sharedPreferences = getSharedPreferences(KEY_PREFERENCES, MODE_PRIVATE);
		Editor edit = sharedPreferences.edit();
		String favoritePlacesJsonString = sharedPreferences.getString(KEY_FAVORITE_PLACES, "");
		JSONArray jsonArray = null;
		try {
			if ("".equals(favoritePlacesJsonString)) {
				jsonArray = new JSONArray();
			}else {
				jsonArray = new JSONArray(favoritePlacesJsonString);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Text that fails to parse falls back to an empty array, so the stored value is
		// overwritten by the commit below.
		if (jsonArray == null) {
			jsonArray = new JSONArray();
		}
		
		// An empty list has nothing to search, so the place is appended directly in the else
		// branch.
		if (jsonArray.length() != 0) {
			int len = jsonArray.length();
			boolean isRemove = false;
			int removeIndex = -1;
			for (int i = 0; i < len; i++) {
				JSONObject jo = null;
				try {
					jo = jsonArray.getJSONObject(i).getJSONObject("placeData");
					PlaceData curPlaceData = gson.fromJson(jo.toString(), PlaceData.class);
					if (curPlaceData.id.equalsIgnoreCase(placeData.id)) {
						isRemove = true;
						removeIndex = i;
						break;
					}
				} catch (JSONException e) {
					// Entries without a placeData object are skipped and can never match.
					continue;
				}
			}
			if (isRemove) {
				// The array is rebuilt without the matched entry.
				jsonArray = removeObjectAtIndex(jsonArray, removeIndex);
			}else {
				JSONObject jsonObject = new JSONObject();
				try {
					jsonObject.put("cityName", cityName);
					jsonObject.put("placeData", placeData.toJSONObject());
					jsonArray.put(jsonObject);
				} catch (JSONException e) {
				}
			}
		}else {
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("cityName", cityName);
				jsonObject.put("placeData", placeData.toJSONObject());
				jsonArray.put(jsonObject);
			} catch (JSONException e) {
			}
		}
		
		edit.putString(KEY_FAVORITE_PLACES, jsonArray.toString());
		edit.commit();
	}
	
	
	/**
	 * Stored as given; getLastDateOfTrip returns "" until it is set.
	 */
	public void setLastDateOfTrip(String dateString) {
		SharedPreferences sharedPreferences = getSharedPreferences(KEY_PREFERENCES, MODE_PRIVATE);
		sharedPreferences.edit().putString(KEY_LAST_DAY_OF_TRIP, dateString).commit();
	}
	
	public String getLastDateOfTrip() {
		SharedPreferences sharedPreferences = getSharedPreferences(KEY_PREFERENCES, MODE_PRIVATE);
		return sharedPreferences.getString(KEY_LAST_DAY_OF_TRIP, "");
	}
	
	/**
	 * Decodes the whole favorites list on each call and compares ids ignoring case.
	 */
	public boolean isPlaceFavorite(String id) {
		ArrayList<PlaceData> places = getFavoritePlaces();
		for (PlaceData data : places) {
			if (data.id.equalsIgnoreCase(id)) {
				return true;
			}
		}
		return false;
	}
	
	public String getLanguageId()
	{
		SharedPreferences sp = this.getSharedPreferences(KEY_PREFERENCES, MODE_PRIVATE);
		// Defaults when nothing has been set: id "1" here, name "English" and locale "" in the two
		// getters below.
		return sp.getString(KEY_LANGUAGE_ID, "1");
	}
	
	public String getLanguageName()
	{
		SharedPreferences sp = this.getSharedPreferences(KEY_PREFERENCES, MODE_PRIVATE);
		return sp.getString(KEY_LANGUAGE_NAME, "English");
	}
	
	/**
	 * All three values go into one commit, so they change together.
	 */
	public void setLanguage(String id, String name, String locale) {
		SharedPreferences sp = this.getSharedPreferences(KEY_PREFERENCES, MODE_PRIVATE);
		Editor spe = sp.edit();
		spe.putString(KEY_LANGUAGE_ID, id);
		spe.putString(KEY_LANGUAGE_NAME, name);
		spe.putString(KEY_LANGUAGE_LOCALE, locale);
		spe.commit();
	}
	
	public String getLanguageLocale()
	{
		SharedPreferences sp = this.getSharedPreferences(KEY_PREFERENCES, MODE_PRIVATE);
		return sp.getString(KEY_LANGUAGE_LOCALE, "");
	}
	
	public void setHivFrequency(String hivFrequencyId) {
		SharedPreferences sharedPreferences = getSharedPreferences(KEY_PREFERENCES, MODE_PRIVATE);
		sharedPreferences.edit().putString(KEY_HIV_FREQUENCY, hivFrequencyId).commit();
	}
	
	/**
	 * Maps the stored id to a localized label: "1" (also the default) gives hiv_6_hour, "2" gives
	 * hiv_12_hour, "3" gives hiv_24_hour, and any other id gives "".
	 */
	public String getHivFrequency() {
		SharedPreferences sharedPreferences = getSharedPreferences(KEY_PREFERENCES, MODE_PRIVATE);
		String hivAlertsFrequencyId = sharedPreferences.getString(KEY_HIV_FREQUENCY, "1");
		String txt = "";
		if ("1".equals(hivAlertsFrequencyId)) {
			txt = getString(R.string.hiv_6_hour);
		}else if ("2".equals(hivAlertsFrequencyId)) {
			txt = getString(R.string.hiv_12_hour);
		}else if ("3".equals(hivAlertsFrequencyId)) {
			txt = getString(R.string.hiv_24_hour);
		}
		return txt;
	}
	
	/**
	 * Raw stored id, with the same default "1" that getHivFrequency uses.
	 */
	public String getHivFrequencyId() {
		SharedPreferences sharedPreferences = getSharedPreferences(KEY_PREFERENCES, MODE_PRIVATE);
		return sharedPreferences.getString(KEY_HIV_FREQUENCY, "1");
	}
	
	/**
	 * For each entry, the placeData value is read as text and parsed by Gson, and the entry's
	 * cityName is copied onto the result. Entries missing either key are logged and skipped.
	 */
	public ArrayList<PlaceData> getFavoritePlaces() {
		Gson gson = new GsonBuilder().create();
		
		SharedPreferences sharedPreferences = getSharedPreferences(KEY_PREFERENCES, MODE_PRIVATE);
		String favoritePlacesJsonString = sharedPreferences.getString(KEY_FAVORITE_PLACES, "");
		JSONArray jsonArray = null;
		try {
			if ("".equals(favoritePlacesJsonString)) {
				jsonArray = new JSONArray();
			}else {
				jsonArray = new JSONArray(favoritePlacesJsonString);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (jsonArray == null) {
			jsonArray = new JSONArray();
		}
		
		ArrayList<PlaceData> favoritePlaces = new ArrayList<PlaceData>();
		int len = jsonArray.length();
		for (int i = 0; i < len; i++) {
			PlaceData placeData = null;
			try {
				placeData = gson.fromJson(jsonArray.getJSONObject(i).getString("placeData"), PlaceData.class);
				placeData.cityName = jsonArray.getJSONObject(i).getString("cityName");
			} catch (JSONException e) {
				e.printStackTrace();
				continue;
			}
			favoritePlaces.add(placeData);
		}
		
		return favoritePlaces;
	}
	
	/**
	 * Counts raw array entries without decoding them, so it also counts entries that
	 * getFavoritePlaces would skip.
	 */
	public int getFavoritePlacesCount() {
		SharedPreferences sharedPreferences = getSharedPreferences(KEY_PREFERENCES, MODE_PRIVATE);
		String favoritePlacesJsonString = sharedPreferences.getString(KEY_FAVORITE_PLACES, "");
		JSONArray jsonArray = null;
		try {
			if ("".equals(favoritePlacesJsonString)) {
				jsonArray = new JSONArray();
			}else {
				jsonArray = new JSONArray(favoritePlacesJsonString);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (jsonArray == null) {
			jsonArray = new JSONArray();
		}
		return jsonArray.length();
	}
	
	/**
	 * Copies every element except the one at index; an index of -1 or out of range gives a full
	 * copy.
	 */
	private JSONArray removeObjectAtIndex(JSONArray jsonArray, int index) {
		JSONArray newJsonArray = new JSONArray();
		int len = jsonArray.length();
		for (int i = 0; i < len; i++) {
			if (i != index) {
				try {
					newJsonArray.put(jsonArray.get(i));
				} catch (JSONException e) {
				}
			}
		}
		return newJsonArray;
	}
	
	/**
	 * Returns "" when no city has been chosen or after setCityInfo(null, ...).
	 */
	public String getCityId()
	{
		SharedPreferences sp = this.getSharedPreferences(KEY_PREFERENCES, MODE_PRIVATE);
		return sp.getString(KEY_CITY_ID, "");
	}
	
	public String getCityName()
	{
		SharedPreferences sp = this.getSharedPreferences(KEY_PREFERENCES, MODE_PRIVATE);
		return sp.getString(KEY_CITY_NAME, "");
	}
	
	public void setNearMePlacesCount(int nearMeCount) {
		SharedPreferences sharedPreferences = getSharedPreferences(KEY_PREFERENCES, MODE_PRIVATE);
		sharedPreferences.edit().putInt(KEY_NEAR_ME_COUNT, nearMeCount).commit();
	}
	
	public int getNearMeCount() {
		SharedPreferences sharedPreferences = getSharedPreferences(KEY_PREFERENCES, MODE_PRIVATE);
		// -1 means no count has been stored yet.
		return sharedPreferences.getInt(KEY_NEAR_ME_COUNT, -1);
	}

	/**
	 * Needs setContentView first, because it looks up drawer_layout; without that view it does
	 * nothing. Otherwise it swaps a new NavigationFragment into the container under
	 * NAVIGATION_FRAGMENT_TAG. commitAllowingStateLoss keeps the commit from throwing if state has
	 * already been saved. The two string ids are handed to the toggle as its open and close
	 * descriptions.
	 */
	protected void initDrawerLayout(boolean showDrawerToggle, int string_name, int string_name2) {
		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		if (mDrawerLayout != null) {
			this.showDrawerToggle = showDrawerToggle;

			FragmentManager fragmentManager = getFragmentManager();
			FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
			fragmentTransaction.replace(R.id.navigation_bar_fragment_container, new NavigationFragment(),
					NAVIGATION_FRAGMENT_TAG);
			fragmentTransaction.commitAllowingStateLoss();

			ActionBar ab = getActionBar();

			// With the toggle, the home button opens the drawer; without it, home shows the up
			// arrow and onOptionsItemSelected finishes the activity.
			if (showDrawerToggle) {
				mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, R.drawable.ic_drawer, string_name, string_name2) {
					/** Called when a drawer has settled in a completely closed state. */
					public void onDrawerClosed(View view) {
						super.onDrawerClosed(view);
						invalidateOptionsMenu(); // creates call to onPrepareOptionsMenu()
					}

					/** Called when a drawer has settled in a completely open state. */
					public void onDrawerOpened(View drawerView) {
						super.onDrawerOpened(drawerView);
						invalidateOptionsMenu(); // creates call to onPrepareOptionsMenu()
					}
				};

				mDrawerLayout.setDrawerListener(mDrawerToggle);
				// onPostCreate has already run and synced nothing, so this toggle must be synced
				// here or its icon would not match the drawer.
				if (isPostCreateCalled) {
					mDrawerToggle.syncState();
				}
				ab.setDisplayHomeAsUpEnabled(true);
				ab.setHomeButtonEnabled(true);
				// A transparent icon hides the app icon while the home button stays enabled.
				ab.setIcon(new ColorDrawable(this.getResources().getColor(android.R.color.transparent)));
			} else {
				ab.setDisplayHomeAsUpEnabled(true);
				ab.setIcon(new ColorDrawable(this.getResources().getColor(android.R.color.transparent)));
			}
		}
	}

	/**
	 * A toggle created during onCreate is synced here, after state restore.
	 */
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);

		if (mDrawerToggle != null) {
			// Sync the toggle state after onRestoreInstanceState has occurred.
			mDrawerToggle.syncState();
		}
		isPostCreateCalled = true;
	}

	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		
		// Keeps the toggle's indicator in step with the new configuration.
		mDrawerToggle.onConfigurationChanged(newConfig);
	}

	public DrawerLayout getDrawerLayout() {
		return mDrawerLayout;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Without a toggle, home finishes the activity and the item still falls through to the
		// superclass.
		if (!showDrawerToggle) {
			if (item.getItemId() == android.R.id.home) {
				finish();
			}
		} else if (mDrawerToggle.onOptionsItemSelected(item)) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Updates both the stored value and the in-memory copy, so later getToken calls skip the read.
	 */
	public void saveToken(String token) {
		SharedPreferences sharedPreferences = getSharedPreferences(KEY_PREFERENCES, MODE_PRIVATE);
		sharedPreferences.edit().putString(KEY_ACCESS_TOKEN, token).commit();
		this.token = token;
	}

	/**
	 * The first call reads preferences ("" if nothing was ever saved); later calls return the
	 * cached value.
	 */
	public String getToken() {
		if (token == null) {
			SharedPreferences sharedPreferences = getSharedPreferences(KEY_PREFERENCES, MODE_PRIVATE);
			token = sharedPreferences.getString(KEY_ACCESS_TOKEN, "");
		}

		return token;
	}

	public void addShopItem(String itemId) {
		
	}
	
	/**
	 * Null clears both coordinates. Otherwise each is stored as text from String.valueOf so that
	 * getLocation can parse it back with parseDouble.
	 */
	public void setLocation(LatLng latLng)
	{
		SharedPreferences preferences = this.getSharedPreferences(KEY_PREFERENCES, MODE_PRIVATE);
		Editor edit = preferences.edit();
		if (latLng == null)
		{
			edit.remove("latitude");
			edit.remove("longitude");
		} else {
			edit.putString("latitude", String.valueOf(latLng.latitude));
			edit.putString("longitude", String.valueOf(latLng.longitude));	
		}
		edit.commit();
	}
	
	/**
	 * Rebuilds the LatLng saved by setLocation; it returns null when no latitude is stored.
	 */
	public LatLng getLocation()
	{
		SharedPreferences preferences = this.getSharedPreferences(KEY_PREFERENCES, MODE_PRIVATE);
		String lat = preferences.getString("latitude", "");
		String lng = preferences.getString("longitude", "");
		if ("".equals(lat) || "".equals("lng") || lat == null || lng == null)
		{
			return null;
		}
		return new LatLng(Double.parseDouble(lat), Double.parseDouble(lng));
	}
	
	public void centerActionBarTitle() {
		// Looks up the platform's action_bar_title view id by name; when it is not found (0), the
		// title is left as it is.
		int titleId = getResources().getIdentifier("action_bar_title", "id", "android");
        if (titleId > 0) {
            TextView titleTextView = (TextView) findViewById(titleId);
            
            DisplayMetrics metrics = getResources().getDisplayMetrics();

            // Setting the width to the full screen width makes centre gravity centre the text
            // across the whole bar, not just the title's own space; on a 1080 px wide screen the
            // title view becomes 1080 px wide.
            LinearLayout.LayoutParams txvPars = (LinearLayout.LayoutParams)titleTextView.getLayoutParams();
            txvPars.gravity = Gravity.CENTER_HORIZONTAL;
            txvPars.width = metrics.widthPixels;
            titleTextView.setLayoutParams(txvPars);
            titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.actionbar_title_size));
            titleTextView.setTypeface(titleTypeFace);
            titleTextView.setGravity(Gravity.CENTER);
        }
	}
	
	/**
	 * Closes the left drawer; this is a no-op on screens without a drawer layout.
	 */
	public void closeDrawer() {
		if (mDrawerLayout != null) {
			mDrawerLayout.closeDrawer(Gravity.LEFT);
		}
	}
}
