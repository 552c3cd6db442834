/*
 * Checks Upgrade and the ads in Main against the billing entitlements. A purchase attempt here
 * ends in an error and leaves the free version. The Pro and tablet buttons disable as each
 * entitlement is added. The free version shows exactly one of the two ad views, and an entitlement
 * hides both. Activities are built with Robolectric, and upgrade() gives a new Upgrade each time,
 * so its buttons show the entitlements held at that moment.
 */
package com.galdalix.vehiclebuddy;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.galdalix.base.BaseActivity;
import com.galdalix.billing.IabManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** The Upgrade screen and purchases, and ads in the free version only. */
public class UpgradeTest extends AppTest {

	private static Upgrade upgrade() {
		// A fresh, fully set-up activity on each call, since the button states are read from the
		// entitlements held when it is built.
		return Robolectric.buildActivity(Upgrade.class).setup().get();
	}

	@Test
	public void purchaseFromUpgradeFailsUnpaidAndKeepsTheFreeVersion() throws Exception {
		returningUser();
		Main main = startMain().get();
		main.getWindow().getDecorView().findViewById(R.id.menu_upgrade).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(Upgrade.class.getName(), intent.getComponent().getClassName());
		Upgrade upgrade = Robolectric.buildActivity(Upgrade.class, intent).setup().get();

		upgrade.findViewById(R.id.btnPro).performClick();
		waitForLoader();
		// The failed purchase is reported in the latest alert dialog.
		AlertDialog alert = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(alert.isShowing());
		assertTrue(shadowOf(alert).getMessage().toString().startsWith("Error purchasing"));
		// Product version 0 is checked here as the free version staying in place.
		assertEquals(0, Main.getProductVersion());
	}

	@Test
	public void upgradeButtonsFollowTheProductVersion() throws Exception {
		Upgrade basic = upgrade();
		assertTrue(basic.findViewById(R.id.btnPro).isEnabled());
		assertTrue(basic.findViewById(R.id.btnTablet).isEnabled());

		// Entitlements add up on the same IabManager within the test, so this third screen sees
		// both Pro and tablet.
		IabManager.getInstance().addEntitlement("galdalix.vb.pro");
		Upgrade pro = upgrade();
		assertFalse(pro.findViewById(R.id.btnPro).isEnabled());
		assertTrue(pro.findViewById(R.id.btnTablet).isEnabled());

		IabManager.getInstance().addEntitlement("galdalix.vb.protablet_pro");
		Upgrade tablet = upgrade();
		assertFalse(tablet.findViewById(R.id.btnPro).isEnabled());
		assertFalse(tablet.findViewById(R.id.btnTablet).isEnabled());
	}

	@Test
	public void freeVersionShowsOneAdAndPaidVersionsNone() throws Exception {
		returningUser();
		ActivityController<Main> controller = startMain();
		View inHouse = controller.get().findViewById(R.id.adsDisplay);
		View banner = controller.get().findViewById(R.id.adView);
		// Exactly one of the two ad views is visible; both visible or both hidden fails.
		assertTrue((inHouse.getVisibility() == View.VISIBLE) != (banner.getVisibility() == View.VISIBLE));

		IabManager.getInstance().addEntitlement("galdalix.vb.pro");
		// Recreating Main makes it read the new entitlement.
		controller.recreate();
		waitForLoader();
		assertEquals(View.GONE, controller.get().findViewById(R.id.adsDisplay).getVisibility());
		assertEquals(View.GONE, controller.get().findViewById(R.id.adView).getVisibility());
	}

	@Test
	public void adLinksOpenTheStoreOrUpgrade() throws Exception {
		returningUser();
		Main main = startMain().get();
		WebView ad = (WebView) main.findViewById(R.id.adsDisplay);

		// each link is handled here alone: the WebView does not load it again itself
		assertTrue(shadowOf(ad).getWebViewClient().shouldOverrideUrlLoading(ad, "market://details?id=com.galdalix.vehiclebuddy"));
		// The market link starts a store activity while the ad view keeps AD_URL loaded.
		assertEquals(BaseActivity.AD_URL, shadowOf(ad).getLastLoadedUrl());
		Intent store = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("market://details?id=com.galdalix.vehiclebuddy", store.getDataString());

		assertTrue(shadowOf(ad).getWebViewClient().shouldOverrideUrlLoading(ad, "inapp://upgrade"));
		assertEquals(Upgrade.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

		assertTrue(shadowOf(ad).getWebViewClient().shouldOverrideUrlLoading(ad, "http://ads.vendor.example/page2"));
		assertNull(shadowOf(main).getNextStartedActivity());
		// Any other link starts no activity; the client loads it into the ad view itself.
		assertEquals("http://ads.vendor.example/page2", shadowOf(ad).getLastLoadedUrl());
	}
}
