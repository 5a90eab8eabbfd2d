/*
 * Shows the detail screen for one place passed in as a parcelable extra. It displays ratings,
 * contact rows, a description, opening hours, an address, an image pager and, in some cases, a
 * small map with a marker. onCreate fills the views from selectedPlaceData and hides each optional
 * row whose text is null or empty. onPostCreate then decides whether to add a MapFragment. Taps
 * lead to the phone dialer, the browser, a picture viewer, a directions map or the edit screen,
 * while rating, reporting and favoriting post JSON-like strings to server endpoints through the
 * inherited client. A successful rating updates both the visible bars and selectedPlaceData, and
 * closeActivity returns that object as the activity result.
 */
package com.lannonex;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.example.mop.R;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.lannonex.Views.CirclePageIndicator;
import com.lannonex.Views.EditPlaceActivity;
import com.lannonex.adapters.ImagePagerAdapter;
import com.lannonex.items.PlaceData;
import com.lannonex.items.RateResponseItem;
import com.lannonex.utils.AnaliticUtils;
import com.lannonex.utils.AppUtils;
import com.lannonex.utils.OSUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.apache.http.Header;

import uk.co.senab.photoview.photo_viewer.PictureViewer;

/**
 * Relies on client, serverUrl, initDrawerLayout, isPlaceFavorite, addRemoveFavorite and
 * getCityName from BaseActivity. The starting intent must carry KEY_SELECTED_PLACE, because
 * onCreate dereferences the extra and its location, subCategoryName and other fields without a
 * null check.
 */
public class ClubActivity extends BaseActivity {

    /**
     * The same key is used to read the incoming place in onCreate and to return the possibly
     * updated place in closeActivity, so the caller can read its result with it.
     */
    public static final String KEY_SELECTED_PLACE = "keySelectedPlace";
    /**
     * -1 means the coordinates were not parsed from location. onPostCreate and openGetDirections
     * treat either value being -1 as "no position".
     */
    private double lat = -1;
    private double lng = -1;
    private RatingBar starsRating = null;
    private RatingBar moneyRating = null;
    private RatingBar girlsRating = null;
    private RatingBar securityRating = null;
    /**
     * Shared by every listener and server callback. The rate callback overwrites its four rating
     * fields, and closeActivity hands this object back to the caller.
     */
    private PlaceData selectedPlaceData = null;
    private ViewPager pager = null;
    private ImagePagerAdapter pagerAdapter = null;
    private CirclePageIndicator indicator = null;
    /**
     * One dialog is reused by the report-category request, the report submission and the rate
     * request. Each of their callbacks dismisses it again on success and on failure.
     */
    private ProgressDialog progressDialog = null;
    /**
     * Created near the end of onCreate but used only inside server callbacks, which run after
     * onCreate has finished, to parse response bodies.
     */
    private Gson gson = null;

    private TextView subCategoryTextView = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_club);

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.gen_please_wait));

        indicator = (CirclePageIndicator) findViewById(R.id.image_pager_indicator);

        starsRating = (RatingBar) findViewById(R.id.club_stars_rating);
        moneyRating = (RatingBar) findViewById(R.id.club_money_rating);
        girlsRating = (RatingBar) findViewById(R.id.club_girls_rating);
        securityRating = (RatingBar) findViewById(R.id.club_shield_rating);
        subCategoryTextView = (TextView) findViewById(R.id.club_subcategory_name);
        AppUtils.setNormalTextFont(this, subCategoryTextView);

        pager = (ViewPager) findViewById(R.id.club_images_pager);
        int screenWidth = OSUtils.getDisplayWidth(this);
        // Keeps the image pager at a 16:9 ratio of the screen width using integer division. For
        // example, a width of 1080 gives 1080 * 9 = 9720, and 9720 / 16 = 607 pixels after
        // truncation.
        int pagerHeight = (screenWidth * 9) / 16;
        ViewGroup.LayoutParams params = pager.getLayoutParams();
        params.height = pagerHeight;
        pager.setLayoutParams(params);

        AppUtils.setNormalTextFont(this, (TextView) findViewById(R.id.get_direction_textview));

        findViewById(R.id.get_direction_textview).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openGetDirections();
            }
        });

        // Everything below reads from this object, so onCreate has no path for a missing extra.
        selectedPlaceData = getIntent().getParcelableExtra(KEY_SELECTED_PLACE);

        subCategoryTextView.setText(selectedPlaceData.subCategoryName);

        // Expected in the form "lat,lng". For example, "52.1,4.3" splits into two parts, giving
        // lat 52.1 and lng 4.3. Any other number of parts leaves both at -1, which later hides the
        // map and disables directions.
        String[] latLng = selectedPlaceData.location.split(",");

        if (latLng != null && latLng.length == 2) {
            lat = Double.valueOf(latLng[0]);
            lng = Double.valueOf(latLng[1]);
        }

        starsRating.setRating(selectedPlaceData.stars);
        moneyRating.setRating(selectedPlaceData.cost);
        girlsRating.setRating(selectedPlaceData.girls);
        securityRating.setRating(selectedPlaceData.security);

        // A null or empty phone hides the call row and its separator. The text and click listener
        // below are still set on the hidden row.
        if (selectedPlaceData.tel == null || "".equalsIgnoreCase(selectedPlaceData.tel)) {
            findViewById(R.id.call_place_view).setVisibility(View.GONE);
            findViewById(R.id.call_place_separator).setVisibility(View.GONE);
        }

        TextView callTextView = (TextView) findViewById(R.id.call_textview);
        AppUtils.setNormalTextFont(this, callTextView);
        callTextView.setText(selectedPlaceData.tel);
        // Adds the underline flag to the flags already present, so the font set just above stays
        // in effect.
        callTextView.setPaintFlags(callTextView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        findViewById(R.id.call_place_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When several numbers are stored comma-separated, only the first is dialled. For
                // example, "555 1234, 555 5678" becomes "tel:555 1234" after the split and the
                // trim.
                String phoneNumber = selectedPlaceData.tel;
                if (selectedPlaceData.tel.contains(",")) {
                    phoneNumber = selectedPlaceData.tel.split(",")[0];
                }
                final String uri = "tel:" + phoneNumber.trim();

                // The call starts only after the user confirms. The cancel button is passed a null
                // listener, so it does nothing besides closing the dialog.
                OSUtils.showConfirmationDialog(ClubActivity.this, phoneNumber,
                        getString(R.string.gen_call),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // ACTION_CALL places the call directly instead of opening the
                                // dialer with the number filled in. The platform requires the
                                // CALL_PHONE permission for this.
                                Intent intent = new Intent(Intent.ACTION_CALL);
                                intent.setData(Uri.parse(uri));
                                startActivity(intent);
                            }
                        },
                        getString(R.string.gen_cancel), null
                );
            }
        });

        if (selectedPlaceData.webSite == null || "".equalsIgnoreCase(selectedPlaceData.webSite)) {
            findViewById(R.id.open_web_site_view).setVisibility(View.GONE);
            findViewById(R.id.open_web_site_separator).setVisibility(View.GONE);
        } else {
            TextView webPageTextView = (TextView) findViewById(R.id.website_textview);
            AppUtils.setNormalTextFont(getApplicationContext(), webPageTextView);
            webPageTextView.setText(selectedPlaceData.webSite);
            findViewById(R.id.open_web_site_view).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    // The stored text is parsed as-is, so whether a browser can handle it depends
                    // on the stored value having a scheme.
                    i.setData(Uri.parse(selectedPlaceData.webSite));
                    startActivity(i);
                }
            });
        }

        if (selectedPlaceData.description == null || "".equalsIgnoreCase(selectedPlaceData.description)) {
            findViewById(R.id.about_place_view).setVisibility(View.GONE);
            findViewById(R.id.about_place_separator).setVisibility(View.GONE);
        } else {
            TextView aboutTextView = (TextView) findViewById(R.id.about_place_textview);
            aboutTextView.setText(selectedPlaceData.description);
            AppUtils.setNormalTextFont(getApplicationContext(), aboutTextView);
        }

        if (selectedPlaceData.workingHours == null || "".equalsIgnoreCase(selectedPlaceData.workingHours)) {
            findViewById(R.id.working_hours_view).setVisibility(View.GONE);
            findViewById(R.id.working_hours_separator).setVisibility(View.GONE);
        } else {
            TextView workingHoursTextView = (TextView) findViewById(R.id.working_hours_textview);
            workingHoursTextView.setText(selectedPlaceData.workingHours);
            AppUtils.setNormalTextFont(getApplicationContext(), workingHoursTextView);
        }

        // Unlike the other optional rows, the address row has no separator to hide.
        if (selectedPlaceData.address == null || "".equalsIgnoreCase(selectedPlaceData.address)) {
            findViewById(R.id.address_view).setVisibility(View.GONE);
        } else {
            TextView addressTextView = (TextView) findViewById(R.id.address_textview);
            addressTextView.setText(selectedPlaceData.address);
            AppUtils.setNormalTextFont(getApplicationContext(), addressTextView);
        }

        // The pager is hidden when there are no images. The page indicator is only bound to the
        // pager in the else branch, when an adapter exists.
        if (selectedPlaceData.images == null || selectedPlaceData.images.length == 0) {
            pager.setVisibility(View.GONE);
        } else {
            pagerAdapter = new ImagePagerAdapter(selectedPlaceData.images, this);
            pagerAdapter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                    // Passes the full image and name arrays together with the tapped position, so
                    // the viewer can open on the image that was touched and still page through the
                    // rest.
                    Intent intent = new Intent(getApplicationContext(), PictureViewer.class);
                    intent.putExtra("images", selectedPlaceData.images);
                    intent.putExtra("imagesNames", selectedPlaceData.imagesNames);
                    intent.putExtra("keyPlaceId", selectedPlaceData.id);
                    intent.putExtra("placeName", selectedPlaceData.name);
                    intent.putExtra("position", position);
                    startActivity(intent);
                }
            });
            pager.setAdapter(pagerAdapter);
            indicator.setViewPager(pager);
        }

        findViewById(R.id.rate_place_panel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showRateDialog();
            }
        });

        gson = new GsonBuilder().create();

        // The title is set right after this call, which suggests the drawer setup must come first
        // so the action bar is ready. getActionBar() is dereferenced without a check.
        initDrawerLayout(false, R.string.app_name, R.string.app_name);

        getActionBar().setTitle(selectedPlaceData.name);
        AnaliticUtils.trackEvent(this, getClass().getSimpleName() + " - " + selectedPlaceData.name, selectedPlaceData.name);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Invalidating the menu makes onPrepareOptionsMenu run again, so the heart icon is
        // recomputed from isPlaceFavorite each time the screen returns to the foreground.
        invalidateOptionsMenu();
    }

    /**
     * Launches MapActivity with the parsed coordinates and the whole place object.
     */
    private void openGetDirections() {
        // Reachable from the direction link or the map click. The direction link stays visible
        // even when no map is shown, and does nothing for a place without "lat,lng".
        if (lat == -1 || lng == -1) return;
        Intent intent = new Intent(getApplicationContext(), MapActivity.class);

        // lat and lng already hold the place's "lat,lng" parsed in onCreate.
        intent.putExtra("mapLatitude", lat);
        intent.putExtra("mapLongitude", lng);
        intent.putExtra("selectedPlaceData", selectedPlaceData);
        startActivity(intent);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        // The map is shown only when neither the category name nor the subcategory name contains
        // "escort" (case-insensitive), the coordinates were parsed, and location is non-empty.
        // Every other branch hides both the map container and its foreground view.
        super.onPostCreate(savedInstanceState);

        // Dereferences categoryName and subCategoryName, so both must be non-null for this check.
        if (selectedPlaceData.categoryName.toLowerCase().contains("escort") || selectedPlaceData.subCategoryName.toLowerCase().contains("escort")) {
            findViewById(R.id.map_container).setVisibility(View.GONE);
            findViewById(R.id.map_foreground_view).setVisibility(View.GONE);
        } else if (lat == -1 || lng == -1) {
            findViewById(R.id.map_container).setVisibility(View.GONE);
            findViewById(R.id.map_foreground_view).setVisibility(View.GONE);
        } else {
            if (selectedPlaceData.location == null || selectedPlaceData.location.equals("")) {
                findViewById(R.id.map_container).setVisibility(View.GONE);
                findViewById(R.id.map_foreground_view).setVisibility(View.GONE);

            } else {
                // Instantiate a new fragment.
                final MapFragment mapFragment = new MapFragment();

                FragmentManager fm = getFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();

                // Replace current fragment
                ft.replace(R.id.map_container, mapFragment, "map_fragment");

                // Commit the transaction
                ft.commitAllowingStateLoss();

                // Clicks on this view open the directions screen. It is wired only in the branch
                // where a map is actually added.
                findViewById(R.id.map_foregroubd_click_view).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        openGetDirections();
                    }
                });

                // The fragment is committed asynchronously, so its map may not exist yet. The 100
                // ms delay gives it time to attach, and any exception in the block is swallowed,
                // which leaves the map without a marker or camera move.
                findViewById(R.id.map_container).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            GoogleMap map = mapFragment.getMap();
                            // Turning off zoom controls and zoom gestures makes the map behave as
                            // a fixed preview; taps go to the directions screen instead.
                            map.getUiSettings().setZoomControlsEnabled(false);
                            map.getUiSettings().setZoomGesturesEnabled(false);
                            MarkerOptions clubLocationMarker = new MarkerOptions();
                            clubLocationMarker.position(new LatLng(lat, lng));
                            clubLocationMarker.title(selectedPlaceData.name);

                            // A pin id of 0 means no category-specific icon exists, and the marker
                            // then keeps the library's default icon. The lookup is repeated on the
                            // next line to get the same id.
                            if (AppUtils.getPinIcon(AppUtils.getCategoryNameForId(selectedPlaceData.categoryId, selectedPlaceData.categoryName, selectedPlaceData.subCategoryName)) != 0) {
                                clubLocationMarker.icon(BitmapDescriptorFactory.fromResource(AppUtils.getPinIcon(AppUtils.getCategoryNameForId(selectedPlaceData.categoryId, selectedPlaceData.categoryName, selectedPlaceData.subCategoryName))));
                            }

                            map.addMarker(clubLocationMarker);


                            // Zooms to half the span between the map's zoom limits. For example,
                            // with a maximum of 21 and a minimum of 2, the zoom is (21 - 2) / 2 =
                            // 9.5.
                            map.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lat, lng), (map.getMaxZoomLevel() - map.getMinZoomLevel()) / 2));
                        } catch (Exception ex) {

                        }
                    }
                }, 100);


            }
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Called again after every invalidateOptionsMenu. It picks the filled or empty heart from
        // the current favorite state of this place id.
        if (isPlaceFavorite(selectedPlaceData.id)) {
            menu.findItem(R.id.action_favorite).setIcon(R.drawable.icon_heart_pressed);
        } else {
            menu.findItem(R.id.action_favorite).setIcon(R.drawable.icon_heart_normal);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.club, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();


        // The add request and the local toggle run first. invalidateOptionsMenu then schedules
        // onPrepareOptionsMenu to recompute the icon, while the line after it sets the pressed
        // heart immediately.
        if (id == R.id.action_favorite) {
            addToFavorite(item);
            addRemoveFavorite(selectedPlaceData, getCityName());
            invalidateOptionsMenu();
            item.setIcon(R.drawable.icon_heart_pressed);
        } else if (id == R.id.menu_report) {
            reportPlace();
        } else if (id == android.R.id.home) {
            // The home button goes through closeActivity, so it returns the same result as the
            // back button.
            closeActivity();
        } else if (id == R.id.menu_edit) {
            editPlace();
        } else {
            return super.onOptionsItemSelected(item);
        }

        return true;
    }

    private void editPlace() {
        Intent intent = new Intent(getApplicationContext(), EditPlaceActivity.class);
        intent.putExtra("selectedPlace", selectedPlaceData);
        startActivity(intent);
    }

    /**
     * Reporting takes two requests. This one fetches the report categories, and the dialog it
     * opens then sends the chosen category for this place.
     */
    private void reportPlace() {
        progressDialog.show();
        RequestParams params = new RequestParams();

        // The category request sends an empty JSON object as its data.
        params.add("data", "{}");

        client.post(serverUrl + getString(R.string.request_report_place), params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                progressDialog.dismiss();

                // Expects a body shaped like {"data":{"categories":{"<id>":"<name>"}}}. Each map
                // entry becomes one adapter item with the key as id and the value as display name.
                ReportPlaceResponseItem reportCategories = gson.fromJson(new String(bytes), ReportPlaceResponseItem.class);

                Iterator<String> reportCategoryIterator = reportCategories.data.reportCategories.keySet().iterator();

                ArrayList<ReportPlaceAdapterItem> reportCategoriesArray = new ArrayList<ReportPlaceAdapterItem>();

                // The entries come from a HashMap, so the order of categories in the dialog is not
                // fixed.
                while (reportCategoryIterator.hasNext()) {
                    String key = reportCategoryIterator.next();
                    ReportPlaceAdapterItem item = new ReportPlaceAdapterItem();
                    item.id = key;
                    item.name = reportCategories.data.reportCategories.get(key);
                    reportCategoriesArray.add(item);
                }

                showReportPlaceDialog(reportCategoriesArray);
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                progressDialog.dismiss();

                Toast.makeText(ClubActivity.this, R.string.msg_something_wrong_try_later, Toast.LENGTH_SHORT).show();
            }
        });

    }

    private void showReportPlaceDialog(ArrayList<ReportPlaceAdapterItem> categories) {
        AlertDialog.Builder builderSingle = new AlertDialog.Builder(this);
        builderSingle.setIcon(R.drawable.ic_launcher);

        final ReportPlaceAdapter arrayAdapter = new ReportPlaceAdapter(ClubActivity.this);
        arrayAdapter.addAll(categories);

        builderSingle.setNegativeButton(
                getString(R.string.gen_cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

        // which is the index of the tapped row in arrayAdapter, and it selects the category whose
        // id is sent.
        builderSingle.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                RequestParams params = new RequestParams();
                // Builds the data string by concatenation with single-quoted keys and unquoted
                // values. For example, category "3" and place id 17 give {'catId': 3, 'placeId':
                // 17}.
                params.add("data", "{'catId': " + arrayAdapter.getItem(which).id + ", 'placeId': " + selectedPlaceData.id +  "}");

                progressDialog.show();
                client.post(serverUrl + getString(R.string.request_retport_image), params, new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int i, Header[] headers, byte[] bytes) {
                        Toast.makeText(ClubActivity.this, getString(R.string.msg_image_reported), Toast.LENGTH_SHORT).show();
                        progressDialog.dismiss();
                    }

                    @Override
                    public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                        Toast.makeText(ClubActivity.this, getString(R.string.msg_image_report_failed), Toast.LENGTH_SHORT).show();
                        progressDialog.dismiss();
                    }
                });
            }
        });

        builderSingle.show();
    }

    private void addToFavorite(MenuItem item) {
        RequestParams params = new RequestParams();
        params.add("data", "{'placeId': " + selectedPlaceData.id + "}");

        // Both callbacks are empty, so the outcome of the request never changes the UI. The
        // favorite state shown comes from addRemoveFavorite and isPlaceFavorite instead.
        client.post(serverUrl + getString(R.string.request_add_to_favorites), params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
            }
        });
    }

    private void showRateDialog() {
        // Builds a custom dialog whose four bars start at the place's current ratings. Submitting
        // posts the rounded values, and on success copies the server's new averages into both the
        // screen and selectedPlaceData.
        final Dialog dialog = new Dialog(this);

        View view = getLayoutInflater().inflate(R.layout.rate_place_dialog_layout, null);

        final RatingBar stars = (RatingBar) view.findViewById(R.id.rate_place_stars);
        final RatingBar shield = (RatingBar) view.findViewById(R.id.rate_place_shield);
        final RatingBar money = (RatingBar) view.findViewById(R.id.rate_place_money);
        final RatingBar girls = (RatingBar) view.findViewById(R.id.rate_place_girls);

        stars.setRating(selectedPlaceData.stars);
        shield.setRating(selectedPlaceData.security);
        girls.setRating(selectedPlaceData.girls);
        money.setRating(selectedPlaceData.cost);

        // requestWindowFeature must be called before setContentView. The platform throws if a
        // window feature is requested after the content has been set.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);


        view.findViewById(R.id.rate_place_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                progressDialog.show();
                RequestParams params = new RequestParams();
                // Values are rounded and joined in the order stars, shield, girls, money, then
                // wrapped in double quotes. For example, ratings 3.5, 4, 2.4 and 5 give "4,4,2,5".
                String ratesString = "\"" + Math.round(stars.getRating()) + "," + Math.round(shield.getRating()) + "," + Math.round(girls.getRating()) + "," + Math.round(money.getRating()) + "\"";

                // With place id 17 and the example above, the result is {'rates' : "4,4,2,5",
                // 'placeId' : 17}.
                params.add("data", "{'rates' : " + ratesString + ", 'placeId' : " + selectedPlaceData.id  +  "}");

                client.post(serverUrl + getString(R.string.request_rate_place), params, new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int i, Header[] headers, byte[] bytes) {
                        RateResponseItem response = gson.fromJson(new String(bytes), RateResponseItem.class);

                        // On an empty or unparseable response, the rate dialog stays open and a
                        // toast is shown, so the user can retry.
                        if (response == null || response.data == null) {
                            progressDialog.dismiss();
                            Toast.makeText(ClubActivity.this, getString(R.string.msg_something_wrong_try_later), Toast.LENGTH_SHORT).show();
                        } else {

                            // The top bars show the server averages rounded to whole values, while
                            // the lines below store the unrounded values on the model. Reopening
                            // the rate dialog and the returned result therefore use the exact
                            // averages.
                            starsRating.setRating(Math.round(response.data.stars));
                            moneyRating.setRating(Math.round(response.data.cost));
                            girlsRating.setRating(Math.round(response.data.girls));
                            securityRating.setRating(Math.round(response.data.security));

                            selectedPlaceData.security = response.data.security;
                            selectedPlaceData.stars = response.data.stars;
                            selectedPlaceData.girls = response.data.girls;
                            selectedPlaceData.cost = response.data.cost;


                            Toast.makeText(ClubActivity.this, getString(R.string.txt_thank_you_for_rating), Toast.LENGTH_SHORT).show();
                            dialog.dismiss();
                            progressDialog.dismiss();
                        }
                    }

                    @Override
                    public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                        Toast.makeText(ClubActivity.this, getString(R.string.msg_something_wrong_try_later), Toast.LENGTH_SHORT).show();
                        // On a transport or HTTP failure, the rate dialog is closed, unlike the
                        // empty-response path above which keeps it open.
                        dialog.dismiss();
                        progressDialog.dismiss();
                    }
                });
            }
        });


        view.findViewById(R.id.rate_place_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        // A transparent window background lets the inflated layout's own background and shape show
        // instead of the default dialog frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
    }

    @Override
    public void onBackPressed() {
        // Back does not call super.onBackPressed; it goes through closeActivity so the caller
        // always receives RESULT_OK with the place attached.
        closeActivity();
    }

    private void closeActivity() {
        Intent data = new Intent();
        // Returns the same object that the rate callback may have changed, so the caller can
        // refresh its copy of the ratings.
        data.putExtra(KEY_SELECTED_PLACE, selectedPlaceData);
        setResult(RESULT_OK, data);
        finish();
    }

    /**
     * A plain holder for one report category. id is the JSON map key and name is the text shown in
     * the list.
     */
    public class ReportPlaceAdapterItem {
        public String id = "";
        public String name = "";
    }

    /**
     * Gson target for the report-category response. data.reportCategories maps the "categories"
     * object's keys to its string values.
     */
    public class ReportPlaceResponseItem {
        @SerializedName("status")
        public String status;
        @SerializedName("data")
        public ReportPlaceResponseData data;


        public class ReportPlaceResponseData {
            @SerializedName("categories")
            public HashMap<String, String> reportCategories = new HashMap<String, String>();
        }
    }

    /**
     * List adapter for the report dialog that builds plain TextViews itself instead of inflating a
     * layout.
     */
    public class ReportPlaceAdapter extends ArrayAdapter<ReportPlaceAdapterItem> {

        public ReportPlaceAdapter(Context context) {
            // The layout resource id 0 is never inflated, because getView below builds every row
            // view itself.
            super(context, 0);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row is reused as is. Only a new TextView gets the height, color, size,
            // gravity and font settings, and every row then gets its text set.
            TextView textView = (TextView) convertView;
            if (textView == null) {
                // only create the view if its needed (speed up if we got lots of views)
                textView = new TextView(getContext());
                textView.setLayoutParams(
                        new AbsListView.LayoutParams(
                                AbsListView.LayoutParams.MATCH_PARENT,
                                (int) OSUtils.convertDpToPixel(40, getApplicationContext())
                        )
                );

                textView.setTextColor(Color.WHITE);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                textView.setGravity(Gravity.CENTER_VERTICAL);
                AppUtils.setNormalTextFont(getContext(), textView);
            }
            // set name to display on it

            textView.setText(getItem(position).name);
            return textView;
        }
    }
}
