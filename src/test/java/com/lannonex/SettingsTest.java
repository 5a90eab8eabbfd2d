/*
 * Drives SettingsActivity and SecurityActivity under Robolectric and checks each row: what it
 * shows from stored values, which dialog or screen a click opens, and what the activity and the
 * server's record for the signed-in token hold afterwards. Tests that need the server call signIn
 * first and keep its token, so they can read that caller from server.callers. Results that must
 * come back from the server are awaited with waitFor, while values the activity sets by itself are
 * asserted right after the click.
 */
package com.lannonex;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.example.mop.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class SettingsTest extends AppTestCase {

	/**
	 * Picks city "2" before the activity is built, so the city row already shows Pattaya once
	 * setup() returns.
	 */
	private static SettingsActivity settings() {
		chooseCity("2", "Pattaya");
		return Robolectric.buildActivity(SettingsActivity.class).setup().get();
	}

	/**
	 * A message-only alert has no list view, so this waits for the list dialog itself, not just
	 * any alert.
	 */
	private static AlertDialog waitForListDialog() {
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().getListView() != null);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static void confirm(AlertDialog dialog) {
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling the main looper runs the button's listener and whatever it posts before the
		// caller asserts; without it, the stored date or the call intent may not exist yet.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void showsStoredSettingsAndOpensTheCityChooser() {
		SettingsActivity activity = settings();
		assertEquals("Pattaya", text(activity, R.id.settings_selected_city));
		assertEquals("English", text(activity, R.id.settings_selected_language));
		// No frequency has been set in this test, so the row shows the 6-hour text.
		assertEquals(activity.getString(R.string.hiv_6_hour), text(activity, R.id.settings_selected_hiv_alerts_frequency));
		// No trip end is stored, so the row shows a dash.
		assertEquals("-", text(activity, R.id.settings_selected_last_day_of_trip));
		assertEquals(activity.getString(R.string.gen_city), text(activity, R.id.settings_select_city_text));

		activity.findViewById(R.id.settings_select_city).performClick();
		// getNextStartedActivity takes the recorded intent off the queue, so it can be read only
		// once.
		assertEquals(CityChooserActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void chosenLanguageIsSentStoredAndApplied() {
		String token = signIn();
		SettingsActivity activity = settings();
		activity.findViewById(R.id.settings_select_language).performClick();
		AlertDialog dialog = waitForListDialog();
		// Index 1 must be Thai; the click below relies on the same order of the server's language
		// list.
		assertEquals("Thai", dialog.getListView().getAdapter().getItem(1));
		shadowOf(dialog).clickOnItem(1);
		// The name changes only after the server accepts the change, as the failing-server test
		// shows, so it is awaited.
		waitFor(() -> "Thai".equals(activity.getLanguageName()));
		assertEquals("Thai", text(activity, R.id.settings_selected_language));

		// The server's default language id is "1", so "2" proves the request arrived.
		assertEquals("2", server.callers.get(token).languageId);
		assertEquals("th", activity.getLanguageLocale().toLowerCase());
		// Checks the application context as well, so the locale applies app-wide and not only to
		// this activity.
		assertEquals("th", activity.getApplicationContext().getResources().getConfiguration().locale.getLanguage());
	}

	@Test
	public void failedLanguageChangeKeepsTheOldLanguage() {
		signIn();
		SettingsActivity activity = settings();
		activity.findViewById(R.id.settings_select_language).performClick();
		AlertDialog dialog = waitForListDialog();
		// The list dialog is already open, so only the change request meets the stopped server.
		server.stop();
		server = null;
		shadowOf(dialog).clickOnItem(1);
		waitFor(() -> ShadowToast.getLatestToast() != null);
		assertEquals(activity.getString(R.string.msg_something_wrong_try_later), ShadowToast.getTextOfLatestToast());
		// Name and id both stay English/"1": nothing is stored unless the server confirms.
		assertEquals("English", activity.getLanguageName());
		assertEquals("1", activity.getLanguageId());
	}

	@Test
	public void alertFrequencyIsStoredShownAndSent() {
		String token = signIn();
		SettingsActivity activity = settings();
		activity.findViewById(R.id.settings_select_hiv_alert_frequency).performClick();
		// This list dialog is read without waiting, so it must exist as soon as the click returns.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		// Item 1 maps to id "2" and the 12-hour text; the activity stores and shows it before the
		// server's record, awaited below, is updated.
		assertEquals("2", activity.getHivFrequencyId());
		assertEquals(activity.getString(R.string.hiv_12_hour), text(activity, R.id.settings_selected_hiv_alerts_frequency));
		waitFor(() -> "2".equals(server.callers.get(token).hivAlert));
		waitFor(() -> ShadowToast.getLatestToast() != null);
		assertEquals(activity.getString(R.string.msg_data_updated_successfully), ShadowToast.getTextOfLatestToast());

		activity.findViewById(R.id.hiv_info_button).performClick();
		assertEquals(activity.getString(R.string.hiv_ifo_message), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void lastDayOfTripIsStoredShownAndSentWithTheFrequency() {
		String token = signIn();
		SettingsActivity activity = settings();
		// Frequency "3" is set first so the check below proves the date request carries the
		// current frequency.
		activity.setHivFrequency("3");
		activity.findViewById(R.id.settings_select_last_day).performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months start at 0, so month 0 becomes "01" in the dd.MM.yyyy text checked
		// below.
		picker.updateDate(2027, 0, 5);
		confirm(picker);

		assertEquals("05.01.2027", activity.getLastDateOfTrip());
		assertEquals("05.01.2027", text(activity, R.id.settings_selected_last_day_of_trip));
		waitFor(() -> server.callers.get(token).lastDayOfTrip != null);
		assertEquals("05.01.2027", server.callers.get(token).lastDayOfTrip);
		// The server's editUserInfo requires both lastDayOfTrip and HIVAlert, so the frequency
		// travels in the same request as the date.
		assertEquals("3", server.callers.get(token).hivAlert);

		activity.findViewById(R.id.settings_select_last_day).performClick();
		DatePickerDialog again = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// Reopening must start from the stored date, not today: day 5 and zero-based month 0.
		assertEquals(5, again.getDatePicker().getDayOfMonth());
		assertEquals(0, again.getDatePicker().getMonth());
	}

	@Test
	public void securityRowsConfirmThenCallTheirNumbers() {
		SecurityActivity activity = Robolectric.buildActivity(SecurityActivity.class).setup().get();
		// rows and numbers are parallel: the row at index i must dial the number at index i.
		int[] rows = {R.id.call_to_ambulance_rescue, R.id.call_to_crime_police, R.id.call_to_fire_department, R.id.call_to_tourist_police};
		int[] numbers = {R.string.ambulance_phone_number, R.string.crime_policy_phone_number, R.string.fire_phone_number,
				R.string.tourism_policy_phone_number};
		for (int i = 0; i < rows.length; i++) {
			activity.findViewById(rows[i]).performClick();
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			String number = activity.getString(numbers[i]);
			// The confirm dialog shows the bare number as its message.
			assertEquals(number, shadowOf(dialog).getMessage().toString());
			confirm(dialog);
			Intent call = shadowOf(activity).getNextStartedActivity();
			assertEquals(Intent.ACTION_CALL, call.getAction());
			// The call intent's data is "tel:" followed by that same string.
			assertEquals("tel:" + number, call.getData().toString());
		}
	}
}
