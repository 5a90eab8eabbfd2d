/*
 * Launches SplashScreenActivity with the test backend running, loads the activity class named by
 * the intent the splash starts and builds it with that intent, then prints its class name, action
 * bar title and every visible non-empty text, and saves a PNG of its window. NATIVE graphics mode
 * makes Robolectric draw real pixels, which the screenshot depends on.
 */
package com.lannonex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start (not part of the test run): launches the launcher activity with the backend stand-in
 * running, follows it to the screen it opens, prints that screen's texts and saves a screenshot.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTestCase {

	@Test
	public void start() throws Exception {
		Activity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
		Intent next = waitForStarted(splash);
		// The class comes from the started intent, so whichever screen the splash picks is built
		// rather than a fixed one.
		Class<? extends Activity> screen = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
		Activity shown = Robolectric.buildActivity(screen, next).setup().visible().get();
		waitFor(() -> true);
		System.out.println("Screen: " + screen.getSimpleName() + " - " + shown.getActionBar().getTitle());
		print(shown.getWindow().getDecorView());

		View root = shown.getWindow().getDecorView();
		// The size is the decor view's after visible() has laid the window out.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/start-screen.png")) {
			// PNG is lossless, so the quality value 100 has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screenshot: target/start-screen.png");
	}

	/**
	 * Walks the tree depth-first; a view that is not VISIBLE is skipped along with all its
	 * children, and line breaks become spaces so each text prints on one line.
	 */
	private static void print(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + ((TextView) view).getText().toString().replace('\n', ' '));
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
