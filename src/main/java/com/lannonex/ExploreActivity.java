package com.lannonex;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.example.mop.R;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.lannonex.items.ExploreResponseItem;
import com.lannonex.near_me.NearMeActivity;
import com.lannonex.utils.AnaliticUtils;
import com.lannonex.utils.AppUtils;
import com.lannonex.utils.OSUtils;

import org.apache.http.Header;

/**
 * The hub: Near Me, Top Places, All Places and Favourites, each with its count for the chosen city.
 */
public class ExploreActivity extends BaseActivity implements View.OnClickListener {

	private TextView nearMeCountTextView = null;
	private TextView topPlacesCountTextView = null;
	private TextView allPlacesCountTextView = null;
	private TextView favoritesCountTextView = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_explore);

		nearMeCountTextView = (TextView) findViewById(R.id.explore_near_me_count);
		topPlacesCountTextView = (TextView) findViewById(R.id.explore_top_places_count);
		allPlacesCountTextView = (TextView) findViewById(R.id.explore_all_places_count);
		favoritesCountTextView = (TextView) findViewById(R.id.explore_favorites_count);
		int[] entries = {R.id.explore_near_me, R.id.explore_top_places, R.id.explore_all_places, R.id.explore_favorites};
		for (int id : entries) {
			View entry = findViewById(id);
			entry.setOnClickListener(this);
			AppUtils.setNormalTextFont(this, (TextView) entry);
		}

		initDrawerLayout(true, R.string.app_name, R.string.title_activity_explore);
		getActionBar().setTitle(R.string.title_activity_explore);
		AnaliticUtils.trackEvent(this, getClass().getSimpleName(), "Explore");
		readCounts();
	}

	private void readCounts() {
		RequestParams params = new RequestParams();
		String location = getLocation() == null ? "" : ", 'lat': " + getLocation().latitude + ", 'lng': " + getLocation().longitude
				+ ", 'distance' : " + getString(R.string.request_distance_radius);
		params.add("data", "{'cityId': " + getCityId() + location + ", 'limit': " + getString(R.string.top_places_request_limit) + "}");
		client.post(serverUrl + getString(R.string.request_explore), params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				Gson gson = new GsonBuilder().create();
				ExploreResponseItem response = gson.fromJson(new String(responseBody), ExploreResponseItem.class);
				nearMeCountTextView.setText(String.valueOf(response.data.nearMe));
				topPlacesCountTextView.setText(String.valueOf(response.data.topPlaces));
				allPlacesCountTextView.setText(String.valueOf(response.data.allPlaces));
				favoritesCountTextView.setText(String.valueOf(response.data.favorites));
				setNearMePlacesCount(response.data.nearMe);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				Toast.makeText(ExploreActivity.this, R.string.msg_something_wrong_try_later, Toast.LENGTH_SHORT).show();
			}
		});
	}

	@Override
	public void onClick(View v) {
		Intent intent = null;
		if (v.getId() == R.id.explore_near_me) {
			if (getLocation() == null) {
				OSUtils.showInfoDialog(this, getString(R.string.msg_near_me_no_location_title), getString(R.string.msg_near_me_no_location_message));
			} else if (getNearMeCount() == 0) {
				OSUtils.showInfoDialog(this, getString(R.string.msg_near_me_no_places_title), getString(R.string.msg_near_me_no_places_message));
			} else {
				intent = new Intent(this, NearMeActivity.class);
			}
		} else if (v.getId() == R.id.explore_top_places) {
			intent = new Intent(this, NearMeActivity.class);
			intent.putExtra(NearMeActivity.KEY_LOAD_PAGE, NearMeActivity.KEY_TOP_PLACES);
		} else if (v.getId() == R.id.explore_all_places) {
			intent = new Intent(this, AllPlacesActivity.class);
		} else if (v.getId() == R.id.explore_favorites) {
			intent = new Intent(this, FavoritesListActivity.class);
		}
		if (intent != null) {
			startActivity(intent);
		}
	}
}
