/*
 * Shows a list screen in one of two modes, picked by an intent extra: places near the device's
 * location, or a city's top places. onCreate builds the list with a 16:9 sponsored slider as its
 * header and posts one request to the server. On success it parses the JSON with Gson, sorts
 * places with ByStarsComparator and hands them to showNearMe or showTopPlaces. Both fill
 * NearMeAdapter and then call initHeaderAdapter, which either starts the timed slider or drops the
 * header when nothing is sponsored. The lifecycle methods share the pauseSlider flag and the
 * handler with the slider.
 */
package com.lannonex.near_me;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.example.mop.R;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.lannonex.BaseActivity;
import com.lannonex.Views.CirclePageIndicator;
import com.lannonex.adapters.NearMeHeaderAdapter;
import com.lannonex.items.NearMeResponseItem;
import com.lannonex.items.NearMeResponseItem.NearMeCategoryData;
import com.lannonex.items.NearMeResponseItem.SubCategory;
import com.lannonex.items.PlaceData;
import com.lannonex.items.TopPlacesResponseItem;
import com.lannonex.utils.AnaliticUtils;
import com.lannonex.utils.ByStarsComparator;
import com.lannonex.utils.OSUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import org.apache.http.Header;

public class NearMeActivity extends BaseActivity {
	
	/**
	 * Intent extra that selects the mode; its value is KEY_NEAR_ME or KEY_TOP_PLACES.
	 */
	public static final String KEY_LOAD_PAGE = "selectedPage";
	
	public static final int KEY_NEAR_ME = 0;
	public static final int KEY_TOP_PLACES = 1;
	
	private ListView nearMeItemsList = null;
	private NearMeAdapter adapter = null;
	private Gson gson = null;
	/**
	 * Mode read from the intent in onCreate, defaulting to KEY_NEAR_ME; onSuccess and the
	 * analytics event branch on it again.
	 */
	public int selectedPage = 0;
	
	private NearMeHeaderAdapter headerAdapter = null;
	private CirclePageIndicator indicator = null;
	private ViewPager headerViewPager = null;
	private ArrayList<PlaceData> sponsoredPlaces = new ArrayList<PlaceData>();
	private View headerView = null;
	private Handler handler = new Handler();
	/**
	 * Only read in this class, by startSponsoredSliding and setNextImage; while it is 0 the slider
	 * gets scheduled and every tick counts as due.
	 */
	private long lastUpdateTime = 0;
	public static final long UPDATE_IMAGE_MILLIS = 5000;
	/**
	 * Set by onPause and cleared by onResume; setNextImage skips page moves while it is true.
	 */
	private boolean pauseSlider = false;
	private ProgressBar progressBar = null;
	private TextView msgTextView = null;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_near_me);
		gson = new GsonBuilder().create();
		nearMeItemsList = (ListView) findViewById(R.id.near_me_listview);
		selectedPage = getIntent().getIntExtra(KEY_LOAD_PAGE, KEY_NEAR_ME);
		progressBar = (ProgressBar) findViewById(R.id.progress_bar);
		msgTextView = (TextView) findViewById(R.id.msg_textview);
		
		int width = OSUtils.getDisplayWidth(this);
		
		// 16:9 height for the slider, using integer division: a width of 1080 gives 9720 / 16 =
		// 607.
		int height = width * 9 / 16; 
		
		// The flag tells the adapter which of the two modes it serves.
		adapter = new NearMeAdapter(this, selectedPage == KEY_NEAR_ME);
		
		int titleId = selectedPage == KEY_NEAR_ME ? R.string.title_activity_near_me : R.string.title_activity_top_places;
		
		initDrawerLayout(true, R.string.app_name, titleId);
		getActionBar().setTitle(titleId);

		// Inflated against the list without attaching, so the header gets the list's layout
		// params; the header is added before setAdapter, as older platform versions require.
		headerView = NearMeActivity.this.getLayoutInflater().inflate(R.layout.near_me_header_layout, nearMeItemsList, false);
		nearMeItemsList.addHeaderView(headerView);
		headerViewPager = (ViewPager) headerView.findViewById(R.id.city_chooser_pager);
		
		// Keeps up to five pages on each side of the current one alive, so the slider does not
		// rebuild them while sliding.
		headerViewPager.setOffscreenPageLimit(5);
		
		ViewGroup.LayoutParams lp = headerViewPager.getLayoutParams();
		lp.height = height;
		headerViewPager.setLayoutParams(lp);
		
		indicator = (CirclePageIndicator) findViewById(R.id.image_pager_indicator);
		nearMeItemsList.setAdapter(adapter);
		
		RequestParams params = new RequestParams();
		String url = "";
		if(selectedPage == KEY_NEAR_ME){
			if(getLocation() == null){
				OSUtils.showInfoDialog(this, getString(R.string.msg_near_me_no_location_title), getString(R.string.msg_near_me_no_location_message));
				// With no location the dialog is shown and onCreate stops here: no request is
				// sent, the progress bar stays hidden and no analytics event is tracked.
				return;
			}
			// The request body is one form field, data, holding the location, the search radius
			// from resources and the city id.
			params.add("data", "{'lat': " + getLocation().latitude + ", 'lng': " + getLocation().longitude + ", 'distance' : " + getString(R.string.request_distance_radius) + ",  'cityId' : " + getCityId() + "}");
		    url = getString(R.string.server_url) + getString(R.string.getNearMe);
		}else if(selectedPage == KEY_TOP_PLACES){
			// Top places need only the city and a result limit from resources.
			params.add("data", "{ 'cityId': " + getCityId() + ", 'limit': " + getString(R.string.top_places_request_limit) + " }");
		    url = getString(R.string.server_url) + getString(R.string.getTopPlaces);
		}
		
		progressBar.setVisibility(View.VISIBLE);
		
		client.post(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				
				// The response may arrive after the user has left; returning here avoids touching
				// the views of a finishing activity.
				if(isFinishing()) {
					return;
				}
				progressBar.setVisibility(View.GONE);
				
				ByStarsComparator byStars = new ByStarsComparator();
				
				if(selectedPage == KEY_NEAR_ME){
					NearMeResponseItem nearMeResponse = gson.fromJson(new String(responseBody), NearMeResponseItem.class);
					//merge all massage categories into one, placed where the first of them was
					NearMeCategoryData massageCategory = new NearMeCategoryData();
					massageCategory.name = getString(R.string.gen_massage);
					massageCategory.places = new ArrayList<PlaceData>();
					massageCategory.subCategories = new ArrayList<NearMeResponseItem.SubCategory>();
					massageCategory.id = null;
					
					// Takes the id of the first matching category that has one and pools the
					// sub-categories and places of all matches; a match is a case-insensitive
					// substring test on the name.
					for (NearMeCategoryData category : nearMeResponse.data.categories) {
						if(category.name.toLowerCase().contains("massage")){
							if(massageCategory.id == null){
								massageCategory.id = category.id;
							}
							massageCategory.subCategories.addAll(category.subCategories);
							massageCategory.places.addAll(category.places);
						}
					}
					
					// Finds where the first massage category sits, so the merged one can take its
					// place. Example: [Bars, Thai massage, Spa, Massage chairs] gives index 1 and
					// ends as [Bars, Massage, Spa].
					int index = -1;
					for (int i = 0; i < nearMeResponse.data.categories.size(); i++) {
						if(nearMeResponse.data.categories.get(i).name.toLowerCase().contains("massage")){
							index = i;
							break;
						}
					}
					
					// Matches are collected first and removed afterwards, because removing from
					// the list inside its own for-each loop would throw
					// ConcurrentModificationException.
					ArrayList<NearMeCategoryData> removeData = new ArrayList<NearMeCategoryData>();
					for (NearMeCategoryData data : nearMeResponse.data.categories){
						if(data.name.toLowerCase().contains("massage")){
							removeData.add(data);
						}
					}
					for (NearMeCategoryData data : removeData){
						nearMeResponse.data.categories.remove(data);
					}
					
					// With no massage category, index stays -1 and nothing is inserted.
					if(index > -1 && massageCategory.id != null){
						nearMeResponse.data.categories.add(index, massageCategory);
					}
					
					// Sorting each category's places here makes the adapter rows show them in star
					// order.
					for (NearMeCategoryData category : nearMeResponse.data.categories) {
						Collections.sort(category.places, byStars);
					}
					 
					showNearMe(nearMeResponse);
				}else if(selectedPage == KEY_TOP_PLACES){
					TopPlacesResponseItem topPlacesResponse = gson.fromJson(new String(responseBody), TopPlacesResponseItem.class);
					// Sorted before grouping, so the five-place caps in showTopPlaces keep the
					// first five in star order.
					Collections.sort(topPlacesResponse.data.places, byStars);
					showTopPlaces(topPlacesResponse);
				}
				
			    
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				// A failure only shows a generic message; the list stays empty.
				progressBar.setVisibility(View.GONE);
				msgTextView.setVisibility(View.VISIBLE);
				msgTextView.setText(R.string.msg_something_wrong_try_later);
			}
		});
		
		String eventName = selectedPage == KEY_NEAR_ME ? " Near Me" : "Top Places";
		// Tracked as soon as the request is queued, before any response arrives.
		AnaliticUtils.trackEvent(this, getClass().getSimpleName() + " - " + eventName, eventName);
	}

	protected void onPause() {
		super.onPause();
		pauseSlider = true;
	}

	protected void onResume() {
		super.onResume();
		pauseSlider = false;
	}

	protected void onDestroy() {
		// Stops the sponsored slider, which would otherwise repost itself forever.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
	
	
	/**
	 * Turns the flat list of top places into one adapter row per category. Each place is filed
	 * under its category and under its sub-category, which is found by a case-insensitive id
	 * match. A sub-category keeps at most five places, and a category row keeps at most five
	 * overall. Example: seven places in one sub-category leave five in each list, and the last two
	 * are dropped. Rows are added in HashMap key order, not in response order.
	 */
	private void showTopPlaces(TopPlacesResponseItem topPlacesResponse) {
		HashMap<String, NearMeCategoryData> categoryMap = new HashMap<String, NearMeCategoryData>();
		HashMap<String, ArrayList<PlaceData>> placesMap = new HashMap<String, ArrayList<PlaceData>>();
		
		for (PlaceData data : topPlacesResponse.data.places) {
			
			NearMeCategoryData category = null;
			if(categoryMap.containsKey(data.categoryId)){
				category = categoryMap.get(data.categoryId);
			}else {
				category = new NearMeCategoryData();
				categoryMap.put(data.categoryId, category);
				category.id = data.categoryId;
				category.name = data.categoryName;
				category.subCategories = new ArrayList<NearMeResponseItem.SubCategory>();
			}
			
			SubCategory subCategory = null;
			for (SubCategory sub : category.subCategories) {
				if(sub.id.equalsIgnoreCase(data.subCategoryId)) {
					subCategory = sub;
					break;
				}
			}
			
			if(subCategory == null) {
				subCategory = new NearMeResponseItem.SubCategory();
				category.subCategories.add(subCategory);
				subCategory.name = data.subCategoryName;
				subCategory.id = data.subCategoryId;
			}
			
			if(subCategory.places.size() < 5) {
				subCategory.places.add(data);
			}
			
			ArrayList<PlaceData> placesArray = null;
			if(placesMap.containsKey(category.id)){
				placesArray = placesMap.get(category.id);
			}else{
				placesArray = new ArrayList<PlaceData>();
				placesMap.put(category.id, placesArray);
			}
			
			if(placesArray.size() < 5) {
				placesArray.add(data);
			}
		}
		
		if(categoryMap.size() > 0) {
			Set<String> keySet = categoryMap.keySet();
			Iterator<String> categoriesIterator = keySet.iterator();
			while (categoriesIterator.hasNext()) {
				NearMeAdapterItem item = new NearMeAdapterItem();
				String categoryId = categoriesIterator.next();
				NearMeCategoryData category = categoryMap.get(categoryId);
				// An empty or missing category name falls back to the name of its first
				// sub-category before the localized prefix is added.
				if("".equals(category.name) || category.name == null){
					if(category.subCategories != null && category.subCategories.size() > 0){
						category.name = category.subCategories.get(0).name;
					}
				}
				item.categoryName = getString(R.string.gen_top) + " " + category.name;
				item.subCategories = category.subCategories;
				item.places = placesMap.get(categoryId);
				adapter.add(item);
			}
		}
		
		// Replaces the sponsored list outright, whereas showNearMe appends to it.
		sponsoredPlaces = topPlacesResponse.data.sponsored;
		
		initHeaderAdapter();
	}
	
	/**
	 * Adds one row per category that has places, titled with the category name plus a localized
	 * suffix. It then fills the slider from the sponsored places, whose count is also passed to
	 * setNearMePlacesCount.
	 */
	private void showNearMe(NearMeResponseItem nearMeResponse) {
		for(NearMeResponseItem.NearMeCategoryData item : nearMeResponse.data.categories) {
			//do not add empty categories
			NearMeAdapterItem nearMeAdapterItem = new NearMeAdapterItem();
			if(item.places == null || item.places.size() == 0){
				continue;
			}
			
			nearMeAdapterItem.places = item.places;
			nearMeAdapterItem.categoryName = item.name + " " + getString(R.string.gen_nearby);
			adapter.add(nearMeAdapterItem);
		}
		sponsoredPlaces.addAll(nearMeResponse.data.sponsored);
		setNearMePlacesCount(sponsoredPlaces.size());
		// With no sponsored places the message view keeps showing, now with the empty-area text;
		// otherwise it is hidden.
		if(sponsoredPlaces.size() == 0){
			msgTextView.setText(R.string.error_empty_near_locations);
		}else{
			msgTextView.setVisibility(View.GONE);
		}
		initHeaderAdapter();
	}
	
	/**
	 * Called once per response; with no sponsored places the header is taken off the list instead
	 * of leaving an empty pager.
	 */
	private void initHeaderAdapter() {
		if(sponsoredPlaces.size() > 0){
			headerAdapter = new NearMeHeaderAdapter(sponsoredPlaces, this);
			headerViewPager.setAdapter(headerAdapter);
			indicator.setViewPager(headerViewPager);
			startSponsoredSliding();
		}else{
			nearMeItemsList.removeHeaderView(headerView);
		}
	}

	/**
	 * Advances the sponsored places slider every UPDATE_IMAGE_MILLIS.
	 */
	private void startSponsoredSliding() {
		// The runnable is posted only while lastUpdateTime is 0, so repeated calls cannot stack a
		// second ticker.
		if(lastUpdateTime == 0) {
			handler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					setNextImage();
					// Reposts itself on every tick, even while paused, so the slider resumes
					// without restarting; onDestroy removes it.
					handler.postDelayed(this, UPDATE_IMAGE_MILLIS);
				}
			}, UPDATE_IMAGE_MILLIS);
		}
	}
	
	private void setNextImage() {
		if(headerViewPager == null || pauseSlider) {
			return;
		}
		
		// Counts whole intervals since lastUpdateTime; while it is still 0, this is the epoch time
		// in ms divided by 5000, so it is positive and each tick advances.
		int pastCount = (int) ((System.currentTimeMillis() - lastUpdateTime) / UPDATE_IMAGE_MILLIS);
		int curIndex = -1;
		if(pastCount > 0) {
			// Moves one page forward and wraps: with 3 pages and page 2 showing, 3 is out of range
			// and the slider goes back to 0.
			curIndex = headerViewPager.getCurrentItem() + 1;
			if(curIndex >= headerAdapter.getCount() || curIndex < 0){
				curIndex = 0;
			}
		}
		
		if(curIndex >= 0) {
			try {
				// Goes through the indicator when it exists, so the dots follow the page;
				// otherwise it moves the pager directly.
				if(indicator != null) {
					indicator.setCurrentItem(curIndex);
				}else {
					headerViewPager.setCurrentItem(curIndex);
				}
			} catch (Exception e) {
			}
		}
	}
}
