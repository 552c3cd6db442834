/*
 * Tests MessageManager's two ways of fetching developer messages from the local server replacement
 * and showing them in a dialog. Each test starts with a running server and a Main that has already
 * started, with earlier dialogs forgotten. The dialog is read by joining every TextView under its
 * content, one per line.
 */
package com.galdalix.vehiclebuddy;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galdalix.vehiclebuddy.managers.LoginManager;
import com.galdalix.vehiclebuddy.managers.MessageManager;
import com.galdalix.vehiclebuddy.managers.NetworkManager;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;


/** Developer messages from msg.php, in the current and the old format. */
public class MessagesTest extends AppTest {

	private Main main;

	@Before
	public void startServerAndMain() throws Exception {
		startServer();
		returningUser();
		main = startMain().get();
		// Forgetting the dialogs from Main's own start makes the latest dialog one that a message
		// fetch opened.
		ShadowDialog.reset();
	}

	@Test
	public void showsTheMessagesMeantForThisVersionAndUserOnce() throws Exception {
		PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(LoginManager.USER_ID_PREF, 7).commit();
		// In the first argument -1 reaches every build; with no entitlement granted, 0 shows and 1
		// does not. In the second, -1 means everyone, otherwise a user id, so user 7 sees only its
		// own message.
		server.addMessage(-1, -1, "News for all");
		server.addMessage(0, -1, "Basic tip");
		server.addMessage(1, -1, "Pro tip");
		server.addMessage(-1, 7, "Hello user seven");
		server.addMessage(-1, 8, "Hello user eight");

		MessageManager.getMessages(main);
		// getMessages returns before the dialog appears, so the test polls for it.
		assertTrue(pollUntil(() -> ShadowDialog.getLatestDialog() != null));
		String shown = text(ShadowDialog.getLatestDialog());
		assertTrue(shown, shown.contains("News for all") && shown.contains("Basic tip") && shown.contains("Hello user seven"));
		assertFalse(shown, shown.contains("Pro tip") || shown.contains("user eight"));

		// messages already seen are not shown again
		ShadowDialog.reset();
		MessageManager.getMessages(main);
		// The second fetch is waited out before checking that no dialog opened.
		waitForLoader();
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void oldFormatShowsTheUpdateAndTheMessagesForAllOrThisUser() throws Exception {
		NetworkManager.getResponse("POST", "http://app.vehicle-sync.example/vehiclebuddy/", "register.php", "name=Ann&email=ann@example.com&pass=pw");
		// Login answers with the user id before the first colon.
		int user = Integer.parseInt(NetworkManager.getResponse("POST", "http://app.vehicle-sync.example/vehiclebuddy/", "login.php", "email=ann@example.com&pass=pw").split(":")[0]);
		server.setUpdate(2, "Faster sync");
		server.addMessage(-1, -1, "News for all");
		server.addMessage(-1, user, "Hello Ann");
		server.addMessage(-1, user + 1, "Hello someone else");

		// The old format's dialog is read as soon as the call returns, without polling.
		MessageManager.getMessagesOld(main);
		String shown = text(ShadowDialog.getLatestDialog());
		assertTrue(shown, shown.contains("Faster sync") && shown.contains("News for all") && shown.contains("Hello Ann"));
		assertFalse(shown, shown.contains("someone else"));
	}

	/** All the text a dialog's content shows. */
	private static String text(Dialog dialog) {
		assertNotNull(dialog);
		assertTrue(dialog.isShowing());
		return text(dialog.findViewById(android.R.id.content));
	}

	private static String text(View view) {
		// Each TextView adds its text and a newline, and groups add their children depth first.
		String s = view instanceof TextView ? ((TextView) view).getText() + "\n" : "";
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				s += text(((ViewGroup) view).getChildAt(i));
			}
		}
		return s;
	}

	@Test
	public void oldFormatKeepsWholeTextsWithEscapedCharacters() throws Exception {
		server.setUpdate(2, "Sync & backup");
		server.addMessage(-1, -1, "Tips & tricks");
		server.addMessage(-1, -1, "Use <5W-30> oil");

		MessageManager.getMessagesOld(main);
		String shown = text(ShadowDialog.getLatestDialog());
		// Each entry is a line starting " - ", kept whole with its & and angle brackets.
		assertTrue(shown, shown.contains(" - Sync & backup\n") && shown.contains(" - Tips & tricks\n") && shown.contains(" - Use <5W-30> oil\n"));
	}

	@Test
	public void theCallerDoesNotWaitForTheServer() throws Exception {
		server.addMessage(-1, -1, "News for all");
		// the server replacement answers one request at a time, under its own lock
		synchronized (server) {
			MessageManager.getMessages(main);
		}
		assertTrue(pollUntil(() -> ShadowDialog.getLatestDialog() != null));
		assertTrue(text(ShadowDialog.getLatestDialog()).contains("News for all"));
	}
}
