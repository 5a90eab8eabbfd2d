package com.lannonex.Views;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Toast;

import com.example.mop.R;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.lannonex.BaseActivity;
import com.lannonex.adapters.IconImageAdapter;
import com.lannonex.items.PlaceData;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Suggests changes to a place ("selectedPlace"): the changed fields are sent with its id.
 */
public class EditPlaceActivity extends BaseActivity {

	private static final String[] FIELDS = {"name", "address", "tel", "website", "workingHours", "description"};
	private static final int[] FIELD_VIEWS = {R.id.edit_place_name, R.id.edit_place_address, R.id.edit_place_phone,
			R.id.edit_place_website, R.id.edit_place_working_hours, R.id.edit_place_description};

	private PlaceData place = null;
	private String[] originalValues = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_place);

		place = getIntent().getParcelableExtra("selectedPlace");
		originalValues = new String[] {place.name, place.address, place.tel, place.webSite, place.workingHours, place.description};
		for (int i = 0; i < FIELDS.length; i++) {
			((EditText) findViewById(FIELD_VIEWS[i])).setText(originalValues[i]);
		}

		IconImageAdapter iconAdapter = new IconImageAdapter(this);
		if (place.imagesThumbs != null) {
			iconAdapter.addAll(place.imagesThumbs);
		}
		((GridView) findViewById(R.id.edit_place_images_grid)).setAdapter(iconAdapter);

		findViewById(R.id.edit_place_send_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendChanges();
			}
		});

		initDrawerLayout(false, R.string.app_name, R.string.title_activity_edit_place);
		getActionBar().setTitle(R.string.title_activity_edit_place);
	}

	private void sendChanges() {
		JSONObject data = new JSONObject();
		try {
			data.put("placeId", place.id);
			for (int i = 0; i < FIELDS.length; i++) {
				String value = ((EditText) findViewById(FIELD_VIEWS[i])).getText().toString().trim();
				if (i == 0 && "".equals(value)) {
					Toast.makeText(this, R.string.msg_place_name_empty, Toast.LENGTH_SHORT).show();
					return;
				}
				if (!value.equals(originalValues[i] == null ? "" : originalValues[i])) {
					data.put(FIELDS[i], value);
				}
			}
		} catch (JSONException e) {
		}
		RequestParams params = new RequestParams();
		params.add("data", data.toString());
		client.post(serverUrl + getString(R.string.request_edit_place), params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				Toast.makeText(getApplicationContext(), R.string.msg_place_edit_sent, Toast.LENGTH_SHORT).show();
				finish();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				Toast.makeText(EditPlaceActivity.this, R.string.msg_something_wrong_try_later, Toast.LENGTH_SHORT).show();
			}
		});
	}
}
