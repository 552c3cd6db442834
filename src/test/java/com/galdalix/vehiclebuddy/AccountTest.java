/*
 * Drives an account through the Backup tab of Settings against a local server: registering, a
 * failed and a successful login, logging out, and the refusals of a bad registration form. The
 * setup starts the server, makes a returning user with the pro entitlement, opens Settings on its
 * third tab and keeps the login preference and its list. Each test opens the login dialog,
 * switches its register/login radio button and calls submit. Replies do not arrive at once, so the
 * test polls for the expected toast or title before reading stored login state.
 */
package com.galdalix.vehiclebuddy;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;

import com.galdalix.billing.IabManager;
import com.galdalix.swipeytabs.SwipeyTabsPagerAdapter;
import com.galdalix.vehiclebuddy.managers.LoginManager;
import com.galdalix.vehiclebuddy.settings.PreferenceSaveListFragment;


import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


/** The account (register, log in, log out) through the Backup tab's login dialog. */
public class AccountTest extends AppTest {

	/**
	 * Default shared preferences, where the login state, user id and hash are read back after each
	 * submit.
	 */
	private SharedPreferences prefs;
	/**
	 * Found under LOGIN_PREF. Its title switches between the login and logout strings, and its
	 * summary shows the logged-in email.
	 */
	private Preference loginPref;
	/**
	 * Child 0 of the fragment's view, cast to the list that holds the preference rows;
	 * clickLoginItem searches its adapter.
	 */
	private ListView prefList;

	@Before
	public void openBackupTab() throws Exception {
		// Started first, so the proxy properties point at the local server before any screen of
		// the app is built.
		startServer();
		returningUser();
		IabManager.getInstance().addEntitlement("galdalix.vb.pro");
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
		// The "tab" extra of 2 opens Settings on the Backup page, the same index that getItem(2)
		// fetches below.
		Settings settings = Robolectric.buildActivity(Settings.class, new Intent(context, Settings.class).putExtra("tab", 2)).setup().get();
		PreferenceSaveListFragment backup = (PreferenceSaveListFragment)
				((SwipeyTabsPagerAdapter) ((ViewPager) settings.findViewById(R.id.settingsViewPager)).getAdapter()).getItem(2);
		loginPref = backup.findPreference(Variables.LOGIN_PREF);
		prefList = (ListView) ((ViewGroup) backup.getView()).getChildAt(0);
	}

	@Test
	public void registerLogInWithWrongThenRightPasswordAndLogOut() throws Exception {
		Dialog dialog = openLoginDialog();
		((RadioButton) dialog.findViewById(R.id.rbRegister)).performClick();
		// The &, = and + in these values must reach the server unchanged: the later login with
		// "p&ss=1" succeeds only if the stored password matches it.
		submit(dialog, "Ann & Bob", "ann+cars@example.com", "p&ss=1", "p&ss=1");
		assertTrue(pollUntil(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("Registration complete")));

		((RadioButton) dialog.findViewById(R.id.rbLogin)).performClick();
		// Wrong password "p": the unsuccessful-login toast appears and LOGGEDIN stays false.
		submit(dialog, "", "ann+cars@example.com", "p", "");
		assertTrue(pollUntil(() -> context.getString(R.string.msg_login_unsuccess).equals(String.valueOf(ShadowToast.getTextOfLatestToast()))));
		assertFalse(prefs.getBoolean(LoginManager.LOGGEDIN_PREF, false));

		submit(dialog, "", "ann+cars@example.com", "p&ss=1", "");
		// The title turning to logout marks the login as finished, so the following assertions
		// read state without polling.
		assertTrue(pollUntil(() -> context.getString(R.string.title_logout).equals(String.valueOf(loginPref.getTitle()))));
		assertTrue(prefs.getBoolean(LoginManager.LOGGEDIN_PREF, false));
		// Defaults of 0 and "" make these checks pass only if a real user id and hash were stored.
		assertTrue(prefs.getInt(LoginManager.USER_ID_PREF, 0) > 0);
		assertFalse(prefs.getString(LoginManager.USER_HASH_PREF, "").isEmpty());
		assertEquals("ann+cars@example.com", String.valueOf(loginPref.getSummary()));
		assertEquals(context.getString(R.string.msg_login_success), ShadowToast.getTextOfLatestToast());
		assertFalse(dialog.isShowing());

		// While logged in, clicking the row logs out directly. The defaults of true and -1 make
		// the checks fail unless false and 0 were actually written.
		clickLoginItem();
		assertFalse(prefs.getBoolean(LoginManager.LOGGEDIN_PREF, true));
		assertEquals(0, prefs.getInt(LoginManager.USER_ID_PREF, -1));
		assertEquals(context.getString(R.string.title_login), String.valueOf(loginPref.getTitle()));
	}

	@Test
	public void registrationRefusesMissingFieldsAndUnmatchedPasswords() throws Exception {
		Dialog dialog = openLoginDialog();
		((RadioButton) dialog.findViewById(R.id.rbRegister)).performClick();
		// The empty name alone triggers the missing-fields toast.
		submit(dialog, "", "bob@example.com", "secret", "secret");
		assertTrue(pollUntil(() -> context.getString(R.string.error_missing_fields).equals(String.valueOf(ShadowToast.getTextOfLatestToast()))));
		submit(dialog, "Bob", "bob@example.com", "secret", "other");
		assertTrue(pollUntil(() -> context.getString(R.string.error_password).equals(String.valueOf(ShadowToast.getTextOfLatestToast()))));

		// nothing was registered: logging in with those details fails
		((RadioButton) dialog.findViewById(R.id.rbLogin)).performClick();
		submit(dialog, "", "bob@example.com", "secret", "");
		assertTrue(pollUntil(() -> context.getString(R.string.msg_login_unsuccess).equals(String.valueOf(ShadowToast.getTextOfLatestToast()))));
	}

	/**
	 * Rows are matched by identity with loginPref, and a fresh row view is built for the click. If
	 * the preference is not in the adapter, nothing is clicked. Idling the main looper afterwards
	 * runs what the click posted, such as showing the dialog or logging out.
	 */
	private void clickLoginItem() {
		for (int i = 0; i < prefList.getAdapter().getCount(); i++) {
			if (prefList.getAdapter().getItem(i) == loginPref) {
				prefList.performItemClick(prefList.getAdapter().getView(i, null, prefList), i, i);
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Needs a logged-out state: only then does the click leave a showing dialog as the latest one.
	 */
	private Dialog openLoginDialog() {
		clickLoginItem();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		return dialog;
	}

	private void submit(Dialog dialog, String name, String email, String pass, String pass2) {
		// Clears earlier toasts, so the latest toast comes from this submit. Otherwise a repeated
		// message, such as a second unsuccessful login, would satisfy pollUntil before the reply.
		ShadowToast.reset();
		((EditText) dialog.findViewById(R.id.etName)).setText(name);
		((EditText) dialog.findViewById(R.id.etEmail)).setText(email);
		((EditText) dialog.findViewById(R.id.etPass)).setText(pass);
		((EditText) dialog.findViewById(R.id.etPass2)).setText(pass2);
		dialog.findViewById(R.id.btnSubmit).performClick();
	}
}
