/*
 * Checks the place-listing screens: the all-places grid of category tiles and the subcategory list
 * a tile opens. It also covers the places list with its two rating modes and its result handling,
 * search results, and distance formatting. Screens are chained by reading each started intent and
 * asserting its extras. click fires an AdapterView item click with a freshly built row view. place
 * builds a PlaceData whose subcategory is always Rooftop bars, and delivered round-trips an intent
 * through a Parcel.
 */
package com.lannonex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Intent;
import android.os.Parcel;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.mop.R;
import com.google.android.gms.maps.model.LatLng;
import com.lannonex.adapters.PlacesListAdapter;
import com.lannonex.items.AllPlacesAdapterItem;
import com.lannonex.items.NearMeResponseItem.SubCategory;
import com.lannonex.items.PlaceData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;

public class PlacesTest extends AppTestCase {

	private static void click(AdapterView<?> list, int position) {
		View row = list.getAdapter().getView(position, null, list);
		// The row view is built only to pass to performItemClick; the id comes from the adapter.
		list.performItemClick(row, position, list.getAdapter().getItemId(position));
	}

	private static PlaceData place(String id, String name, String location, float stars, float girls) {
		PlaceData place = new PlaceData();
		place.id = id;
		place.name = name;
		place.location = location;
		place.subCategoryName = "Rooftop bars";
		place.stars = stars;
		place.girls = girls;
		return place;
	}

	@Test
	public void allPlacesGridGroupsByCategoryAndOpensSubcategories() {
		signIn();
		chooseCity("1", "Bangkok");
		ActivityController<AllPlacesActivity> controller = Robolectric.buildActivity(AllPlacesActivity.class).setup().visible();
		AllPlacesActivity activity = controller.get();
		GridView grid = (GridView) activity.findViewById(R.id.all_places_grid);
		waitFor(() -> grid.getAdapter().getCount() > 0);

		Map<String, String> tiles = new HashMap<String, String>();
		int bars = -1;
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			View tile = grid.getAdapter().getView(i, null, grid);
			tiles.put(text(tile, R.id.category_name_textview), text(tile, R.id.places_count_textview));
			// The Bars tile is found by category id 12, not by its label.
			if ("12".equals(((AllPlacesAdapterItem) grid.getAdapter().getItem(i)).categoryInfo.categoryID)) {
				bars = i;
			}
		}
		// The Bars tile shows 2 because its two subcategories hold one place each. Unlike Near Me,
		// the grid keeps Adult massage and Thai massage as separate tiles.
		assertEquals(Map.of("Bars", "2", "Dancing", "1", "Adult massage", "1", "Thai massage", "1", "Fun hotels", "1",
				"Red lights", "1", "Escorts", "1"), tiles);

		click(grid, bars);
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals("Bars", next.getStringExtra(CategoryListActivity.KEY_CATEGORY_NAME));
		List<SubCategory> subs = next.getParcelableArrayListExtra(CategoryListActivity.KEY_CATEGORIES_LIST);
		Map<String, Integer> counts = new HashMap<String, Integer>();
		for (SubCategory sub : subs) {
			counts.put(sub.name, sub.places.size());
		}
		assertEquals(Map.of("Rooftop bars", 1, "Beer bars", 1), counts);

		// Pausing empties the grid. After restart and resume it reloads to the same number of
		// tiles.
		controller.pause();
		assertEquals(0, grid.getAdapter().getCount());
		controller.stop().restart().start().resume();
		waitFor(() -> grid.getAdapter().getCount() > 0);
		assertEquals(tiles.size(), grid.getAdapter().getCount());
	}

	@Test
	public void allPlacesFailureStopsTheProgress() {
		signIn();
		BaseActivity.client.removeAllHeaders();
		AllPlacesActivity activity = Robolectric.buildActivity(AllPlacesActivity.class).setup().get();
		View progress = activity.findViewById(R.id.loadin_progress_bar);
		// With the headers cleared the load fails, so the progress bar hides and the grid stays
		// empty.
		waitFor(() -> progress.getVisibility() == View.GONE);
		assertEquals(0, ((GridView) activity.findViewById(R.id.all_places_grid)).getAdapter().getCount());
	}

	@Test
	@Config(qualifiers = "xhdpi")
	public void subcategoriesListOpensTheirPlaces() {
		SubCategory empty = new SubCategory();
		empty.name = "Empty";
		SubCategory rooftop = new SubCategory();
		rooftop.name = "Rooftop bars";
		rooftop.places.add(place("1", "Sky Bar", "13.7565,100.5020", 4.5f, 3));
		Intent intent = new Intent(context(), CategoryListActivity.class)
				.putExtra(CategoryListActivity.KEY_CATEGORY_NAME, "Bars")
				.putParcelableArrayListExtra(CategoryListActivity.KEY_CATEGORIES_LIST, new ArrayList<SubCategory>(List.of(empty, rooftop)));
		CategoryListActivity activity = Robolectric.buildActivity(CategoryListActivity.class, intent).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.categories_listview);

		assertEquals("Bars", activity.getActionBar().getTitle());
		// The action bar title is the platform's own view, looked up by its android id name.
		TextView title = (TextView) activity.findViewById(activity.getResources().getIdentifier("action_bar_title", "id", "android"));
		assertEquals(activity.getResources().getDimension(R.dimen.actionbar_title_size), title.getTextSize(), 0.5f);
		// The subcategory with no places is left out, so only Rooftop bars is listed, with count
		// 1.
		assertEquals(1, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("Rooftop bars", text(row, R.id.category_name_textview));
		assertEquals("1", text(row, R.id.places_count_textview));
		click(list, 0);
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(PlacesListActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("Sky Bar", ((PlaceData) next.getParcelableArrayListExtra("placesList").get(0)).name);
	}

	/** The intent as the system hands it to the started screen: written to a parcel and read back. */
	private static Intent delivered(Intent intent) {
		Parcel parcel = Parcel.obtain();
		intent.writeToParcel(parcel, 0);
		parcel.setDataPosition(0);
		Intent copy = Intent.CREATOR.createFromParcel(parcel);
		// The extras class loader has to be set, or PlaceData could not be read back from the
		// copied bundle.
		copy.setExtrasClassLoader(PlaceData.class.getClassLoader());
		return copy;
	}

	@Test
	public void placesListShowsChosenRatingAndTakesBackUpdatedPlace() {
		setLocation(13.7563, 100.5018);
		PlaceData photographed = place("1", "Sky Bar", "13.7565,100.5020", 4.5f, 3);
		// Only the first place has images, so its row loads a photo that the later reuse must
		// clear.
		photographed.images = new String[] {"images/place_a.png"};
		Intent intent = delivered(new Intent(context(), PlacesListActivity.class).putParcelableArrayListExtra("placesList",
				new ArrayList<PlaceData>(List.of(photographed, place("2", "Moon Club", "", 4, 2)))));
		PlacesListActivity activity = Robolectric.buildActivity(PlacesListActivity.class, intent).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.places_listview);

		View row = list.getAdapter().getView(0, null, list);
		assertEquals("Sky Bar", text(row, R.id.place_name_textview));
		assertEquals("Rooftop bars", text(row, R.id.subcategory_name_textview));
		// The place at 13.7565,100.5020 is about 31 m from the user position, so the distance
		// reads in metres.
		assertTrue(text(row, R.id.place_distance_textview).endsWith(" m"));
		assertEquals(View.VISIBLE, row.findViewById(R.id.place_stars_bar).getVisibility());
		// The default mode shows the stars bar and hides the girls bar; the show_rate_girls menu
		// item swaps the two.
		assertEquals(View.GONE, row.findViewById(R.id.place_girls_bar).getVisibility());
		ImageView image = (ImageView) row.findViewById(R.id.place_image_view);
		waitFor(() -> image.getDrawable() != null);
		// Binding row 1, whose place was given no images, into the reused view clears the image.
		list.getAdapter().getView(1, row, list);
		assertNull(image.getDrawable());

		activity.onOptionsItemSelected(new RoboMenuItem(R.id.show_rate_girls));
		row = list.getAdapter().getView(0, null, list);
		assertEquals(View.VISIBLE, row.findViewById(R.id.place_girls_bar).getVisibility());
		assertEquals(View.GONE, row.findViewById(R.id.place_stars_bar).getVisibility());

		click(list, 1);
		// Places open with startActivityForResult. The place returned with RESULT_OK replaces the
		// row at the same position and keeps its name.
		Intent opened = shadowOf(activity).getNextStartedActivityForResult().intent;
		PlaceData rated = opened.getParcelableExtra(ClubActivity.KEY_SELECTED_PLACE);
		rated.girls = 5;
		shadowOf(activity).receiveResult(opened, Activity.RESULT_OK, new Intent().putExtra(ClubActivity.KEY_SELECTED_PLACE, rated));
		assertEquals(5f, ((PlaceData) list.getAdapter().getItem(1)).girls, 0f);
		assertEquals("Moon Club", ((PlaceData) list.getAdapter().getItem(1)).name);
	}

	private static SearchPlaceActivity search(String query) {
		signIn();
		chooseCity("1", "Bangkok");
		Intent intent = new Intent(context(), SearchPlaceActivity.class).setAction(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, query);
		SearchPlaceActivity activity = Robolectric.buildActivity(SearchPlaceActivity.class, intent).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.places_listview);
		// A search ends either with rows or with the message view shown, so the wait covers both
		// outcomes.
		waitFor(() -> list.getAdapter().getCount() > 0 || activity.findViewById(R.id.msg_textview).getVisibility() == View.VISIBLE);
		return activity;
	}

	@Test
	public void searchListsMatchingPlacesAndOpensThem() {
		SearchPlaceActivity activity = search("bar");
		ListView list = (ListView) activity.findViewById(R.id.places_listview);
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			names.add(((PlaceData) list.getAdapter().getItem(i)).name);
		}
		// The lower-case query matches names spelled with Bar, and the results come in this order.
		assertEquals(List.of("Sky Bar", "Hidden Bar"), names);
		click(list, 1);
		assertEquals("Hidden Bar", ((PlaceData) shadowOf(activity).getNextStartedActivity().getParcelableExtra(ClubActivity.KEY_SELECTED_PLACE)).name);
	}

	@Test
	public void searchWithoutMatchesSaysSo() {
		SearchPlaceActivity activity = search("zzz");
		assertEquals(activity.getString(R.string.msg_no_search_results), ((TextView) activity.findViewById(R.id.msg_textview)).getText().toString());
	}

	@Test
	public void distanceIsInMetresUpToOneKilometreAndInKilometresAbove() {
		PlacesListActivity activity = Robolectric.buildActivity(PlacesListActivity.class).setup().get();
		// The adapter gets null places because only getDistance is used.
		PlacesListAdapter adapter = new PlacesListAdapter(activity, null);
		// A shift of 0.0037 degrees of latitude is about 411 m, shown in metres. A shift of 0.02
		// degrees is about 2224 m, shown as 2.22 km with either decimal separator.
		String near = adapter.getDistance(new LatLng(13.7563, 100.5018), new LatLng(13.7600, 100.5018));
		assertTrue(near, near.matches("4\\d\\d m"));
		String far = adapter.getDistance(new LatLng(13.7563, 100.5018), new LatLng(13.7763, 100.5018));
		assertTrue(far, far.matches("2[.,]2\\d km"));
	}
}
