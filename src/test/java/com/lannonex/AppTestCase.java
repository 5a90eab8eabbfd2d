/*
 * A base for Robolectric tests that talk to a local server. The server is created before the first
 * test of a class and stopped after its last. The helpers put the app's preferences and HTTP
 * client into a signed-in state and pump the main looper until an asynchronous answer arrives.
 */
package com.lannonex;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.example.mop.R;
import com.loopj.android.http.AsyncHttpClient;

import backend.BackendStandIn;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Runs the backend stand-in at the port of the app's server_url and waits for the app's answers. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

	/**
	 * Static, so all tests of a class share one server and its recorded calls.
	 */
	protected static BackendStandIn server;

	@Before
	public void startServer() throws Exception {
		if (server == null) {
			server = new BackendStandIn(port());
		}
	}

	@AfterClass
	public static void stopServer() {
		if (server != null) {
			server.stop();
			server = null;
		}
	}

	protected static int port() {
		String url = RuntimeEnvironment.getApplication().getString(R.string.server_url);
		// The greedy pattern keeps the digits between the last colon that is followed by digits
		// and a slash. A server_url containing ":8080/" gives 8080.
		return Integer.parseInt(url.replaceAll(".*:(\\d+)/.*", "$1"));
	}

	protected static Context context() {
		return RuntimeEnvironment.getApplication();
	}

	protected static SharedPreferences prefs() {
		return context().getSharedPreferences(BaseActivity.KEY_PREFERENCES, 0);
	}

	/** A guest as the splash screen leaves it: token stored and sent with every request. */
	protected static String signIn() {
		String token = server.newToken();
		prefs().edit().putString(BaseActivity.KEY_ACCESS_TOKEN, token).commit();
		// Tests can run before any activity has created the shared client.
		if (BaseActivity.client == null) {
			BaseActivity.client = new AsyncHttpClient();
		}
		// Clearing first leaves exactly one accessToken header, even when signIn runs twice.
		BaseActivity.client.removeAllHeaders();
		BaseActivity.client.addHeader("accessToken", token);
		return token;
	}

	protected static void chooseCity(String id, String name) {
		prefs().edit().putString("city_id", id).putString("city_name", name).commit();
	}

	protected static void setLocation(double lat, double lng) {
		prefs().edit().putString("latitude", String.valueOf(lat)).putString("longitude", String.valueOf(lng)).commit();
	}

	protected static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	protected static String text(Activity activity, int id) {
		return text(activity.getWindow().getDecorView(), id);
	}

	protected static void waitFor(BooleanSupplier condition) {
		// Gives up after 15 seconds. Each round advances the main looper by 20 ms of its clock and
		// sleeps 20 real ms so background HTTP threads can answer. The final idle runs whatever
		// that answer posted.
		long end = System.currentTimeMillis() + 15000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for the app");
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits for the next activity the given one starts. */
	protected static Intent waitForStarted(Activity activity) {
		// A one-element array lets the lambda keep the intent it found.
		Intent[] started = new Intent[1];
		waitFor(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
		return started[0];
	}
}
