package com.lannonex;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.example.mop.R;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.lannonex.utils.AnaliticUtils;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Contact us: sends the typed message to the server.
 */
public class LeavFeedbackActivity extends BaseActivity {

	private EditText messageEditText = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_leav_feedback);

		messageEditText = (EditText) findViewById(R.id.feedback_message_edittext);
		findViewById(R.id.feedback_send_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendFeedback(messageEditText.getText().toString().trim());
			}
		});

		initDrawerLayout(false, R.string.app_name, R.string.title_activity_leav_feedback);
		getActionBar().setTitle(R.string.title_activity_leav_feedback);
		AnaliticUtils.trackEvent(this, getClass().getSimpleName(), "Contact us");
	}

	private void sendFeedback(String message) {
		if ("".equals(message)) {
			Toast.makeText(this, R.string.msg_feedback_empty, Toast.LENGTH_SHORT).show();
			return;
		}
		JSONObject data = new JSONObject();
		try {
			data.put("message", message);
		} catch (JSONException e) {
		}
		RequestParams params = new RequestParams();
		params.add("data", data.toString());
		client.post(serverUrl + getString(R.string.request_send_feedback), params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				Toast.makeText(getApplicationContext(), R.string.msg_feedback_sent, Toast.LENGTH_SHORT).show();
				finish();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				Toast.makeText(LeavFeedbackActivity.this, R.string.msg_something_wrong_try_later, Toast.LENGTH_SHORT).show();
			}
		});
	}
}
