/*
 * Shows a grid with one cell per place category for the current city, keeping only categories that
 * the server's category list also contains. The categories request's success handler stores the
 * categories and then requests every place; the places handler groups them by category id and adds
 * each matched group to the adapter. Tapping a cell regroups that cell's places by sub category
 * and opens CategoryListActivity with the groups. Pausing empties the adapter, and resuming
 * reloads the places once the categories are stored.
 */
package com.lannonex;

import android.app.SearchManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.SearchView;

import com.example.mop.R;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.lannonex.adapters.AllPlacesAdapter;
import com.lannonex.items.AllPlacesAdapterItem;
import com.lannonex.items.AllPlacesResponseItem;
import com.lannonex.items.CategoryResponseItem;
import com.lannonex.items.NearMeResponseItem;
import com.lannonex.items.PlaceData;
import com.lannonex.utils.AnaliticUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import org.apache.http.Header;

public class AllPlacesActivity extends BaseActivity
{
	private GridView allPlacesGrid = null;
	private AllPlacesAdapter adapter = null;
	/**
	 * Null until the categories request succeeds; onResume checks it to decide whether places can
	 * be reloaded.
	 */
	private CategoryResponseItem categoriesResponse = null;
	private Gson gson = null;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_top_places);

		gson = new GsonBuilder().create();
		initDrawerLayout(false, R.string.app_name, R.string.title_activity_all_places);
		// Categories must arrive before places. readTopPlaces runs from this request's success
		// callback (and from onResume once they are known), because showAllPlaces looks up each
		// group in categoriesResponse. If this request fails, places are never loaded.
		getCategoriesList();
		allPlacesGrid = (GridView) findViewById(R.id.all_places_grid);
		adapter = new AllPlacesAdapter(this);
		allPlacesGrid.setAdapter(adapter);
		allPlacesGrid.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick ( AdapterView<?> adapterView, View view, int position, long id)
			{
				AllPlacesAdapterItem selectedItem = adapter.getItem(position);
				showAllSubCategories(selectedItem.placeData);
			}
		});
		AnaliticUtils.trackEvent(this, getClass().getSimpleName(), "All Places");
	}

	/**
	 * Groups the tapped cell's places by subCategoryId into SubCategory entries and passes them in
	 * the categoriesList extra. The order of the list follows HashMap iteration, not the order of
	 * the input places.
	 */
	private void showAllSubCategories( ArrayList<PlaceData> placeDatas )
	{

		HashMap<String, ArrayList<PlaceData>> placesMap = new HashMap<String, ArrayList<PlaceData>>();
		for (PlaceData data : placeDatas)
		{
			// A single null entry ends the method early, so no activity is started even if the
			// entries before it were valid.
			if (data == null)
			{
				return;
			}
			if (placesMap.containsKey(data.subCategoryId) == false)
			{
				ArrayList<PlaceData> places = new ArrayList<PlaceData>();
				placesMap.put(data.subCategoryId, places);
			}
			placesMap.get(data.subCategoryId).add(data);
		}

		Set<String> placesKeySet = placesMap.keySet();
		Iterator<String> placesKeysIterator = placesKeySet.iterator();
		ArrayList<NearMeResponseItem.SubCategory> categoryList = new ArrayList<NearMeResponseItem.SubCategory>();
		while (placesKeysIterator.hasNext())
		{
			String id = placesKeysIterator.next();
			NearMeResponseItem.SubCategory category = new NearMeResponseItem.SubCategory();
			ArrayList<PlaceData> placesArray = placesMap.get(id);
			category.places = placesArray;
			if (placesArray.size() == 0)
				continue;
			// Each group's name and id come from its first place; every place in the group shares
			// the same subCategoryId key.
			category.name = placesArray.get(0).subCategoryName;
			category.id = placesArray.get(0).subCategoryId;
			if (category.places != null && category.places.size() > 0)
			{
				categoryList.add(category);
			}
		}
		Intent intent = new Intent(getApplicationContext(), CategoryListActivity.class);
		intent.putExtra("categoriesList", categoryList);
		if (placeDatas != null && placeDatas.size() > 0)
		{
			// The first place's categoryName is taken as the name for the whole tapped group.
			intent.putExtra("categoryName", placeDatas.get(0).categoryName);
		}
		startActivity(intent);

	}

	@Override
	public boolean onCreateOptionsMenu ( Menu menu )
	{
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.all_places, menu);

		SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
		// Ties the action bar search field to SearchPlaceActivity's searchable configuration, so
		// submitted queries go to that activity.
		SearchView searchView = (SearchView) menu.findItem(R.id.search).getActionView();
		ComponentName cn = new ComponentName(this, SearchPlaceActivity.class);
		searchView.setSearchableInfo(searchManager.getSearchableInfo(cn));

		return true;
	}

	@Override
	public boolean onOptionsItemSelected ( MenuItem item )
	{
		int id = item.getItemId();

		//noinspection SimplifiableIfStatement
		if (id == R.id.search)
		{
			onSearchRequested();
		}

		return super.onOptionsItemSelected(item);
	}

	private void readTopPlaces()
	{
		RequestParams params = new RequestParams();
		// The city id is spliced into a single-quoted JSON-like string, for example cityId 5 gives
		// {'cityId':5}, and sent as the data form field.
		params.add("data", "{'cityId':" + getCityId() + "}");
		client.post(serverUrl + getString(R.string.getAllPlacesList), params, new AsyncHttpResponseHandler()
		{
			@Override
			public void onSuccess ( int statusCode, Header[] headers, byte[] responseBody )
			{
				// The body is decoded with the platform default charset. A null result, or one
				// without data, leaves the grid as it was.
				AllPlacesResponseItem response = gson.fromJson(new String(responseBody), AllPlacesResponseItem.class);
				// The progress bar is hidden on both success and failure, so it never stays on
				// screen after a reply.
				findViewById(R.id.loadin_progress_bar).setVisibility(View.GONE);
				if (response != null && response.data != null)
				{
					showAllPlaces(response.data.places);
				}
			}

			@Override
			public void onFailure ( int statusCode, Header[] headers, byte[] responseBody, Throwable error )
			{
				findViewById(R.id.loadin_progress_bar).setVisibility(View.GONE);
			}
		});
	}

	private void getCategoriesList()
	{
		RequestParams params = new RequestParams();

		params.add("data", "{'parentId' : 0}");
		// Builds the URL from the server_url resource, whereas readTopPlaces uses the inherited
		// serverUrl field.
		String url = getString(R.string.server_url) + getString(R.string.request_getCategories);
		client.post(url, params, new AsyncHttpResponseHandler()
		{

			@Override
			public void onSuccess ( int statusCode, Header[] headers, byte[] responseBody )
			{
				categoriesResponse = gson.fromJson(new String(responseBody), CategoryResponseItem.class);
				// Every successful categories reply starts a fresh places request, which then
				// fills the adapter.
				readTopPlaces();
			}

			@Override
			public void onFailure ( int statusCode, Header[] headers, byte[] responseBody, Throwable error )
			{
				findViewById(R.id.loadin_progress_bar).setVisibility(View.GONE);
			}
		});
	}

	private void showAllPlaces( ArrayList<PlaceData> placeDatas )
	{
		// Without categories no group can be matched to a cell, so the grid stays empty.
		if (categoriesResponse == null || categoriesResponse.data == null)
			return;
		HashMap<String, ArrayList<PlaceData>> placesMap = new HashMap<String, ArrayList<PlaceData>>();

		for (PlaceData data : placeDatas)
		{
			// places without a category are grouped under their sub category
			if ("".equals(data.categoryId) || "".equals(data.categoryName) || data.categoryId == null || data.categoryName == null)
			{
				data.categoryId = data.subCategoryId;
				data.categoryName = data.subCategoryName;
			}
			if (placesMap.containsKey(data.categoryId) == false)
			{
				ArrayList<PlaceData> places = new ArrayList<PlaceData>();
				placesMap.put(data.categoryId, places);
			}
			placesMap.get(data.categoryId).add(data);
		}

		Set<String> placesKeySet = placesMap.keySet();
		Iterator<String> placesKeysIterator = placesKeySet.iterator();
		while (placesKeysIterator.hasNext())
		{
			String id = placesKeysIterator.next();
			AllPlacesAdapterItem item = new AllPlacesAdapterItem();
			item.placeData = placesMap.get(id);
			for (CategoryResponseItem.CategoryResponseItemData categoryData : categoriesResponse.data.categories)
			{
				// Ids are compared case-insensitively, and the first matching category wins.
				if (categoryData.categoryID.equalsIgnoreCase(id))
				{
					item.categoryInfo = categoryData;
					break;
				}
			}
			// Groups whose id matches no category are silently dropped from the grid.
			if (item.categoryInfo != null)
				adapter.add(item);
		}
	}

	@Override
	protected void onResume ()
	{
		super.onResume();
		// Refills the grid emptied on pause, once the categories are known.
		if (categoriesResponse != null)
			readTopPlaces();
	}

	@Override
	protected void onPause ()
	{
		super.onPause();
		// The adapter is emptied on pause and filled again in onResume.
		adapter.clear();
	}

}
