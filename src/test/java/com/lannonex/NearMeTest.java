/*
 * Checks the Near Me screen in its near-me and top-places modes, and the splash screen's choice
 * between Near Me and Explore. open builds the screen for a page kind and waits for its progress
 * bar to go away. rows unwraps the header-wrapped list adapter to reach the category rows.
 * Location comes either from setLocation or from fixLocation, which puts a last known GPS fix on
 * the shadow location manager; the splash tests use fixLocation. Beyond grouping, the tests cover
 * the sponsored-places header pager, image reuse in the horizontal strips, and pending slider
 * messages being removed on destroy.
 */
package com.lannonex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.devsmart.android.ui.HorizontalListView;
import com.example.mop.R;
import com.lannonex.items.PlaceData;
import com.lannonex.near_me.NearMeActivity;
import com.lannonex.near_me.NearMeAdapter;
import com.lannonex.near_me.NearMeAdapterItem;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

public class NearMeTest extends AppTestCase {

	private static ActivityController<NearMeActivity> open(int page) {
		Intent intent = new Intent(context(), NearMeActivity.class).putExtra(NearMeActivity.KEY_LOAD_PAGE, page);
		ActivityController<NearMeActivity> controller = Robolectric.buildActivity(NearMeActivity.class, intent).setup().visible();
		View progress = controller.get().findViewById(R.id.progress_bar);
		// A hidden progress bar marks the end of loading whether it succeeded or failed, which
		// lets the failure test use the same helper.
		waitFor(() -> progress.getVisibility() == View.GONE);
		return controller;
	}

	private static ListView list(NearMeActivity activity) {
		return (ListView) activity.findViewById(R.id.near_me_listview);
	}

	private static NearMeAdapter rows(NearMeActivity activity) {
		// The list carries a header view, so its adapter is a HeaderViewListAdapter and the
		// category rows sit in the wrapped adapter.
		return (NearMeAdapter) ((HeaderViewListAdapter) list(activity).getAdapter()).getWrappedAdapter();
	}

	private static List<String> names(List<PlaceData> places) {
		List<String> names = new ArrayList<String>();
		for (PlaceData place : places) {
			names.add(place.name);
		}
		return names;
	}

	private static void fixLocation(double lat, double lng) {
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(lat);
		fix.setLongitude(lng);
		fix.setTime(System.currentTimeMillis());
		LocationManager manager = (LocationManager) context().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
	}

	@Test
	public void nearMeGroupsMergesMassageAndSlidesSponsoredPlaces() {
		signIn();
		chooseCity("1", "Bangkok");
		setLocation(13.7563, 100.5018);
		ActivityController<NearMeActivity> controller = open(NearMeActivity.KEY_NEAR_ME);
		NearMeActivity activity = controller.get();

		NearMeAdapter rows = rows(activity);
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < rows.getCount(); i++) {
			titles.add(rows.getItem(i).categoryName);
		}
		// Rows come in a fixed category order with a nearby suffix. The massage places are merged
		// into one Massage row holding Jasmine Massage and Lotus Spa.
		assertEquals(List.of("Bars nearby", "Dancing nearby", "Massage nearby", "Fun hotels nearby", "Escorts nearby"), titles);
		assertEquals(List.of("Jasmine Massage", "Lotus Spa"), names(rows.getItem(2).places));
		assertEquals(2, activity.getNearMeCount());

		// The sponsored pager sits in the single list header. With two pages it starts on page 0
		// and moves to page 1 once UPDATE_IMAGE_MILLIS pass on the main looper.
		ViewPager header = (ViewPager) list(activity).findViewById(R.id.city_chooser_pager);
		assertEquals(1, list(activity).getHeaderViewsCount());
		assertEquals(2, header.getAdapter().getCount());
		assertEquals(0, header.getCurrentItem());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(NearMeActivity.UPDATE_IMAGE_MILLIS));
		assertEquals(1, header.getCurrentItem());

		View row = rows.getView(2, null, list(activity));
		HorizontalListView strip = (HorizontalListView) row.findViewById(R.id.near_me_item_horizontal_listview);
		// Clicking strip item 1 in the Massage row opens Lotus Spa on the place screen.
		strip.performItemClick(strip.getChildAt(1), 1, 1);
		Intent club = shadowOf(activity).getNextStartedActivity();
		assertEquals("Lotus Spa", ((PlaceData) club.getParcelableExtra(ClubActivity.KEY_SELECTED_PLACE)).name);

		// Tapping the row title opens the full places list with exactly that row's places.
		row.findViewById(R.id.near_me_item_title_textview).performClick();
		Intent placesList = shadowOf(activity).getNextStartedActivity();
		assertEquals(PlacesListActivity.class.getName(), placesList.getComponent().getClassName());
		List<PlaceData> given = placesList.getParcelableArrayListExtra("placesList");
		assertEquals(List.of("Jasmine Massage", "Lotus Spa"), names(given));

		HorizontalListView bars = (HorizontalListView) rows.getView(0, null, list(activity)).findViewById(R.id.near_me_item_horizontal_listview);
		View card = bars.getAdapter().getView(0, null, bars);
		ImageView photo = (ImageView) card.findViewById(R.id.organisation_unit_image);
		// A Bars card whose photo has loaded is reused as the convertView for the Massage strip,
		// and binding it must clear the old photo.
		waitFor(() -> photo.getDrawable() != null);
		strip.getAdapter().getView(0, card, strip);
		assertNull(photo.getDrawable());

		// After pause, stop and destroy, the slider handler must hold no pending message with what
		// 0, so no slide runs on a destroyed screen.
		Handler slider = ReflectionHelpers.getField(activity, "handler");
		controller.pause().stop().destroy();
		assertFalse(slider.hasMessages(0));
	}

	@Test
	public void nearMeWithoutSponsoredPlacesSaysSoAndDropsHeader() {
		signIn();
		chooseCity("3", "Phuket");
		setLocation(7.8936, 98.2970);
		NearMeActivity activity = open(NearMeActivity.KEY_NEAR_ME).get();

		// Phuket gives two rows but no sponsored places. There is then no header, the
		// empty-near-locations message shows, and the near-me count is 0.
		assertEquals(2, rows(activity).getCount());
		assertEquals(0, list(activity).getHeaderViewsCount());
		assertEquals(activity.getString(R.string.error_empty_near_locations),
				((TextView) activity.findViewById(R.id.msg_textview)).getText().toString());
		assertEquals(0, activity.getNearMeCount());
	}

	@Test
	public void nearMeWithoutLocationExplainsAndSendsNothing() {
		signIn();
		chooseCity("1", "Bangkok");
		NearMeActivity activity = Robolectric.buildActivity(NearMeActivity.class).setup().get();
		// Without a location a dialog explains why, and the progress bar ends hidden.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals(activity.getString(R.string.msg_near_me_no_location_message),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertEquals(View.GONE, activity.findViewById(R.id.progress_bar).getVisibility());
	}

	@Test
	public void nearMeFailureShowsRetryMessage() {
		signIn();
		// Clearing the client headers makes the request fail, so the retry message shows and no
		// rows are kept.
		BaseActivity.client.removeAllHeaders();
		chooseCity("1", "Bangkok");
		setLocation(13.7563, 100.5018);
		NearMeActivity activity = open(NearMeActivity.KEY_NEAR_ME).get();
		assertEquals(activity.getString(R.string.msg_something_wrong_try_later),
				((TextView) activity.findViewById(R.id.msg_textview)).getText().toString());
		assertEquals(0, rows(activity).getCount());
	}

	@Test
	public void topPlacesRowsHoldAtMostFivePlaces() {
		signIn();
		chooseCity("2", "Pattaya");
		NearMeActivity activity = open(NearMeActivity.KEY_TOP_PLACES).get();

		NearMeAdapter rows = rows(activity);
		Set<String> titles = new HashSet<String>();
		for (int i = 0; i < rows.getCount(); i++) {
			NearMeAdapterItem row = rows.getItem(i);
			titles.add(row.categoryName);
			// Every top row holds at most five places. The Top Bars row holds exactly five, and so
			// does its first subcategory.
			assertTrue(row.places.size() <= 5);
			if ("Top Bars".equals(row.categoryName)) {
				assertEquals(List.of("Walking Street Bar", "Palm Bar", "Harbour Bar", "Soi 6 Bar", "Tony's Bar"), names(row.places));
				assertEquals(5, row.subCategories.get(0).places.size());
			}
		}
		// For Pattaya only Top Bars and Top Dancing appear, and the header stays.
		assertEquals(Set.of("Top Bars", "Top Dancing"), titles);
		assertEquals(1, list(activity).getHeaderViewsCount());
	}

	@Test
	public void splashWithCityAndLocationOpensNearMe() {
		signIn();
		chooseCity("1", "Bangkok");
		fixLocation(13.7563, 100.5018);
		SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
		// A saved city plus a GPS fix in Bangkok makes the splash open Near Me.
		assertEquals(NearMeActivity.class.getName(), waitForStarted(splash).getComponent().getClassName());
	}

	@Test
	public void splashWithLocationAndNoPlacesNearOpensExplore() {
		signIn();
		chooseCity("3", "Phuket");
		// The fix is in Bangkok while the chosen city is Phuket, so no places are near and the
		// splash opens Explore.
		fixLocation(13.7563, 100.5018);
		SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
		assertEquals(ExploreActivity.class.getName(), waitForStarted(splash).getComponent().getClassName());
	}

	@Test
	public void splashWithCityAndNoLocationOpensExploreAfterSplashTime() {
		signIn();
		chooseCity("1", "Bangkok");
		long start = System.currentTimeMillis();
		SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
		Intent next = waitForStarted(splash);
		assertEquals(ExploreActivity.class.getName(), next.getComponent().getClassName());
		// Without a location, at least 2900 ms must pass before Explore starts, and no second
		// screen is started after it.
		assertTrue(System.currentTimeMillis() - start >= 2900);
		assertNull(shadowOf(splash).getNextStartedActivity());
	}
}
