package com.lannonex;

import android.os.Bundle;
import android.widget.ListView;
import android.widget.Toast;

import com.example.mop.R;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.lannonex.adapters.PleasureTipsListAdapter;
import com.lannonex.items.PleasureTipsItem;
import com.lannonex.utils.AnaliticUtils;

import org.apache.http.Header;

/**
 * The tips of one category ("categoryId"), titled with its "categoryName".
 */
public class PleasureTipListActivity extends BaseActivity {

	private PleasureTipsListAdapter adapter = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_places_list);

		adapter = new PleasureTipsListAdapter(this);
		((ListView) findViewById(R.id.places_listview)).setAdapter(adapter);

		String categoryName = getIntent().getStringExtra("categoryName");
		initDrawerLayout(false, R.string.app_name, R.string.title_activity_pleasure_tips);
		getActionBar().setTitle(categoryName);
		AnaliticUtils.trackEvent(this, getClass().getSimpleName(), categoryName);

		RequestParams params = new RequestParams();
		params.add("data", "{'categoryId': " + getIntent().getStringExtra("categoryId") + "}");
		client.post(serverUrl + getString(R.string.request_get_tips), params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				Gson gson = new GsonBuilder().create();
				PleasureTipsItem response = gson.fromJson(new String(responseBody), PleasureTipsItem.class);
				adapter.addAll(response.data.tips);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				Toast.makeText(PleasureTipListActivity.this, R.string.msg_something_wrong_try_later, Toast.LENGTH_SHORT).show();
			}
		});
	}
}
