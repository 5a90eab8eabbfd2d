/*
 * Drives ClubActivity end to end against the local server. Each test opens a place built from the
 * server's own data file, acts through views, menus and dialogs, and checks the screen, the
 * intents started and what the server recorded for the signed-in token. Server round trips are
 * awaited with waitFor, while purely local steps only idle the main looper. Some tests go on into
 * the activities ClubActivity starts, PictureViewer and EditPlaceActivity.
 */
package com.lannonex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RatingBar;

import com.example.mop.R;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.lannonex.Views.EditPlaceActivity;
import com.lannonex.items.PlaceData;

import java.io.InputStreamReader;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import uk.co.senab.photoview.photo_viewer.PictureViewer;

public class ClubTest extends AppTestCase {

	/** A place as the server's data holds it. */
	static PlaceData place(String id) {
		// Reads the places array of the server's data file, so the extra matches what the server
		// knows. An unknown id throws IllegalArgumentException.
		Gson gson = new Gson();
		JsonObject data = gson.fromJson(new InputStreamReader(ClubTest.class.getResourceAsStream("/backend/data.json")), JsonObject.class);
		for (com.google.gson.JsonElement place : data.getAsJsonArray("places")) {
			if (place.getAsJsonObject().get("id").getAsString().equals(id)) {
				return gson.fromJson(place, PlaceData.class);
			}
		}
		throw new IllegalArgumentException(id);
	}

	private static ClubActivity open(String id) {
		Intent intent = new Intent(context(), ClubActivity.class).putExtra(ClubActivity.KEY_SELECTED_PLACE, place(id));
		ClubActivity club = Robolectric.buildActivity(ClubActivity.class, intent).setup().visible().get();
		// Runs 200 ms of main-looper time so that work the activity posts while it is created is
		// done before the test looks.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		return club;
	}

	static GoogleMap map(Activity activity) {
		// Finds the map fragment by its tag, map_fragment.
		return ((MapFragment) activity.getFragmentManager().findFragmentByTag("map_fragment")).getMap();
	}

	@Test
	public void detailsShowWhatThePlaceHasAndAMapPreview() {
		// Place 1 is the full example: every optional row is shown, and the map shows a bar pin at
		// the place.
		ClubActivity club = open("1");
		assertEquals("Sky Bar", club.getActionBar().getTitle());
		assertEquals("Rooftop bars", text(club, R.id.club_subcategory_name));
		assertEquals(4.5f, ((RatingBar) club.findViewById(R.id.club_stars_rating)).getRating(), 0f);
		assertEquals(4f, ((RatingBar) club.findViewById(R.id.club_shield_rating)).getRating(), 0f);
		assertEquals("1 Silom Road", text(club, R.id.address_textview));
		assertEquals("18:00 - 02:00", text(club, R.id.working_hours_textview));
		assertEquals("Cocktails above the city.", text(club, R.id.about_place_textview));
		assertEquals("http://skybar.example", text(club, R.id.website_textview));
		assertEquals(View.VISIBLE, club.findViewById(R.id.call_place_view).getVisibility());
		assertEquals(1, map(club).markers.size());
		assertEquals(R.drawable.icon_pin_bar, map(club).markers.get(0).getIcon().resourceId);
		assertEquals(13.7565, map(club).markers.get(0).getPosition().latitude, 1e-9);

		// Place 2 is expected to hide its call, website, about and working-hours rows and to get a
		// club pin.
		ClubActivity bare = open("2");
		for (int id : new int[] {R.id.call_place_view, R.id.open_web_site_view, R.id.about_place_view, R.id.working_hours_view}) {
			assertEquals(View.GONE, bare.findViewById(id).getVisibility());
		}
		assertEquals(R.drawable.icon_pin_club, map(bare).markers.get(0).getIcon().resourceId);

		// Places 7 and 8 get no map: the container is hidden and no map fragment is added.
		for (String noMap : new String[] {"7", "8"}) {
			ClubActivity hidden = open(noMap);
			assertEquals(View.GONE, hidden.findViewById(R.id.map_container).getVisibility());
			assertNull(hidden.getFragmentManager().findFragmentByTag("map_fragment"));
		}
		ClubActivity noLocation = open("8");
		// For place 8 the test expects that tapping directions starts no activity.
		noLocation.findViewById(R.id.get_direction_textview).performClick();
		assertNull(shadowOf(noLocation).getNextStartedActivity());
	}

	@Test
	public void callAsksFirstAndDialsTheFirstNumber() {
		ClubActivity club = open("1");
		// The call is confirmed first, so no intent may exist until the positive button is
		// clicked. Idling then runs the click's posted work.
		club.findViewById(R.id.call_place_view).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("+66 2 111 1111", shadowOf(dialog).getMessage().toString());
		assertNull(shadowOf(club).getNextStartedActivity());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent call = shadowOf(club).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		// The number goes into the tel URI as shown, spaces included.
		assertEquals("tel:+66 2 111 1111", call.getData().toString());
	}

	@Test
	public void webSiteOpensInTheBrowser() {
		ClubActivity club = open("1");
		club.findViewById(R.id.open_web_site_view).performClick();
		Intent view = shadowOf(club).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://skybar.example", view.getData().toString());
	}

	@Test
	public void heartTogglesTheFavouriteHereAndOnTheServer() {
		String token = signIn();
		ClubActivity club = open("1");
		Menu menu = new RoboMenu(club);
		club.onCreateOptionsMenu(menu);
		club.onOptionsItemSelected(menu.findItem(R.id.action_favorite));
		// Each toggle is awaited through the server's favourites for this token.
		// onPrepareOptionsMenu is then called by hand so the heart icon reflects the new state.
		waitFor(() -> server.callers.get(token).favorites.contains("1"));
		assertTrue(club.isPlaceFavorite("1"));
		club.onPrepareOptionsMenu(menu);
		assertEquals(R.drawable.icon_heart_pressed, shadowOf(menu.findItem(R.id.action_favorite).getIcon()).getCreatedFromResId());

		club.onOptionsItemSelected(menu.findItem(R.id.action_favorite));
		waitFor(() -> server.callers.get(token).favorites.isEmpty());
		assertFalse(club.isPlaceFavorite("1"));
		club.onPrepareOptionsMenu(menu);
		assertEquals(R.drawable.icon_heart_normal, shadowOf(menu.findItem(R.id.action_favorite).getIcon()).getCreatedFromResId());
	}

	/** Touches the given star (1 to 5) of a bar, as a finger would. */
	private static void touchStar(Dialog dialog, int barId, int star) {
		View bar = dialog.findViewById(barId);
		// Aims three quarters of the way across the star's fifth of the bar. With a width of 500
		// and star 3, x = 500 * 2.75 / 5 = 275, which is inside the third star's span of 200 to
		// 300.
		float x = bar.getWidth() * (star - 0.25f) / 5;
		float y = bar.getHeight() / 2f;
		// A down and an up at the same point, 10 ms apart, make a tap.
		bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
	}

	private static void rate(ClubActivity club, int stars, int shield, int girls, int money) {
		club.findViewById(R.id.rate_place_panel).performClick();
		// Idling lets the rating dialog show before its bars are looked up.
		shadowOf(Looper.getMainLooper()).idle();
		Dialog dialog = ShadowDialog.getLatestDialog();
		touchStar(dialog, R.id.rate_place_stars, stars);
		touchStar(dialog, R.id.rate_place_shield, shield);
		touchStar(dialog, R.id.rate_place_girls, girls);
		touchStar(dialog, R.id.rate_place_money, money);
		dialog.findViewById(R.id.rate_place_submit).performClick();
		// The toast is the only sign that the server has answered, whether with success or
		// failure.
		waitFor(() -> ShadowToast.getLatestToast() != null);
	}

	@Test
	public void ratingShowsServerAveragesAndBackReturnsThem() {
		signIn();
		ClubActivity club = open("1");
		// Afterwards the bars show 5, 3, 2 and 3, not the submitted 5, 2, 1 and 4, so the screen
		// is expected to show the server's averages.
		rate(club, 5, 2, 1, 4);
		assertEquals(club.getString(R.string.txt_thank_you_for_rating), ShadowToast.getTextOfLatestToast());
		assertEquals(5f, ((RatingBar) club.findViewById(R.id.club_stars_rating)).getRating(), 0f);
		assertEquals(3f, ((RatingBar) club.findViewById(R.id.club_shield_rating)).getRating(), 0f);
		assertEquals(2f, ((RatingBar) club.findViewById(R.id.club_girls_rating)).getRating(), 0f);
		assertEquals(3f, ((RatingBar) club.findViewById(R.id.club_money_rating)).getRating(), 0f);

		// Back finishes with RESULT_OK and returns the place with stars 4.75 and cost 3, where the
		// place started at 4.5 stars.
		club.onBackPressed();
		assertTrue(club.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(club).getResultCode());
		PlaceData returned = shadowOf(club).getResultIntent().getParcelableExtra(ClubActivity.KEY_SELECTED_PLACE);
		assertEquals(4.75f, returned.stars, 1e-6f);
		assertEquals(3f, returned.cost, 1e-6f);
	}

	@Test
	public void ratingFailureShowsRetryToast() {
		signIn();
		// The rating request then carries no accessToken header. The test expects the failure
		// toast and the unchanged 4.5 stars.
		BaseActivity.client.removeAllHeaders();
		ClubActivity club = open("1");
		rate(club, 1, 1, 1, 1);
		assertEquals(club.getString(R.string.msg_something_wrong_try_later), ShadowToast.getTextOfLatestToast());
		assertEquals(4.5f, ((RatingBar) club.findViewById(R.id.club_stars_rating)).getRating(), 0f);
	}

	@Test
	public void reportListsServerCategoriesAndSendsTheChosenOne() {
		String token = signIn();
		ClubActivity club = open("1");
		club.onOptionsItemSelected(new RoboMenuItem(R.id.menu_report));
		// A ProgressDialog is also an AlertDialog, so the wait skips it until the dialog listing
		// the report categories appears.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		int count = dialog.getListView().getAdapter().getCount();
		assertEquals(3, count);
		ClubActivity.ReportPlaceAdapterItem chosen = (ClubActivity.ReportPlaceAdapterItem) dialog.getListView().getAdapter().getItem(1);
		shadowOf(dialog).clickOnItem(1);
		waitFor(() -> ShadowToast.getLatestToast() != null);
		assertEquals(club.getString(R.string.msg_image_reported), ShadowToast.getTextOfLatestToast());
		// The server records a report as the place id, a colon, then the category id.
		assertEquals("1:" + chosen.id, server.callers.get(token).reports.get(0));
	}

	@Test
	public void photosOpenTheViewerAtTheTappedPhoto() {
		ClubActivity club = open("1");
		ViewPager pager = (ViewPager) club.findViewById(R.id.club_images_pager);
		// instantiateItem returns the page's view, and tapping page 1 should start the viewer at
		// position 1.
		PagerAdapter adapter = pager.getAdapter();
		((View) adapter.instantiateItem(pager, 1)).performClick();
		Intent viewerIntent = shadowOf(club).getNextStartedActivity();
		assertEquals(1, viewerIntent.getIntExtra("position", -1));

		PictureViewer viewer = Robolectric.buildActivity(PictureViewer.class, viewerIntent).setup().get();
		ViewPager photos = (ViewPager) viewer.findViewById(R.id.picture_pager);
		assertEquals("Sky Bar", viewer.getActionBar().getTitle());
		assertEquals(1, photos.getCurrentItem());
		assertEquals("Bar", text(viewer, R.id.picture_name_textview));
		// Changing the page updates the caption through onPageSelected.
		photos.setCurrentItem(0);
		assertEquals("Terrace", text(viewer, R.id.picture_name_textview));
	}

	@Test
	public void editSendsChangedFieldsAndRefusesAnEmptyName() {
		String token = signIn();
		ClubActivity club = open("1");
		club.onOptionsItemSelected(new RoboMenuItem(R.id.menu_edit));
		// The second thumbnail is pointed at the local server so its image can load during the
		// test.
		Intent editIntent = shadowOf(club).getNextStartedActivity();
		((PlaceData) editIntent.getParcelableExtra("selectedPlace")).imagesThumbs[1] = "http://127.0.0.1:" + port() + "/images/place_b.png";
		EditPlaceActivity edit = Robolectric.buildActivity(EditPlaceActivity.class, editIntent).setup().get();
		GridView icons = (GridView) edit.findViewById(R.id.edit_place_images_grid);
		ImageView icon = (ImageView) icons.getAdapter().getView(1, null, icons).findViewById(R.id.club_icon_imageview);
		// Waiting for the drawable shows that the grid fetched that thumbnail.
		waitFor(() -> icon.getDrawable() != null);
		EditText name = (EditText) edit.findViewById(R.id.edit_place_name);
		assertEquals("Sky Bar", name.getText().toString());

		// An empty name is refused with a toast, and nothing reaches the server.
		name.setText("");
		edit.findViewById(R.id.edit_place_send_button).performClick();
		assertEquals(edit.getString(R.string.msg_place_name_empty), ShadowToast.getTextOfLatestToast());
		assertTrue(server.callers.get(token).placeEdits.isEmpty());

		name.setText("Sky Bar");
		((EditText) edit.findViewById(R.id.edit_place_address)).setText("2 Silom Road");
		edit.findViewById(R.id.edit_place_send_button).performClick();
		waitFor(edit::isFinishing);
		JsonObject sent = server.callers.get(token).placeEdits.get(0);
		assertEquals("1", sent.get("placeId").getAsString());
		assertEquals("2 Silom Road", sent.get("address").getAsString());
		// Only placeId and the changed address are sent. The unchanged name is left out, so the
		// object has exactly two members.
		assertEquals(2, sent.size());
	}
}
