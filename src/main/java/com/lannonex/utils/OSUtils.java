/*
 * Static helpers for the screen width, dp-to-pixel conversion and simple alert dialogs.
 */
package com.lannonex.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.DisplayMetrics;

public class OSUtils {

	public static int getDisplayWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static float convertDpToPixel(float dp, Context context) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		// 160 dpi is the baseline density, where one dp is one pixel. At densityDpi 320 the factor
		// is 2, so 16 dp gives 32 pixels.
		return dp * (metrics.densityDpi / 160f);
	}

	public static void showConfirmationDialog(Context context, String message, String positiveText,
			DialogInterface.OnClickListener positiveListener, String negativeText,
			DialogInterface.OnClickListener negativeListener) {
		new AlertDialog.Builder(context)
				.setMessage(message)
				.setPositiveButton(positiveText, positiveListener)
				.setNegativeButton(negativeText, negativeListener)
				.show();
	}

	/**
	 * The OK button has no listener, so tapping it only closes the dialog.
	 */
	public static void showInfoDialog(Context context, String title, String message) {
		new AlertDialog.Builder(context)
				.setTitle(title)
				.setMessage(message)
				.setPositiveButton(android.R.string.ok, null)
				.show();
	}
}
