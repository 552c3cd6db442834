package com.galdalix.vehiclebuddy;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.widget.ListView;

import com.galdalix.base.BaseActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** The theme setting; a change redraws Main in the chosen theme, no change leaves it. */
public class ThemeTest extends AppTest {

	@Test
	public void choosingLightInSettingsRedrawsMainInTheLightTheme() throws Exception {
		returningUser();
		ActivityController<Main> ctl = startMain();
		Main main = ctl.get();
		assertEquals(R.style.Theme_galdalix, (int) shadowOf(main).callGetThemeResId());

		// Settings left without a change: Main stays as it is
		ctl.pause();
		Robolectric.buildActivity(Settings.class, new Intent().putExtra("tab", 1)).setup().pause().stop().destroy();
		ctl.resume();
		waitForLoader();
		assertFalse(main.isFinishing());

		// App tab → Theme → Light
		ctl.pause();
		ActivityController<Settings> settings = Robolectric.buildActivity(Settings.class, new Intent().putExtra("tab", 1)).setup();
		ViewGroup appTab = (ViewGroup) settings.get().getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.settingsViewPager + ":1").getView();
		ListView prefs = (ListView) appTab.getChildAt(0);
		prefs.performItemClick(null, 1, 1);
		AlertDialog choices = ShadowAlertDialog.getLatestAlertDialog();
		choices.getListView().performItemClick(null, 1, 1);
		// the list closes itself through a runnable posted to its window, which Robolectric leaves queued
		choices.dismiss();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("1", PreferenceManager.getDefaultSharedPreferences(context).getString(Variables.THEME_PREF, "0"));
		settings.pause().stop().destroy();
		assertTrue(BaseActivity.m_redrawUI);

		ctl.resume();
		waitForLoader();
		assertTrue(main.isFinishing());
		assertFalse(BaseActivity.m_redrawUI);
		Intent again = shadowOf(main).getNextStartedActivity();
		assertEquals(Main.class.getName(), again.getComponent().getClassName());
		Main redrawn = Robolectric.buildActivity(Main.class, again).setup().get();
		assertEquals(R.style.Theme_galdalix_light, (int) shadowOf(redrawn).callGetThemeResId());
	}

	@Test
	public void themeChangeStaysFlaggedWhenSettingsPausesAgainForTheRingtonePicker() throws Exception {
		ActivityController<Settings> settings = Robolectric.buildActivity(Settings.class, new Intent().putExtra("tab", 1)).setup();
		PreferenceManager.getDefaultSharedPreferences(context).edit().putString(Variables.THEME_PREF, "1").commit();
		// the picker covers Settings (a pause), returns (a resume), then the user leaves Settings
		settings.pause().resume();
		settings.pause().stop().destroy();
		assertTrue(BaseActivity.m_redrawUI);
	}
}
