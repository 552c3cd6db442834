/*
 * Tests the Settings screen opened from Main's menu. Each of its three pager pages is shown, a
 * preference row is clicked by finding its adapter index, and the result is read as the started
 * intent, the dialog shown or the value in the default shared preferences. On a large screen with
 * the tablet entitlement, a list pane drives the pager.
 */
package com.galdalix.vehiclebuddy;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;

import com.galdalix.billing.play.PlayIabManager;
import com.galdalix.swipeytabs.SwipeyViewPager;
import com.galdalix.vehiclebuddy.settings.PreferenceListFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** The Settings screen, its three pages, stored values, and the tablet's two panes. */
public class SettingsTest extends AppTest {

	/** Opens Settings from Main's menu as the user does. */
	private Settings openSettings() throws Exception {
		Main main = startMain().get();
		// Sends the item as the options menu would, and Main answers by starting Settings.
		main.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, new RoboMenuItem(R.id.menu_settings));
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(Settings.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(Settings.class, intent).setup().get();
	}

	/** Shows the settings page at index and returns its fragment. */
	private static PreferenceListFragment page(Settings settings, int index) {
		SwipeyViewPager pager = (SwipeyViewPager) settings.findViewById(R.id.settingsViewPager);
		pager.setCurrentItem(index);
		// Idling the main looper lets the pager create the page's view before it is read.
		waitIdle();
		return (PreferenceListFragment) ((FragmentPagerAdapter) pager.getAdapter()).getItem(index);
	}

	private static void waitIdle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Clicks the row of the preference with that key in the page's list. */
	private static void click(PreferenceListFragment page, String key) {
		ListView list = (ListView) ((ViewGroup) page.getView()).getChildAt(0); // the support library wraps it
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Rows are matched by identity with the page's own preference object.
			if (list.getAdapter().getItem(i) == page.findPreference(key)) {
				// No row view is passed, only the position.
				list.performItemClick(null, i, i);
				waitIdle();
				return;
			}
		}
		// This is reached only when no row holds that preference.
		fail("no row for " + key);
	}

	@Test
	public void pagesOpenAndAChosenValueIsStored() throws Exception {
		returningUser();
		Settings settings = openSettings();

		// Information: upgrade, contact, help, developer site, licence
		PreferenceListFragment info = page(settings, 0);
		click(info, Variables.UPGRADE_PREF);
		// Upgrade opens the Upgrade screen, contact opens a chooser, and the developer site sends
		// an ACTION_VIEW intent.
		assertEquals(Upgrade.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
		click(info, Variables.CONTACT_PREF);
		Intent mail = shadowOf(settings).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, mail.getAction());
		click(info, Variables.DEV_PREF);
		assertEquals(Intent.ACTION_VIEW, shadowOf(settings).getNextStartedActivity().getAction());
		click(info, Variables.HELP_PREF);
		Dialog help = ShadowDialog.getLatestDialog();
		assertEquals(settings.getString(R.string.msg_help), ((TextView) help.findViewById(R.id.txtInfo)).getText().toString());
		click(info, Variables.EULA_PREF);
		Dialog eula = ShadowDialog.getLatestDialog();
		assertTrue(eula.isShowing());
		// The licence dialog's action button closes it.
		eula.findViewById(R.id.btnAction).performClick();
		assertFalse(eula.isShowing());

		// App: the distance unit chosen in its list is stored
		click(page(settings, 1), "prefDistance");
		shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		waitIdle();
		// The second entry of the distance list stores "1".
		assertEquals("1", PreferenceManager.getDefaultSharedPreferences(context).getString("prefDistance", "0"));

		// Backup: a schedule is stored and turns on the backup file choice
		PreferenceListFragment backup = page(settings, 2);
		// The backup file choice stays disabled until a schedule is stored. The second schedule
		// entry stores "0", not its index.
		assertFalse(backup.findPreference("prefBackupSave").isEnabled());
		click(backup, "prefBackupTime");
		shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		waitIdle();
		assertEquals("0", PreferenceManager.getDefaultSharedPreferences(context).getString("prefBackupTime", "-1"));
		assertTrue(backup.findPreference("prefBackupSave").isEnabled());
	}

	@Test
	@Config(qualifiers = "large")
	public void tabletShowsTwoPanesWhoseMenuPicksThePage() throws Exception {
		returningUser();
		PlayIabManager.getInstance(context, Variables.BASE64_PUBLIC_KEY).addEntitlement("galdalix.vb.protablet_basic");
		Settings settings = openSettings();
		assertNotNull(settings.findViewById(R.id.settings_list_fragment));
		// The left pane is a preference list whose rows move the right pane's pager: backup
		// settings to page 2, app settings to page 1.
		PreferenceListFragment menu = (PreferenceListFragment) settings.getSupportFragmentManager().findFragmentById(R.id.settings_list_fragment);
		SwipeyViewPager pager = (SwipeyViewPager) settings.findViewById(R.id.settingsViewPager);
		click(menu, "saveSettingsPref");
		assertEquals(2, pager.getCurrentItem());
		click(menu, "appSettingsPref");
		assertEquals(1, pager.getCurrentItem());
	}
}
