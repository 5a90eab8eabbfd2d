/*
 * Runs the launch screen: it styles the title texts, gets an access token (reusing a stored one or
 * creating a guest account), loads city statistics with that token and then picks the next screen.
 * onPostCreate gathers a location, either from a last-known fix under five minutes old or from
 * live updates, and stores it through setLocation. The city-stats callback reads that location to
 * choose between a near-me request and a timed fallback. After a new guest account is created it
 * also gets a push registration id, reports it to the server and caches it per app version in
 * shared preferences. Billing setup runs asynchronously and records owned products not yet saved,
 * and onDestroy stops location updates and cancels the fallback timer.
 */
package com.lannonex;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.TextView;
import android.widget.Toast;

import com.example.mop.R;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.lannonex.billing.IabHelper;
import com.lannonex.billing.IabResult;
import com.lannonex.billing.Inventory;
import com.lannonex.items.CityChooserItem;
import com.lannonex.items.NearMeResponseItem;
import com.lannonex.items.RegisterUserResponseItem;
import com.lannonex.near_me.NearMeActivity;
import com.lannonex.utils.AnaliticUtils;

import java.io.IOException;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;

public class SplashScreenActivity extends BaseActivity implements LocationListener{
	
	/**
	 * Preference key for the version code saved alongside the registration id; getRegistrationId
	 * compares it with the installed version code.
	 */
	private static final String PROPERTY_APP_VERSION = "appVersion";
	/**
	 * Preference key under which the push registration id is cached in "sharedPreferencesMOP".
	 */
	public static final String PROPERTY_REG_ID = "registration_id";
	private static final String SENDER_ID = "YOUR_SENDER_ID";
 
    /**
     * Registration id shared between the background register task and the server callback; null or
     * empty means there is none to send.
     */
    private String regid;
    private Gson gson = null;
	private String locationProvider = null;
	private LocationManager locationManager = null;
	/**
	 * Set at the end of onPostCreate; the fallback timer's delay is measured from this moment.
	 */
	private long startTime = 0;
	/**
	 * Created only when readCityInfos finds no location; cancelled in onDestroy.
	 */
	private Timer timer = null;
	private GoogleCloudMessaging gcm;
	
	/**
	 * Minimum splash display time in milliseconds before the fallback timer acts.
	 */
	private static final long SPLASH_SCREEN_SHOW_TIME = 3000;
	/**
	 * Request code passed with the Play Services error dialog.
	 */
	private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash_screen);
		
		gson = new GsonBuilder().create();
		
		//APPNAME
		Typeface appNameTypeface = Typeface.createFromAsset(this.getAssets(), "fonts/moderna.ttf");
		TextView headerTextView = (TextView) findViewById(R.id.splash_screen_appname_textview);
		headerTextView.setTypeface(appNameTypeface);
		
		Typeface sloganTypeface = Typeface.createFromAsset(this.getAssets(), "fonts/satisfy-regular.ttf");
		TextView sloganTextView = (TextView)findViewById(R.id.splash_screen_app_slogan_textview);
		sloganTextView.setTypeface(sloganTypeface);
		
		RequestParams params = new RequestParams();
		String jString = "{ 'deviceType' : 2 }";
		params.add("data", jString);
		String accessToken = getToken();
		// A stored non-empty token skips guest creation, and with it the push registration below.
		if(accessToken != null && !"".equals(accessToken)){
			readCityInfos(accessToken);
		} else {
			client.post(serverUrl + getString(R.string.createGuestRequest), params,
					new AsyncHttpResponseHandler() {
						
						@Override
						public void onSuccess(int statusCode, Header[] headers, byte[] response) {
							// The new token is saved before readCityInfos runs, so later launches
							// take the stored-token branch.
							RegisterUserResponseItem responseObj = gson.fromJson(new String(response), RegisterUserResponseItem.class);
							saveToken(responseObj.data.accessToken);
							readCityInfos(responseObj.data.accessToken);
							// checkPlayServices may show a recovery dialog or finish this
							// activity; either way no push registration is attempted.
							if (checkPlayServices()) {
					            gcm = GoogleCloudMessaging.getInstance(SplashScreenActivity.this);
					            regid = getRegistrationId(getApplicationContext());

					            // getRegistrationId returns "" when nothing is cached or the app
					            // version changed, which triggers a fresh registration.
					            if (regid.isEmpty()) {
					                registerInBackground();
					            }
					        }
						}
						
						@Override
						public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
								Throwable error) {
							Toast.makeText(SplashScreenActivity.this, getString(R.string.msg_check_inet_connection), Toast.LENGTH_SHORT).show();
						}
					});
		}
		// Clears the location and near-me count before onPostCreate looks for a fresh fix for this
		// launch.
		setLocation(null);
		setNearMePlacesCount(0);
		AnaliticUtils.trackEvent(this, getClass().getSimpleName(), "Splash Screen");
		initBilling();
	}
	
	private void registerInBackground() {
        // gcm.register blocks on the network, so it runs in doInBackground; onPostExecute then
        // runs on the UI thread to start the server post.
        new AsyncTask() {
			@Override
			protected Object doInBackground(Object... objects) {
				try {
	                if (gcm == null) {
	                    gcm = GoogleCloudMessaging.getInstance(getApplicationContext());
	                }
	                // If register throws IOException, regid keeps the "" set by getRegistrationId,
	                // so onPostExecute sends nothing.
	                regid = gcm.register(SENDER_ID);
	            } catch (IOException ex) {
	            }
	            return regid;
			}

			@Override
			protected void onPostExecute(Object result) {
				super.onPostExecute(result);
				if (regid != null && !"".equals(regid)){
					sendGCMRegistrationIdToServer(regid);
				}
			};
    		
    	}.execute(null, null, null);
    }
	
	/**
	 * Posts a JSON body that enables notifications for this device token; the id is cached only on
	 * success, so a failed post leaves nothing stored.
	 */
	private void sendGCMRegistrationIdToServer(final String regId) {
		RequestParams params = new RequestParams();
		params.put("data", "{\"notifications\": 1, \"deviceToken\": \""+regId+"\"}");
		client.post(serverUrl + getString(R.string.request_enable_notifications), params,
				new AsyncHttpResponseHandler() {
					
					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						storeRegistrationId(getApplicationContext(), regid);
					}
					
					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
							Throwable error) {
					}
				});
	}

	/**
	 * Stores the id together with the current version code so that getRegistrationId drops it
	 * after an app update; commit writes synchronously.
	 */
	private void storeRegistrationId(Context context, String regId) {
	    final SharedPreferences prefs = getSharedPreferences(
	            "sharedPreferencesMOP", Context.MODE_PRIVATE);
	    int appVersion = getAppVersion(context);
	    SharedPreferences.Editor editor = prefs.edit();
	    editor.putString(PROPERTY_REG_ID, regId);
	    editor.putInt(PROPERTY_APP_VERSION, appVersion);
	    editor.commit();
	}
	
	private IabHelper mHelper;
	/**
	 * Builds the billing helper with the app's public key and starts its asynchronous setup; the
	 * inventory query happens only after setup succeeds.
	 */
	private void initBilling(){
	    // base64-encoded public key of the app, used by IabHelper to verify purchases
		String base64publicKeyGoogleWallet = "YOUR_BASE64_PUBLIC_KEY"; 

		mHelper = new IabHelper(this, base64publicKeyGoogleWallet);
		mHelper.enableDebugLogging(true);

		// Start setup. This is asynchronous and the specified listener
		// will be called once setup completes.
		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
		   public void onIabSetupFinished(IabResult result) {
		      if (!result.isSuccess()) {
		         // Oh noes, there was a problem.
		         return;
		      }
		      // Have we been disposed of in the meantime? If so, quit.
		      if (mHelper == null) return;
		      // IAB is fully set up. Now, let's get an inventory of
		      // stuff we own.
		      mHelper.queryInventoryAsync(mGotInventoryListener);
		   }
		});
	}
	
	/**
	 * For each owned SKU that isPackagePurchased does not already report, savePurchasedItem
	 * records it, so repeated launches do not save duplicates. A disposed helper or a failed query
	 * returns without changes.
	 */
	private IabHelper.QueryInventoryFinishedListener mGotInventoryListener
	   = new IabHelper.QueryInventoryFinishedListener() {
	   public void onQueryInventoryFinished(IabResult result,
	      Inventory inventory) {

	      if (mHelper == null) return;

	      if (result.isFailure()) {
	         return;
	      }
	      
	      List<String> purchases = inventory.getAllOwnedSkus();
	      for (int i = 0; i < purchases.size(); i++) {
	    	  if (!isPackagePurchased(purchases.get(i))){
	    		  savePurchasedItem(purchases.get(i));
	    	  }
	      }
	   }
	};
	
	/**
	 * Returns the cached id only when it is non-empty and was saved under the installed version
	 * code; the Integer.MIN_VALUE default makes an id stored without a version count as stale.
	 */
	private String getRegistrationId(Context context) {
	    final SharedPreferences prefs = getSharedPreferences(
	            "sharedPreferencesMOP",
	            Context.MODE_PRIVATE);
	    String registrationId = prefs.getString(PROPERTY_REG_ID, "");
	    if (registrationId.isEmpty()) {
	        return "";
	    }
	    // Check if app was updated; if so, it must clear the registration ID
	    // since the existing regID is not guaranteed to work with the new
	    // app version.
	    int registeredVersion = prefs.getInt(PROPERTY_APP_VERSION, Integer.MIN_VALUE);
	    int currentVersion = getAppVersion(context);
	    if (registeredVersion != currentVersion) {
	        return "";
	    }
	    return registrationId;
	}
	
	/**
	 * Reads this package's own versionCode; looking up its own name is not expected to fail, so
	 * the checked exception is rethrown unchecked.
	 */
	private static int getAppVersion(Context context) {
	    try {
	        PackageInfo packageInfo = context.getPackageManager()
	                .getPackageInfo(context.getPackageName(), 0);
	        return packageInfo.versionCode;
	    } catch (PackageManager.NameNotFoundException e) {
	        // should never happen
	        throw new RuntimeException("Could not get package name: " + e);
	    }
	}
	
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		
		locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // Asks for the best enabled provider that reports speed, with no altitude needed;
        // locationProvider is null when none matches.
        Criteria criteria = new Criteria();
        criteria.setAltitudeRequired(false);
        criteria.setSpeedRequired(true);
        locationProvider = locationManager.getBestProvider(criteria, true);
 
        boolean isLocationDetermined = false;
        
        try{
        	// GPS is tried first and network second; a fix counts only if it is under 300000 ms
        	// old, e.g. a fix from 4 minutes ago (240000 ms) is used.
        	Location currentLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        	if (currentLocation != null && (System.currentTimeMillis() - currentLocation.getTime()) < 300000){
        		isLocationDetermined = true;
        		setLocation(new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude()));
        	}
        }catch (IllegalArgumentException iae){
        	//provider not available..
        }
        
        if (!isLocationDetermined){
        
	        try{
	        	Location currentLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
	        	if (currentLocation != null && (System.currentTimeMillis() - currentLocation.getTime()) < 300000){
	        		isLocationDetermined = true;
	        		setLocation(new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude()));
	        	}
	        }catch (IllegalArgumentException iae){
	        	//provider not available..
	        }
        
        }
        
        // Live updates are requested only when both last-known fixes were missing or stale; a
        // minimum time and distance of 0 deliver every update to onLocationChanged.
        if (!isLocationDetermined){
        
        	if (locationProvider != null){
        		locationManager.requestLocationUpdates(locationProvider, 0, 0, this);
        	}
        }	
        
		startTime = System.currentTimeMillis();
        
	}
	
	/**
	 * Returns true only when Play Services is available; a recoverable error shows a dialog and
	 * any other error closes the activity.
	 */
	private boolean checkPlayServices() {
	    int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
	    if (resultCode != ConnectionResult.SUCCESS) {
	        if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
	            GooglePlayServicesUtil.getErrorDialog(resultCode, this,
	                    PLAY_SERVICES_RESOLUTION_REQUEST).show();
	        } else {
	           finish();
	        }
	        return false;
	    }
	    return true;
	}
	
	/**
	 * Replaces every client header with the access token header before posting for city stats, so
	 * later requests on this client carry the same token.
	 */
	private void readCityInfos(String accessToken){
		//get city stats
		client.removeAllHeaders();
		client.addHeader("accessToken", accessToken);
		client.post(serverUrl + getString(R.string.getCityStats),
				new AsyncHttpResponseHandler() {
					
					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] response) {
						CityChooserItem responseObj = gson.fromJson(new String(response), CityChooserItem.class);
						// The raw JSON is saved as it arrived; routing below depends only on the
						// stored city and location.
						saveCityStats(new String(response));
						// No chosen city sends the user to the city chooser; isFinishing keeps an
						// activity that is already closing from starting another screen.
						if (getCityId() == null || "".equals(getCityId())){
							if (!isFinishing()){
								Intent intent = new Intent(SplashScreenActivity.this, CityChooserActivity.class);
								startActivity(intent);
								finish();
							}
						}else {
							// With a location, the near-me result decides the screen; without one,
							// a timer decides after the splash delay.
							if (getLocation() != null){
								String url = getString(R.string.server_url) + getString(R.string.getNearMe); 
								RequestParams params = new RequestParams();
								params.add("data", "{'lat': " + getLocation().latitude + ", 'lng': " + getLocation().longitude + ", 'distance' : " + getString(R.string.request_distance_radius) + ",  'cityId' : " + getCityId() + "}");
								client.post(url, params, 
										new AsyncHttpResponseHandler() {
											
											@Override
											public void onSuccess(int statusCode, Header[] headers,
													byte[] responseData) {
												
												NearMeResponseItem nearMeResponse = gson.fromJson(new String(responseData), NearMeResponseItem.class);
												// No categories leads to Explore; the first category
												// with at least one place leads to NearMe, e.g.
												// categories with 0 and 3 places open NearMe at the
												// second; all-empty categories fall through to
												// Explore.
												if (nearMeResponse.data.categories.size() == 0){
													Intent intent = new Intent(SplashScreenActivity.this, ExploreActivity.class);
													startActivity(intent);
													SplashScreenActivity.this.finish();
												}else {
													for (NearMeResponseItem.NearMeCategoryData cat: nearMeResponse.data.categories){
														if (cat.places.size() > 0){
															Intent intent = new Intent(SplashScreenActivity.this, NearMeActivity.class);
															startActivity(intent);
															SplashScreenActivity.this.finish();
															return;
														}
													}
													
													Intent intent = new Intent(SplashScreenActivity.this, ExploreActivity.class);
													startActivity(intent);
													SplashScreenActivity.this.finish();
												}
											}
											
											@Override
											public void onFailure(int statusCode, Header[] headers,
													byte[] responseBody, Throwable error) {
												// A failed near-me request still leaves the splash,
												// going to Explore.
												Intent intent = new Intent(SplashScreenActivity.this, ExploreActivity.class);
												startActivity(intent);
												finish();
											}
										});
							}else {
								final Intent intent = new Intent(SplashScreenActivity.this, CityChooserActivity.class);
								timer = new Timer();
								timer.schedule(new TimerTask() {
									
									@Override
									public void run() {
										// Runs on the timer's thread and re-reads city and
										// location, since a fix may have arrived during the delay.
										// When city, location and a positive near-me count are all
										// present, this task starts nothing.
										String cityId = getCityId();
										String cityName = getCityName();
										if (cityId == null || cityName == null || "".equals(cityId) || "".equals(cityName)){
											startActivity(intent);
											finish();
										}else if (getLocation() == null || getNearMeCount() <=0){
											Intent intent2 = new Intent(SplashScreenActivity.this, ExploreActivity.class);
											startActivity(intent2);
											finish();
										}
									}
								}, Math.max(SPLASH_SCREEN_SHOW_TIME - (System.currentTimeMillis() - startTime), 100));
							}
						}
					}
					
					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
							Throwable error) {
						// Only a message is shown, and the activity stays on the splash screen.
						Toast.makeText(SplashScreenActivity.this, getString(R.string.msg_check_inet_connection), Toast.LENGTH_SHORT).show();
					}
				});
	}
	
	@Override
	protected void onDestroy() {
		// Stops location updates registered in onPostCreate and prevents the fallback timer from
		// starting screens after destruction.
		locationManager.removeUpdates(this);
		if (timer != null) timer.cancel();
		super.onDestroy();
	}

	@Override
	public void onLocationChanged(Location location) {
		// Each update overwrites the stored location that readCityInfos and the timer task read.
		setLocation( new LatLng(location.getLatitude(), location.getLongitude()));
	}

	/**
	 * Status and provider events are ignored; only position changes matter here.
	 */
	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
		
	}

	@Override
	public void onProviderEnabled(String provider) {
		
	}

	@Override
	public void onProviderDisabled(String provider) {
		
	}

}
