/*
 * Checks where the app goes from the city chooser, the explore screen and the side drawer. Tests
 * sign in, mostly choose Bangkok, click a view, and read the next started activity from the
 * Robolectric shadow. A null result means nothing was started, and a dialog or toast then explains
 * why. Near-me navigation depends on two inputs the tests set: a location and the near-me places
 * count stored on the activity. Drawer taps go through tapDrawerEntry, which waits for the drawer
 * to open before the tap and to close after it.
 */
package com.lannonex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;

import com.example.mop.R;
import com.lannonex.near_me.NearMeActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class NavigationTest extends AppTestCase {

	/**
	 * Only the latest dialog is read, so each check has to follow the action that raised that
	 * dialog.
	 */
	private static String dialogMessage() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		return shadowOf(dialog).getMessage().toString();
	}

	private CityChooserActivity chooserWithStats() {
		signIn();
		SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
		// The chooser is built from the intent the splash screen started, so it receives whatever
		// the splash passed on.
		return Robolectric.buildActivity(CityChooserActivity.class, waitForStarted(splash)).setup().get();
	}

	@Test
	public void tappingCityCardStoresCityAndOpensExplore() {
		CityChooserActivity chooser = chooserWithStats();
		ViewPager pager = (ViewPager) chooser.findViewById(R.id.city_chooser_pager);
		// The first pager page is Bangkok. Tapping it stores id 1 and the name Bangkok and, with
		// no near-me count set, opens Explore.
		pager.getChildAt(0).performClick();

		assertEquals("1", chooser.getCityId());
		assertEquals("Bangkok", chooser.getCityName());
		Intent next = shadowOf(chooser).getNextStartedActivity();
		assertEquals(ExploreActivity.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void tappingCityCardWithNearbyPlacesOpensNearMe() {
		CityChooserActivity chooser = chooserWithStats();
		setLocation(13.7563, 100.5018);
		// With a location and a near-me count of 2, the same tap opens Near Me instead of Explore.
		chooser.setNearMePlacesCount(2);
		((ViewPager) chooser.findViewById(R.id.city_chooser_pager)).getChildAt(0).performClick();

		Intent next = shadowOf(chooser).getNextStartedActivity();
		assertEquals(NearMeActivity.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void exploreShowsServerCountsAndOpensEachEntry() {
		String token = signIn();
		chooseCity("1", "Bangkok");
		setLocation(13.7563, 100.5018);
		// Adding id 3 to the caller's server-side favourites makes the explore favourites count
		// read 1.
		server.callers.get(token).favorites.add("3");
		ExploreActivity explore = Robolectric.buildActivity(ExploreActivity.class).setup().get();
		// The counts fill in after setup, so the test waits for the all-places count before
		// reading any of them.
		waitFor(() -> text(explore, R.id.explore_all_places_count).length() > 0);

		assertEquals("6", text(explore, R.id.explore_near_me_count));
		assertEquals("9", text(explore, R.id.explore_top_places_count));
		assertEquals("9", text(explore, R.id.explore_all_places_count));
		assertEquals("1", text(explore, R.id.explore_favorites_count));

		explore.findViewById(R.id.explore_near_me).performClick();
		assertEquals(NearMeActivity.class.getName(), shadowOf(explore).getNextStartedActivity().getComponent().getClassName());
		explore.findViewById(R.id.explore_top_places).performClick();
		Intent top = shadowOf(explore).getNextStartedActivity();
		// Top Places opens the Near Me screen as well, told apart only by the KEY_LOAD_PAGE extra.
		assertEquals(NearMeActivity.KEY_TOP_PLACES, top.getIntExtra(NearMeActivity.KEY_LOAD_PAGE, -1));
		explore.findViewById(R.id.explore_all_places).performClick();
		assertEquals(AllPlacesActivity.class.getName(), shadowOf(explore).getNextStartedActivity().getComponent().getClassName());
		explore.findViewById(R.id.explore_favorites).performClick();
		assertEquals(FavoritesListActivity.class.getName(), shadowOf(explore).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void exploreNearMeWithoutLocationExplains() {
		signIn();
		chooseCity("1", "Bangkok");
		ExploreActivity explore = Robolectric.buildActivity(ExploreActivity.class).setup().get();
		explore.findViewById(R.id.explore_near_me).performClick();

		// Without a location, Near Me starts nothing and shows the no-location dialog.
		assertNull(shadowOf(explore).getNextStartedActivity());
		assertEquals(explore.getString(R.string.msg_near_me_no_location_message), dialogMessage());
	}

	@Test
	public void exploreFailureKeepsEntriesUsable() {
		// An unknown token, together with clearing the client's headers, makes the explore request
		// fail. The entries must still open their screens after the error toast.
		prefs().edit().putString(BaseActivity.KEY_ACCESS_TOKEN, "unknown").commit();
		BaseActivity.client.removeAllHeaders();
		chooseCity("1", "Bangkok");
		ExploreActivity explore = Robolectric.buildActivity(ExploreActivity.class).setup().get();
		waitFor(() -> ShadowToast.getLatestToast() != null);
		assertEquals(explore.getString(R.string.msg_something_wrong_try_later), ShadowToast.getTextOfLatestToast());
		explore.findViewById(R.id.explore_all_places).performClick();
		assertEquals(AllPlacesActivity.class.getName(), shadowOf(explore).getNextStartedActivity().getComponent().getClassName());
	}

	/** Opens the drawer, taps the entry and lets the drawer settle; computeScroll stands in for the frames. */
	private Intent tapDrawerEntry(BaseActivity activity, int entry) {
		DrawerLayout drawer = activity.getDrawerLayout();
		drawer.openDrawer(Gravity.LEFT);
		waitFor(() -> {
			drawer.computeScroll();
			return drawer.isDrawerOpen(Gravity.LEFT);
		});
		activity.findViewById(entry).performClick();
		// Waiting until the drawer is not visible, rather than merely not open, lets the close
		// finish, so the next call starts from a closed drawer.
		waitFor(() -> {
			drawer.computeScroll();
			return !drawer.isDrawerVisible(Gravity.LEFT);
		});
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void drawerEntriesOpenTheirScreensAndCloseTheDrawer() {
		signIn();
		chooseCity("1", "Bangkok");
		ExploreActivity explore = Robolectric.buildActivity(ExploreActivity.class).setup().visible().get();
		// Each row pairs a drawer entry id with the screen class that entry must start.
		Object[][] entries = {
				{R.id.navigation_btn_security, SecurityActivity.class},
				{R.id.navigation_btn_map, MapActivity.class},
				{R.id.navigation_btn_contact_us, LeavFeedbackActivity.class},
				{R.id.navigation_btn_settings, SettingsActivity.class},
				{R.id.navigation_btn_pleasure_tips, PleasureTipsActivity.class},
				{R.id.navigation_btn_shop, GetMoreActivity.class}};
		for (Object[] entry : entries) {
			Intent started = tapDrawerEntry(explore, (Integer) entry[0]);
			assertEquals(((Class<?>) entry[1]).getName(), started.getComponent().getClassName());
		}
		// The map entry opens the map with open type 2, the same value the city map test passes.
		assertEquals(2, tapDrawerEntry(explore, R.id.navigation_btn_map).getIntExtra("mapOpenType", 0));

		// Tapping the entry for the screen already shown starts nothing.
		assertNull(tapDrawerEntry(explore, R.id.navigation_btn_explore));

		// Near Me is tried in three states. No location gives the no-location dialog, a location
		// with count 0 gives the no-places dialog, and a count of 3 starts Near Me.
		assertNull(tapDrawerEntry(explore, R.id.navigation_btn_near_me));
		assertEquals(explore.getString(R.string.msg_near_me_no_location_message), dialogMessage());
		setLocation(13.7563, 100.5018);
		explore.setNearMePlacesCount(0);
		assertNull(tapDrawerEntry(explore, R.id.navigation_btn_near_me));
		assertEquals(explore.getString(R.string.msg_near_me_no_places_message), dialogMessage());
		explore.setNearMePlacesCount(3);
		assertEquals(NearMeActivity.class.getName(), tapDrawerEntry(explore, R.id.navigation_btn_near_me).getComponent().getClassName());

		// From the security screen its own entry starts nothing, while Explore becomes a target
		// that is actually started.
		SecurityActivity security = Robolectric.buildActivity(SecurityActivity.class).setup().visible().get();
		assertNull(tapDrawerEntry(security, R.id.navigation_btn_security));
		assertEquals(ExploreActivity.class.getName(), tapDrawerEntry(security, R.id.navigation_btn_explore).getComponent().getClassName());
	}
}
