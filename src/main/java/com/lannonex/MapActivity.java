package com.lannonex;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.example.mop.R;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.lannonex.adapters.MapCategoriesAdapter;
import com.lannonex.items.AllPlacesResponseItem;
import com.lannonex.items.PlaceData;
import com.lannonex.utils.AnaliticUtils;
import com.lannonex.utils.AppUtils;
import com.lannonex.utils.PoliLineDecoder;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.Header;

/**
 * The city map with a category filter ("mapOpenType" 2), or the way to one place.
 */
public class MapActivity extends BaseActivity {

	public static final String KEY_MAP_OPEN_TYPE = "mapOpenType";
	public static final int OPEN_TYPE_CITY_MAP = 2;

	private GoogleMap map = null;
	private MapCategoriesAdapter categoriesAdapter = null;
	private HashMap<String, ArrayList<MarkerOptions>> markersByCategory = new HashMap<String, ArrayList<MarkerOptions>>();
	private HashMap<String, ArrayList<Marker>> shownMarkers = new HashMap<String, ArrayList<Marker>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_map);

		MapFragment mapFragment = new MapFragment();
		getFragmentManager().beginTransaction().replace(R.id.map_container, mapFragment, "map_fragment").commit();
		getFragmentManager().executePendingTransactions();
		map = mapFragment.getMap();

		ListView categoriesListView = (ListView) findViewById(R.id.map_categories_listview);
		if (getIntent().getIntExtra(KEY_MAP_OPEN_TYPE, 1) == OPEN_TYPE_CITY_MAP) {
			initDrawerLayout(true, R.string.app_name, R.string.title_activity_map);
			getActionBar().setTitle(R.string.title_activity_map);
			categoriesAdapter = new MapCategoriesAdapter(this);
			categoriesListView.setAdapter(categoriesAdapter);
			categoriesListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					String category = categoriesAdapter.getItem(position);
					categoriesAdapter.selectDeselectItem(category);
					showCategory(category, !categoriesAdapter.getDeselectedItems().contains(category));
				}
			});
			loadCityPlaces();
		} else {
			initDrawerLayout(false, R.string.app_name, R.string.title_activity_map);
			categoriesListView.setVisibility(View.GONE);
			PlaceData place = getIntent().getParcelableExtra("selectedPlaceData");
			LatLng target = new LatLng(getIntent().getDoubleExtra("mapLatitude", 0), getIntent().getDoubleExtra("mapLongitude", 0));
			getActionBar().setTitle(place.name);
			map.addMarker(markerFor(place, target));
			map.animateCamera(CameraUpdateFactory.newLatLngZoom(target, 15));
			if (getLocation() != null) {
				loadRoute(getLocation(), target);
			}
		}
		AnaliticUtils.trackEvent(this, getClass().getSimpleName(), "Map");
	}

	private MarkerOptions markerFor(PlaceData place, LatLng position) {
		MarkerOptions options = new MarkerOptions().position(position).title(place.name);
		int pin = AppUtils.getPinIcon(AppUtils.getCategoryNameForId(place.categoryId, place.categoryName, place.subCategoryName));
		if (pin != 0) {
			options.icon(BitmapDescriptorFactory.fromResource(pin));
		}
		return options;
	}

	private void loadCityPlaces() {
		RequestParams params = new RequestParams();
		params.add("data", "{'cityId':" + getCityId() + "}");
		client.post(serverUrl + getString(R.string.getAllPlacesList), params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				Gson gson = new GsonBuilder().create();
				AllPlacesResponseItem response = gson.fromJson(new String(responseBody), AllPlacesResponseItem.class);
				LatLng last = null;
				for (PlaceData place : response.data.places) {
					String[] latLng = place.location == null ? new String[0] : place.location.split(",");
					if (latLng.length != 2) {
						continue;
					}
					last = new LatLng(Double.valueOf(latLng[0]), Double.valueOf(latLng[1]));
					String category = AppUtils.getCategoryNameForId(place.categoryId, place.categoryName, place.subCategoryName);
					if (!markersByCategory.containsKey(category)) {
						markersByCategory.put(category, new ArrayList<MarkerOptions>());
						categoriesAdapter.add(category);
					}
					markersByCategory.get(category).add(markerFor(place, last));
				}
				for (String category : markersByCategory.keySet()) {
					showCategory(category, true);
				}
				if (last != null) {
					map.animateCamera(CameraUpdateFactory.newLatLngZoom(last, 12));
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				Toast.makeText(MapActivity.this, R.string.msg_something_wrong_try_later, Toast.LENGTH_SHORT).show();
			}
		});
	}

	private void showCategory(String category, boolean show) {
		if (shownMarkers.containsKey(category)) {
			for (Marker marker : shownMarkers.remove(category)) {
				marker.remove();
			}
		}
		if (show) {
			ArrayList<Marker> markers = new ArrayList<Marker>();
			for (MarkerOptions options : markersByCategory.get(category)) {
				markers.add(map.addMarker(options));
			}
			shownMarkers.put(category, markers);
		}
	}

	private void loadRoute(LatLng from, LatLng to) {
		RequestParams params = new RequestParams();
		params.add("origin", from.latitude + "," + from.longitude);
		params.add("destination", to.latitude + "," + to.longitude);
		client.get(getString(R.string.directions_url), params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				JsonObject route = new Gson().fromJson(new String(responseBody), JsonObject.class)
						.getAsJsonArray("routes").get(0).getAsJsonObject();
				String points = route.getAsJsonObject("overview_polyline").get("points").getAsString();
				map.addPolyline(new PolylineOptions().addAll(PoliLineDecoder.decodePoints(points)).color(Color.BLUE).width(8));
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				Toast.makeText(MapActivity.this, R.string.msg_something_wrong_try_later, Toast.LENGTH_SHORT).show();
			}
		});
	}
}
