/*
 * Drives the feedback screen by typing a message and pressing send. It then checks the toast,
 * whether the screen finishes, and what the test server recorded under the signed-in caller's
 * token. One test covers two successful sends in order; the other covers a blank message and a
 * send after the server is stopped.
 */
package com.lannonex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.example.mop.R;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class FeedbackTest extends AppTestCase {

	private static LeavFeedbackActivity send(String message) {
		LeavFeedbackActivity activity = Robolectric.buildActivity(LeavFeedbackActivity.class).setup().get();
		((EditText) activity.findViewById(R.id.feedback_message_edittext)).setText(message);
		// Sending does not finish inside performClick, so callers wait on isFinishing or on a
		// toast before asserting.
		activity.findViewById(R.id.feedback_send_button).performClick();
		return activity;
	}

	@Test
	public void messagesReachTheServerWithTheCallersToken() {
		String token = signIn();
		LeavFeedbackActivity first = send("Great app, it's \"fun\"");
		waitFor(first::isFinishing);
		assertEquals(first.getString(R.string.msg_feedback_sent), ShadowToast.getTextOfLatestToast());
		LeavFeedbackActivity second = send("Please add Chiang Mai");
		waitFor(second::isFinishing);
		// Quotes and apostrophes arrive unchanged, and the messages are kept in the order they
		// were sent.
		assertEquals(List.of("Great app, it's \"fun\"", "Please add Chiang Mai"), server.callers.get(token).feedback);
	}

	@Test
	public void emptyMessageIsRefusedAndFailureKeepsTheText() {
		String token = signIn();
		// Text made only of spaces counts as empty: nothing reaches the server and the screen
		// stays open.
		LeavFeedbackActivity empty = send("   ");
		assertEquals(empty.getString(R.string.msg_feedback_empty), ShadowToast.getTextOfLatestToast());
		assertFalse(empty.isFinishing());
		assertTrue(server.callers.get(token).feedback.isEmpty());

		server.stop();
		server = null;
		// With the server stopped the send fails, and the screen stays open with the typed text
		// still in place.
		LeavFeedbackActivity offline = send("Hello");
		waitFor(() -> offline.getString(R.string.msg_something_wrong_try_later).equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(offline.isFinishing());
		assertEquals("Hello", ((EditText) offline.findViewById(R.id.feedback_message_edittext)).getText().toString());
	}
}
