/*
 * Checks the map screen. With open type 2 it pins every place of the chosen city with its category
 * icon and filters the pins through the category list. The way-to-a-place flow from the place
 * screen draws a route from the user's position to the place. Other tests check the route decoder
 * on a known encoded string and the rule that maps category ids and names to category names and
 * pin icons. The map helper finds the map fragment by its tag, and pins reads each marker's title
 * and icon resource.
 */
package com.lannonex;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.example.mop.R;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.lannonex.utils.AppUtils;
import com.lannonex.utils.PoliLineDecoder;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MapTest extends AppTestCase {

	private static GoogleMap map(MapActivity activity) {
		return ((MapFragment) activity.getFragmentManager().findFragmentByTag("map_fragment")).getMap();
	}

	private static Map<String, Integer> pins(GoogleMap map) {
		Map<String, Integer> pins = new HashMap<String, Integer>();
		for (Marker marker : map.markers) {
			// A missing icon maps to 0 so the marker is still counted. Titles are the keys, so two
			// markers with the same title would collapse into one entry.
			pins.put(marker.getTitle(), marker.getIcon() == null ? 0 : marker.getIcon().resourceId);
		}
		return pins;
	}

	@Test
	public void cityMapPinsEveryPlaceAndFiltersByCategory() {
		signIn();
		chooseCity("1", "Bangkok");
		Intent intent = new Intent(context(), MapActivity.class).putExtra("mapOpenType", 2);
		MapActivity activity = Robolectric.buildActivity(MapActivity.class, intent).setup().get();
		GoogleMap map = map(activity);
		// Places load after setup returns, so the test waits until any marker exists before
		// reading the pins.
		waitFor(() -> !map.markers.isEmpty());

		Map<String, Integer> all = pins(map);
		assertEquals(8, all.size());
		assertEquals(R.drawable.icon_pin_bar, (int) all.get("Sky Bar"));
		assertEquals(R.drawable.icon_pin_massage, (int) all.get("Jasmine Massage"));
		assertEquals(R.drawable.icon_pin_redlight, (int) all.get("Velvet Escorts"));
		assertEquals(R.drawable.icon_pin_hotel, (int) all.get("River Hotel"));

		ListView categories = (ListView) activity.findViewById(R.id.map_categories_listview);
		int massage = -1;
		for (int i = 0; i < categories.getAdapter().getCount(); i++) {
			// The Massage row is found by its label rather than a fixed position, so the category
			// order can change without breaking the test.
			if ("Massage".equals(categories.getAdapter().getItem(i))) {
				massage = i;
			}
		}
		// Clicking Massage once hides the massage places: 8 pins drop to 6 and Lotus Spa is gone.
		// Clicking it again restores the same title-to-icon map as before.
		categories.performItemClick(categories.getAdapter().getView(massage, null, categories), massage, massage);
		assertEquals(6, map.markers.size());
		assertEquals(null, pins(map).get("Lotus Spa"));
		categories.performItemClick(categories.getAdapter().getView(massage, null, categories), massage, massage);
		assertEquals(all, pins(map));
	}

	@Test
	public void wayToAPlaceDrawsARouteFromTheUserToThePlace() {
		signIn();
		// The user position is set before the place screen opens, so the route starts from it.
		setLocation(13.7440, 100.4900);
		Intent clubIntent = new Intent(context(), ClubActivity.class).putExtra(ClubActivity.KEY_SELECTED_PLACE, ClubTest.place("1"));
		ClubActivity club = Robolectric.buildActivity(ClubActivity.class, clubIntent).setup().get();
		club.findViewById(R.id.get_direction_textview).performClick();
		// The map screen is built from the intent the place screen started when its directions
		// text was tapped.
		MapActivity activity = Robolectric.buildActivity(MapActivity.class, shadowOf(club).getNextStartedActivity()).setup().get();
		GoogleMap map = map(activity);
		waitFor(() -> !map.polylines.isEmpty());

		assertEquals("Sky Bar", map.markers.get(0).getTitle());
		List<LatLng> route = map.polylines.get(0).getPoints();
		// The route's first point must be the user position and its last the place's location,
		// each within 1e-5 degrees.
		assertEquals(13.7440, route.get(0).latitude, 1e-5);
		assertEquals(100.4900, route.get(0).longitude, 1e-5);
		assertEquals(13.7565, route.get(route.size() - 1).latitude, 1e-5);
		assertEquals(100.5020, route.get(route.size() - 1).longitude, 1e-5);
	}

	@Test
	public void decoderReadsTheEncodedPolylineFormat() {
		List<LatLng> points = PoliLineDecoder.decodePoints("_p~iF~ps|U_ulLnnqC_mqNvxq`@");
		assertEquals(3, points.size());
		assertEquals(38.5, points.get(0).latitude, 1e-9);
		assertEquals(-120.2, points.get(0).longitude, 1e-9);
		assertEquals(40.7, points.get(1).latitude, 1e-9);
		assertEquals(-120.95, points.get(1).longitude, 1e-9);
		assertEquals(43.252, points.get(2).latitude, 1e-9);
		assertEquals(-126.453, points.get(2).longitude, 1e-9);
		// The shorter prefix decodes to a single point.
		assertEquals(1, PoliLineDecoder.decodePoints("_p~iF~ps|U_ulL").size());
	}

	@Test
	public void categoryIdWinsOverNameAndUnknownIdsFallBackToName() {
		// An id in the known table wins over the name: 12 gives Bars even with name Dancing, and 2
		// gives Red Doors. For unknown id 99 the name decides, so Dancing gives Clubs. Then the
		// third argument decides, so Escorts gives Red Doors. A name that matches nothing comes
		// back lower-cased, and getPinIcon returns 0 for it.
		assertEquals("Bars", AppUtils.getCategoryNameForId("12", "Dancing", ""));
		assertEquals("Red Doors", AppUtils.getCategoryNameForId("2", "Bars", ""));
		assertEquals("Massage", AppUtils.getCategoryNameForId("44", "Thai massage", ""));
		assertEquals("Clubs", AppUtils.getCategoryNameForId("99", "Dancing", ""));
		assertEquals("Red Doors", AppUtils.getCategoryNameForId("99", "Other", "Escorts"));
		assertEquals("karaoke", AppUtils.getCategoryNameForId("99", "Karaoke", ""));
		assertEquals(0, AppUtils.getPinIcon("karaoke"));
		assertEquals(R.drawable.icon_pin_zone, AppUtils.getPinIcon("Red Lights"));
	}
}
