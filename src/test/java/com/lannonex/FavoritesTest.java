/*
 * Runs the favourites list screen from end to end under Robolectric. The favorites helper signs in
 * and picks Bangkok. It then opens the place screen for each given id and fires its favourite menu
 * action. Last, it builds a visible FavoritesListActivity for the tests to read. Rows are read
 * back by name from the list adapter. Deletion drives the list's multi-choice contextual action
 * bar directly, so what a test sees depends on the ids it marked and the order it marked them in.
 */
package com.lannonex;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.ActionMode;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.mop.R;
import com.lannonex.items.PlaceData;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.util.ReflectionHelpers;

public class FavoritesTest extends AppTestCase {

	/**
	 * Turns places into their names in list order, so assertions can compare plain strings.
	 */
	private static List<String> names(List<PlaceData> places) {
		List<String> names = new ArrayList<String>();
		for (PlaceData place : places) {
			names.add(place.name);
		}
		return names;
	}

	/**
	 * Reads names through the adapter's getItem instead of child views, so rows that are not laid
	 * out still count.
	 */
	private static List<String> rows(ListView list) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			names.add(((PlaceData) list.getAdapter().getItem(i)).name);
		}
		return names;
	}

	private static FavoritesListActivity favorites(String... ids) {
		signIn();
		chooseCity("1", "Bangkok");
		for (String id : ids) {
			// Places are marked in id order, and the first test expects the rows in that same
			// order.
			Intent intent = new Intent(context(), ClubActivity.class).putExtra(ClubActivity.KEY_SELECTED_PLACE, ClubTest.place(id));
			ClubActivity club = Robolectric.buildActivity(ClubActivity.class, intent).setup().get();
			club.onOptionsItemSelected(new RoboMenuItem(R.id.action_favorite));
		}
		// visible() attaches the window, so the list lays out and item clicks reach it.
		return Robolectric.buildActivity(FavoritesListActivity.class).setup().visible().get();
	}

	/** Checks the rows in the given order, then chooses delete in the list's contextual action bar. */
	private static void deleteRows(ListView list, int... positions) {
		for (int position : positions) {
			list.setItemChecked(position, true);
		}
		// The ListView keeps its action mode and multi-choice callback in private fields. Reading
		// them by reflection lets the delete item fire with no menu tap. At least one position
		// must be checked first, or the mode is not there to read.
		ActionMode mode = ReflectionHelpers.getField(list, "mChoiceActionMode");
		AbsListView.MultiChoiceModeListener callback = ReflectionHelpers.getField(list, "mMultiChoiceModeCallback");
		callback.onActionItemClicked(mode, mode.getMenu().findItem(R.id.actionbar_delete));
	}

	@Test
	public void favouritesMarkedOnThePlaceScreenAreListedAndOpen() {
		FavoritesListActivity activity = favorites("1", "3");
		ListView list = (ListView) activity.findViewById(R.id.places_listview);
		assertEquals(List.of("Sky Bar", "Lotus Spa"), rows(list));
		assertEquals(View.GONE, activity.findViewById(R.id.msg_textview).getVisibility());

		// Clicking position 1 opens the second favourite, which the started intent carries as a
		// parcelable extra.
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		Intent opened = shadowOf(activity).getNextStartedActivity();
		PlaceData favourite = opened.getParcelableExtra(ClubActivity.KEY_SELECTED_PLACE);
		assertEquals("Lotus Spa", favourite.name);
		assertEquals("24", favourite.categoryId);
		ClubActivity club = Robolectric.buildActivity(ClubActivity.class, opened).setup().visible().get();
		// Idling the main looper for 200 ms lets the place screen's posted map work run before the
		// pin icon is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		assertEquals(R.drawable.icon_pin_massage, ClubTest.map(club).markers.get(0).getIcon().resourceId);
	}

	@Test
	public void deletingAllCheckedRowsEmptiesTheFavourites() {
		FavoritesListActivity activity = favorites("1", "3");
		ListView list = (ListView) activity.findViewById(R.id.places_listview);
		// Checking both rows and deleting them must empty both the adapter and the activity's
		// stored favourites.
		deleteRows(list, 0, 1);
		assertEquals(0, list.getAdapter().getCount());
		assertEquals(0, activity.getFavoritePlacesCount());
	}

	@Test
	public void deletingCheckedRowsInAnyOrderRemovesExactlyThose() {
		FavoritesListActivity activity = favorites("1", "3", "4", "5");
		ListView list = (ListView) activity.findViewById(R.id.places_listview);
		// Positions 3, 0 and 2 are checked out of order. Of ids 1, 3, 4 and 5 only the place at
		// position 1, Lotus Spa, survives, so deletion follows the checked set and not the click
		// order.
		deleteRows(list, 3, 0, 2);
		assertEquals(List.of("Lotus Spa"), rows(list));
		assertEquals(List.of("Lotus Spa"), names(activity.getFavoritePlaces()));
	}

	@Test
	public void toggleAddsThenRemovesOnlyThatPlace() {
		FavoritesListActivity activity = favorites();
		// With no favourites, the message view is visible and shows the no-favourites text.
		assertEquals(activity.getString(R.string.msg_no_favorites), ((TextView) activity.findViewById(R.id.msg_textview)).getText().toString());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.msg_textview).getVisibility());
		// Adds id 1, then id 2 with images set to null, then id 1 again. The second add of id 1
		// toggles it off and leaves only Moon Club, and adding works even without images.
		activity.addRemoveFavorite(ClubTest.place("1"), "Bangkok");
		PlaceData withoutImages = ClubTest.place("2");
		withoutImages.images = null;
		activity.addRemoveFavorite(withoutImages, "Bangkok");
		activity.addRemoveFavorite(ClubTest.place("1"), "Bangkok");
		assertEquals(List.of("Moon Club"), names(activity.getFavoritePlaces()));
		// The city name passed on add is kept on the stored place.
		assertEquals("Bangkok", activity.getFavoritePlaces().get(0).cityName);
	}
}
