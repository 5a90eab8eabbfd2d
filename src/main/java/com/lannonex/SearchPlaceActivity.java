package com.lannonex;

import android.app.SearchManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.mop.R;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.lannonex.adapters.PlacesListAdapter;
import com.lannonex.items.SearchResultsListItem;
import com.lannonex.utils.AnaliticUtils;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Places of the chosen city whose name holds the query of an ACTION_SEARCH intent.
 */
public class SearchPlaceActivity extends BaseActivity {

	private PlacesListAdapter adapter = null;
	private TextView msgTextView = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_places_list);

		ListView placesListView = (ListView) findViewById(R.id.places_listview);
		msgTextView = (TextView) findViewById(R.id.msg_textview);
		adapter = new PlacesListAdapter(this, getLocation());
		placesListView.setAdapter(adapter);
		placesListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(SearchPlaceActivity.this, ClubActivity.class);
				intent.putExtra(ClubActivity.KEY_SELECTED_PLACE, adapter.getItem(position));
				startActivity(intent);
			}
		});
		initDrawerLayout(false, R.string.app_name, R.string.app_name);

		if (Intent.ACTION_SEARCH.equals(getIntent().getAction())) {
			String query = getIntent().getStringExtra(SearchManager.QUERY);
			getActionBar().setTitle(query);
			search(query);
			AnaliticUtils.trackEvent(this, getClass().getSimpleName(), query);
		}
	}

	private void search(String query) {
		JSONObject data = new JSONObject();
		try {
			data.put("cityId", getCityId());
			data.put("query", query);
		} catch (JSONException e) {
		}
		RequestParams params = new RequestParams();
		params.add("data", data.toString());
		client.post(serverUrl + getString(R.string.request_search), params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				Gson gson = new GsonBuilder().create();
				SearchResultsListItem response = gson.fromJson(new String(responseBody), SearchResultsListItem.class);
				adapter.addAll(response.data.places);
				if (response.data.places.isEmpty()) {
					msgTextView.setText(R.string.msg_no_search_results);
					msgTextView.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				Toast.makeText(SearchPlaceActivity.this, R.string.msg_something_wrong_try_later, Toast.LENGTH_SHORT).show();
			}
		});
	}
}
