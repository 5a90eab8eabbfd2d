/*
 * Lists four emergency services, and each button asks for confirmation before dialling that
 * service's number from string resources. onCreate sets the title fonts, registers the activity as
 * the shared click listener and logs an analytics event. onClick maps the pressed button's id to a
 * number, and makeCall shows a dialog whose confirm action starts an ACTION_CALL intent.
 */
package com.lannonex;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.example.mop.R;
import com.lannonex.utils.AnaliticUtils;
import com.lannonex.utils.AppUtils;
import com.lannonex.utils.OSUtils;

/**
 * Security activity class
 */
public class SecurityActivity extends BaseActivity implements View.OnClickListener{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.security_layout);
		
		TextView securityTitleTextView = (TextView)findViewById(R.id.security_screen_title);
		TextView ambulanceTitleTextView = (TextView)findViewById(R.id.security_ambulance_title);
		TextView crimeTitleTextView = (TextView)findViewById(R.id.security_crime_title);
		TextView fireTitleTextView = (TextView)findViewById(R.id.security_fire_title);
		TextView policeTitleTextView = (TextView)findViewById(R.id.security_police_title);
		
		AppUtils.setNormalTextFont(this, securityTitleTextView);
		AppUtils.setNormalTextFont(this, ambulanceTitleTextView);
		AppUtils.setNormalTextFont(this, crimeTitleTextView);
		AppUtils.setNormalTextFont(this, fireTitleTextView);
		AppUtils.setNormalTextFont(this, policeTitleTextView);
		
		// One listener serves all four buttons; onClick tells them apart by view id.
		findViewById(R.id.call_to_ambulance_rescue).setOnClickListener(this);
		findViewById(R.id.call_to_crime_police).setOnClickListener(this);
		findViewById(R.id.call_to_fire_department).setOnClickListener(this);
		findViewById(R.id.call_to_tourist_police).setOnClickListener(this);
		
		initDrawerLayout(true,R.string.app_name,R.string.txt_security);
		// The event uses the simple class name, SecurityActivity, together with the label
		// "Security".
		AnaliticUtils.trackEvent(this, getClass().getSimpleName(), "Security");
	}

	@Override
	public void onClick(View v) {
		// If the id matches none of the four buttons, number stays empty and makeCall still runs
		// with it.
		String number = "";
		if(v.getId() == R.id.call_to_ambulance_rescue){
			number = getString(R.string.ambulance_phone_number);
		}else if(v.getId() == R.id.call_to_crime_police){
			number = getString(R.string.crime_policy_phone_number);
		}else if(v.getId() == R.id.call_to_fire_department){
			number = getString(R.string.fire_phone_number);
		}else if(v.getId() == R.id.call_to_tourist_police){
			number = getString(R.string.tourism_policy_phone_number);
		}
		makeCall(number);
	}
	
	private void makeCall(final String number) {
		// Dialling starts only from the button labelled with the call text; the cancel button is
		// given a null listener.
		OSUtils.showConfirmationDialog(this, number, getString(R.string.gen_call),new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// trim strips whitespace from the resource value, so " 123 " becomes "tel:123";
				// ACTION_CALL places the call directly and needs the CALL_PHONE permission.
				String uri = "tel:" + number.trim() ;
			    Intent intent = new Intent(Intent.ACTION_CALL);
			    intent.setData(Uri.parse(uri));
			    startActivity(intent);
			}
		}, getString(R.string.gen_cancel), null);
	}

}
