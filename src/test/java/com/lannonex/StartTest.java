/*
 * Checks the first launch: the splash gets a token the server issued, stores it, sends a device
 * token and opens the city chooser, whose pager lists the server's cities. A second test stops the
 * server and requires the connection toast, with the splash left open, both when a token is stored
 * and when it is empty.
 */
package com.lannonex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.example.mop.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class StartTest extends AppTestCase {

	@Test
	public void freshInstallRegistersGuestAndOpensCityChooser() {
		SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
		Intent next = waitForStarted(splash);
		assertEquals(CityChooserActivity.class.getName(), next.getComponent().getClassName());

		// The stored token must be a key of server.callers, i.e. one the server created.
		String token = prefs().getString(BaseActivity.KEY_ACCESS_TOKEN, "");
		assertNotNull(server.callers.get(token));
		// The device token can arrive after the next screen has started, so it is awaited; the app
		// must then keep the same value under PROPERTY_REG_ID.
		waitFor(() -> server.callers.get(token).deviceToken != null);
		String deviceToken = server.callers.get(token).deviceToken;
		waitFor(() -> deviceToken.equals(prefs().getString(SplashScreenActivity.PROPERTY_REG_ID, "")));

		CityChooserActivity chooser = Robolectric.buildActivity(CityChooserActivity.class, next).setup().get();
		ViewPager pager = (ViewPager) chooser.findViewById(R.id.city_chooser_pager);
		assertEquals(3, pager.getAdapter().getCount());
		View page = pager.getChildAt(0);
		assertEquals("Bangkok", ((TextView) page.findViewById(R.id.city_name_textview)).getText().toString());
		// Name and count are joined by a newline: 2 bars gives "bars\n2".
		assertEquals("bars\n2", ((TextView) page.findViewById(R.id.bars_count_textview)).getText().toString());
	}

	@Test
	public void serverDownShowsConnectionMessageWithOrWithoutStoredToken() throws Exception {
		server.stop();
		try {
			// One round with a stored token and one with an empty token; both must end in the same
			// toast.
			for (String stored : new String[] {"some-token", ""}) {
				prefs().edit().putString(BaseActivity.KEY_ACCESS_TOKEN, stored).commit();
				// Clearing toasts keeps the wait below from seeing the previous round's toast.
				ShadowToast.reset();
				SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
				waitFor(() -> ShadowToast.getLatestToast() != null);
				assertEquals(splash.getString(R.string.msg_check_inet_connection), ShadowToast.getTextOfLatestToast());
				// The splash must stay open rather than finish when the server is unreachable.
				assertFalse(splash.isFinishing());
			}
		} finally {
			server = null;
		}
	}
}
