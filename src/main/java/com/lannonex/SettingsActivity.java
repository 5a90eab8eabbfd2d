/*
 * Shows the traveller's settings (city, language, HIV alert frequency and last day of the trip)
 * and lets each one be changed. onCreate wires the views and fills in the current values from the
 * getters such as getCityName. onClick dispatches on the tapped row's id. Language changes fetch a
 * list from the server once, cache it in languageUnit, and on a successful change switch the app
 * locale and relabel the screen. Frequency and last-day changes are stored locally first, then
 * both are sent together by updateUserInfo. The two list choices share showMultiChoiceDialog, and
 * all three requests share one progressDialog.
 */
package com.lannonex;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.Toast;

import com.example.mop.R;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.lannonex.items.LanguageUnit;
import com.lannonex.utils.AppUtils;
import com.lannonex.utils.OSUtils;

import java.util.Calendar;
import java.util.Locale;

import org.apache.http.Header;

/**
 * 
 * Settings screen
 *
 */
public class SettingsActivity extends BaseActivity implements View.OnClickListener{

	/**
	 * Static labels of the four rows, relabelled by updateTexts when the language changes.
	 */
	private TextView selectCityTextView = null;
	private TextView selectLanguageTextView = null;
	private TextView selectHIVAlertsTextView = null;
	private TextView selectLastDayTextView = null;
	
	/**
	 * Current value shown beside each label.
	 */
	private TextView selectedCityTextView = null;
	private TextView selectedLanguageTextView = null;
	private TextView selectedHIVAlertsTextView = null;
	private TextView selectedLastDayTextView = null;
	
	/**
	 * Clickable rows; onClick tells them apart by view id.
	 */
	private View selectCityButton = null;
	private View selectLanguageButton = null;
	private View selectHIVAlertsButton = null;
	private View selectLastDayButton = null;
	
	/**
	 * Shared by all three server calls: each shows it before posting and dismisses it in both the
	 * success and failure callbacks.
	 */
	private ProgressDialog progressDialog = null;
	
	/**
	 * Stays null until getLanguageList succeeds; from then on the cached list is reused and never
	 * fetched again on this screen.
	 */
	private LanguageUnit languageUnit = null;
	
	/**
	 * The order matches the frequency dialog, so the position a user taps indexes straight into
	 * this array.
	 */
	private HIVAlertsItem[] alerts = new HIVAlertsItem[3];
	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_settings);
		
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(getString(R.string.gen_please_wait));
		
		//init TextViews
		 selectCityTextView = (TextView) findViewById(R.id.settings_select_city_text);
		 selectLanguageTextView = (TextView) findViewById(R.id.settings_select_language_text);
		 selectHIVAlertsTextView = (TextView) findViewById(R.id.settings_select_hiv_alerts_text);
		 selectLastDayTextView = (TextView) findViewById(R.id.settings_select_last_day_text);
		
		 selectedCityTextView = (TextView) findViewById(R.id.settings_selected_city);
		 selectedLanguageTextView = (TextView) findViewById(R.id.settings_selected_language);
		 selectedHIVAlertsTextView = (TextView) findViewById(R.id.settings_selected_hiv_alerts_frequency);
		 selectedLastDayTextView = (TextView) findViewById(R.id.settings_selected_last_day_of_trip);
		 
		 
		 AppUtils.setNormalTextFont(getApplicationContext(), selectCityTextView);
		 AppUtils.setNormalTextFont(getApplicationContext(), selectLanguageTextView);
		 AppUtils.setNormalTextFont(getApplicationContext(), selectHIVAlertsTextView);
		 AppUtils.setNormalTextFont(getApplicationContext(), selectLastDayTextView);
		 
		 AppUtils.setNormalTextFont(getApplicationContext(), selectedCityTextView);
		 AppUtils.setNormalTextFont(getApplicationContext(), selectedLanguageTextView);
		 AppUtils.setNormalTextFont(getApplicationContext(), selectedHIVAlertsTextView);
		 AppUtils.setNormalTextFont(getApplicationContext(), selectedLastDayTextView);
		
		 selectCityButton = findViewById(R.id.settings_select_city);
		 selectLanguageButton = findViewById(R.id.settings_select_language);
		 selectHIVAlertsButton = findViewById(R.id.settings_select_hiv_alert_frequency);
		 selectLastDayButton = findViewById(R.id.settings_select_last_day);
		 
		 selectCityButton.setOnClickListener(this);
		 selectLanguageButton.setOnClickListener(this);
		 selectHIVAlertsButton.setOnClickListener(this);
		 selectLastDayButton.setOnClickListener(this);
		 
		 // Only the language and frequency texts are refreshed later on this screen; the city and
		 // last day keep what is set here.
		 selectedCityTextView.setText(getCityName());
		 selectedLanguageTextView.setText(getLanguageName());
		 selectedHIVAlertsTextView.setText(getHivFrequency());
		 
		 String lastDay = getLastDateOfTrip();
		 
		 // An empty stored date is shown as "-" rather than as a blank value.
		 if("".equals(lastDay)){
			 lastDay = "-";
		 }
		 
		 selectedLastDayTextView.setText(lastDay);
		 
		// Position 0 maps to id "1", position 1 to "2" and position 2 to "3"; the id is what gets
		// stored and sent, and the msg is what the user sees.
		alerts[0] = new HIVAlertsItem();
		alerts[0].msg = getString(R.string.hiv_6_hour);
		alerts[0].id = "1";
		
		alerts[1] = new HIVAlertsItem();
		alerts[1].msg = getString(R.string.hiv_12_hour);
		alerts[1].id = "2";
		
		alerts[2] = new HIVAlertsItem();
		alerts[2].msg = getString(R.string.hiv_24_hour);
		alerts[2].id = "3";
		
		initDrawerLayout(true , R.string.title_activity_settings , R.string.title_activity_settings);
		
		findViewById(R.id.hiv_info_button).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				OSUtils.showInfoDialog(SettingsActivity.this, getString(R.string.gen_info), getString(R.string.hiv_ifo_message));
				
			}
		});
		
		findViewById(R.id.last_day_info_button).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				OSUtils.showInfoDialog(SettingsActivity.this, getString(R.string.gen_info), getString(R.string.last_day_info_message));
				
			}
		});
	}
	
	@Override
	public void updateTexts() {
		 // Called from selectLanguage after the locale changes, so the labels are read again from
		 // the string resources.
		 selectCityTextView.setText(R.string.gen_city);
		 selectLanguageTextView.setText(R.string.gen_language);
		 selectHIVAlertsTextView.setText(R.string.txt_hiv_alerts);
		 selectLastDayTextView.setText(R.string.txt_last_day_of_trip);
		 
		 // The frequency texts come from string resources, so they are read again to show the new
		 // language.
		 selectedHIVAlertsTextView.setText(getHivFrequency());
		 // Refreshed here so the next frequency dialog, which is built from these msgs, lists them
		 // in the new language.
		 alerts[0].msg = getString(R.string.hiv_6_hour);
		 alerts[1].msg = getString(R.string.hiv_12_hour);
		 alerts[2].msg = getString(R.string.hiv_24_hour);
	}

	@Override
	public void onClick(View v) {
		
		if(R.id.settings_select_city == v.getId()){
			Intent intent = new Intent(getApplicationContext() , CityChooserActivity.class);
			// With FLAG_ACTIVITY_CLEAR_TOP, if the chooser is already in the task, the activities
			// above it are cleared and it is brought to the front instead of being stacked again.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		}else if(R.id.settings_select_language == v.getId()){
			// The first tap fetches the list and opens the dialog from the response; later taps
			// open the dialog at once from the cache.
			if(languageUnit == null){
				getLanguageList();
			}else{
				showSelectLanguageDialog();
			}
		}else if(R.id.settings_select_hiv_alert_frequency == v.getId()){
			
			// Rebuilt on every tap, so texts refreshed by updateTexts are picked up.
			String[] hivAlerts = new String[] {
				    alerts[0].msg,
				    alerts[1].msg,
				    alerts[2].msg
				};
			
			 showMultiChoiceDialog(hivAlerts , new DialogInterface.OnClickListener() {
                 @Override
                 public void onClick(DialogInterface dialog, int which) {
                     // For example, tapping the second entry gives which = 1, which stores id "2".
                     // The label is then redrawn and both settings are posted.
                     setHivFrequency(alerts[which].id);
                     selectedHIVAlertsTextView.setText(getHivFrequency());
                     updateUserInfo();
                 }
			 });
		}else if(R.id.settings_select_last_day == v.getId()){
			// The stored date has the form dd.MM.yyyy with a month from 1 to 12, the same form
			// that onDateSet below writes.
			String selectedDate = getLastDateOfTrip();
			   String day;
			   String month;
	           String year;
			
			if(!"".equals(selectedDate)){
				String[] date = selectedDate.split("\\.");
				day = date[0];
				// Calendar and DatePickerDialog count months from 0, so a stored month of "03"
				// becomes "2".
				month = String.valueOf(Integer.parseInt(date[1])-1);
				year = date[2];
			}else{
				// With no stored date, the picker opens on today's date.
				Calendar cal = Calendar.getInstance(); 
				day = String.valueOf(cal.get(Calendar.DAY_OF_MONTH));
	            month = String.valueOf(cal.get(Calendar.MONTH));
	            year = String.valueOf(cal.get(Calendar.YEAR));
			}
			
			
	        // The strings are parsed back to ints here; a padded value such as "05" parses to 5.
	        DatePickerDialog dialog = new DatePickerDialog(this,
	                new DatePickerDialog.OnDateSetListener() {
	                    @Override
	                    public void onDateSet(DatePicker datePicker, int year, int month,
	                                          int day) {
	                   
	                    	// Pads the day and month to two digits and shifts the month back to
	                    	// 1-based. For example, day 5 and month 2 give "05.03." followed by
	                    	// the year.
	                    	String lastDate = (day<10?  ("0"+day) : day ) + "." + ((month+1) < 10 ? ("0"+(month+1)) : (month+1))  + "." +  year;
	                    	setLastDateOfTrip(lastDate);
	                    	selectedLastDayTextView.setText(lastDate);
	                    	updateUserInfo();
	                    	
	                    	
	                    }
	                }, Integer.parseInt(year), Integer.parseInt(month), Integer.parseInt(day));
			dialog.show();
		}
	}
	
	/**
	 * Sends both the last day and the alert id in one JSON string under "data", whichever of them
	 * changed. The date is quoted and the alert id is not. The local values are already saved, so
	 * a failed post leaves them changed locally but not on the server.
	 */
	private void updateUserInfo(){
		progressDialog.show();
		 RequestParams params = new RequestParams();
		 
		 // Writes the same payload as the next line to standard output.
		 System.out.println("save data = " + "{\"lastDayOfTrip\": \"" + getLastDateOfTrip() + "\", \"HIVAlert\":  " + getHivFrequencyId()  + "}");
		  params.put("data", "{\"lastDayOfTrip\": \"" + getLastDateOfTrip() + "\", \"HIVAlert\":  " + getHivFrequencyId() + "}");
		  
		 client.post( serverUrl + getString(R.string.request_edit_user_info), params, new AsyncHttpResponseHandler() {
		    @Override
		    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
		    	 progressDialog.dismiss();
		    	
		    		 Toast.makeText(getApplicationContext(), R.string.msg_data_updated_successfully, Toast.LENGTH_SHORT).show();
		    }
		    @Override
		    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
		    	 progressDialog.dismiss();
		    	 Toast.makeText(getApplicationContext(), R.string.msg_something_wrong_try_later, Toast.LENGTH_SHORT).show();

		    }

		 });
	}
	
	private void showSelectLanguageDialog(){
		// Labels are copied in list order so that the dialog position also indexes
		// languageUnit.data.languages in the callback.
		int size = languageUnit.data.languages.size();
  		
  		String[] languages = new String[size];

  		for(int i = 0 ; i < size ; i++){
  			languages[i] = languageUnit.data.languages.get(i).label;
  		}
  		 showMultiChoiceDialog(languages , new DialogInterface.OnClickListener() {
             @Override
             public void onClick(DialogInterface dialog, int which) {
         		// Passes the label, id and locale of the tapped entry.
         		selectLanguage(
						languageUnit.data.languages.get(which).label , 
						languageUnit.data.languages.get(which).id ,
						languageUnit.data.languages.get(which).locale );
             }
          });
	}
	
	/**
	 * 
	 * Send post request for change language
	 * @param name
	 * @param id
	 * @param locale
	 */
	private void selectLanguage(final String name, final String id ,final String locale) {
		
		progressDialog.show();
		 RequestParams params = new RequestParams();
		 // The id is inserted without quotes.
		 params.put("data", "{\"languageId\": " + id + "}");
		 client.post(serverUrl + getString(R.string.request_change_language), params ,  new AsyncHttpResponseHandler() {
		    @Override
		    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
		    	 progressDialog.dismiss();
		    	 // The language is stored only after the server accepts the change; on failure,
		    	 // nothing local changes.
		    	 setLanguage(id, name, locale);
		    	 
		    	 Resources res = getApplicationContext().getResources();
		    	 // Change locale settings in the app.
		    	 DisplayMetrics dm = res.getDisplayMetrics();
		    	 Configuration conf = res.getConfiguration();
		    	 // Only the lowercased language code is used to build the Locale, which is then
		    	 // applied to the application's resources.
		    	 conf.locale = new Locale(locale.toLowerCase());
		    	 res.updateConfiguration(conf, dm);
		    	 // The labels are set again and the chosen language shown; the selected city and last
		    	 // day keep the text they were given in onCreate.
		    	 updateTexts();
		    	 // Shows the chosen label directly instead of reading it back.
		    	 selectedLanguageTextView.setText(name);
		    }
		    @Override
		    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
		    	Toast.makeText(SettingsActivity.this, getString(R.string.msg_something_wrong_try_later), Toast.LENGTH_SHORT).show();
		    	 
		    	 progressDialog.dismiss();
		    }
		 });
	}
	
/**
 * Posts with no parameters and parses the whole response body with Gson into a LanguageUnit. If
 * parsing yields null, for example from an empty body, no dialog opens and the next tap tries
 * again.
 */
private void getLanguageList() {
		
		progressDialog.show();
		 RequestParams params = new RequestParams();
		 
		 client.post( serverUrl + getString(R.string.request_get_languages), params, new AsyncHttpResponseHandler() {
		    @Override
		    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
		    	 System.out.println("response = " + new String(responseBody));
		    	 progressDialog.dismiss();
		    	 Gson gson = new GsonBuilder().create();
		    	 
		    	 // Caching here means later taps skip the request.
		    	 languageUnit =  gson.fromJson(new String(responseBody), LanguageUnit.class);
		    	 
		    	 if(languageUnit != null){
		    	
		    		 showSelectLanguageDialog();
		    	 }
		    }
		    @Override
		    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
		    	 Toast.makeText(SettingsActivity.this, getString(R.string.msg_something_wrong_try_later), Toast.LENGTH_SHORT).show();
		    	 progressDialog.dismiss();

		    }

		 });
	}
	
	
	/**
	 * 
	 * Helper method for populate data in dialog
	 * @param values
	 * @param onItemSelectListener
	 */
	private void showMultiChoiceDialog(String[] values , DialogInterface.OnClickListener onItemSelectListener){
		
		
		// Each entry uses the platform single-choice row layout. A tap passes the entry's position
		// to onItemSelectListener as which.
		AlertDialog.Builder builderSingle = new AlertDialog.Builder(SettingsActivity.this);
        builderSingle.setIcon(R.drawable.ic_launcher);
       
        
        final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(SettingsActivity.this, android.R.layout.select_dialog_singlechoice);
        
        for(int i = 0 ; i < values.length ; i++){
        	arrayAdapter.add(values[i]);
        }
        
        // Cancel only closes the dialog; the selection listener is not called.
        builderSingle.setNegativeButton(getString(R.string.gen_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });


        builderSingle.setAdapter(arrayAdapter, onItemSelectListener);
        builderSingle.show();
	}
	
	
	/**
	 * Pairs an id, which is stored and sent to the server, with the display text msg.
	 */
	private class HIVAlertsItem{
		public String id;
		public String msg;
	}
}
