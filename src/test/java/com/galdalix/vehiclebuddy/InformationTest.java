/*
 * Robolectric tests that seed one vehicle with records, open its screen through Main as a tap
 * would, and read back what the Info tab, the record lists and the details screens show. Tab
 * titles come from the tab strip's children, and graphs come from their first series flattened to
 * "x:y;" pairs. A details screen is built from the intent the vehicle screen starts when a row is
 * clicked. Paid tabs and tablet panes are switched on by granting billing entitlements before a
 * screen is built.
 */
package com.galdalix.vehiclebuddy;

import static com.galdalix.vehiclebuddy.MaintenanceTest.*;
import static com.galdalix.vehiclebuddy.VehiclesTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.galdalix.billing.IabManager;
import com.galdalix.billing.play.PlayIabManager;
import com.jjoe64.graphview.GraphView;
import com.jjoe64.graphview.GraphView.GraphViewData;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/** A vehicle's screen with its Info tab, and a record's details screen. */
public class InformationTest extends AppTest {

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** The tab titles of a screen's tab strip. */
	private static String tabs(Activity activity) {
		// The strip's first child holds one TextView per tab, in the pager's order.
		ViewGroup strip = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.swipeytabs)).getChildAt(0);
		StringBuilder titles = new StringBuilder();
		// Each title ends in ';', so a free screen reads "Info;Fill Ups;Maintenance;".
		for (int i = 0; i < strip.getChildCount(); i++) titles.append(((TextView) strip.getChildAt(i)).getText()).append(';');
		return titles.toString();
	}

	/** Taps the Info tab and returns its view. */
	private static View showInfo(MaintInformation screen) {
		((ViewGroup) ((ViewGroup) screen.findViewById(R.id.swipeytabs)).getChildAt(0)).getChildAt(0).performClick();
		return page(screen, R.id.viewpager, 0).getView();
	}

	/** The points of the first series of the graph drawn in a container, as "x:y;" pairs. */
	private static String points(View container) {
		StringBuilder s = new StringBuilder();
		// The graph must be the container's first child, and the (int) casts drop fractions, so a
		// point at 0.9 would read 0.
		for (GraphViewData d : ((GraphView) ((ViewGroup) container).getChildAt(0)).getSeries().get(0).getValues())
			s.append((int) d.valueX).append(':').append((int) d.valueY).append(';');
		return s.toString();
	}

	private static ActivityController<MaintDetails> openDetails(Activity screen, int tab, int row) {
		ListView list = list(page(screen, R.id.viewpager, tab));
		list.performItemClick(list.getChildAt(row), row, row);
		// The click makes the vehicle screen start MaintDetails, and that intent is used to create
		// and set up the activity.
		return Robolectric.buildActivity(MaintDetails.class, shadowOf(screen).getNextStartedActivity()).setup();
	}

	private void twoRecordsAndTwoFillUps() {
		// Type 0 rows are maintenance and type 7 rows are fill-ups. Maintenance costs 20+30=50,
		// fuel costs 40+50=90, and the highest odometer reading is 3000.
		int car = vehicle(2010, "Honda", "Civic");
		record(car, 0, "Oil", 1000, 20, 0);
		record(car, 0, "Oil", 2000, 30, 0);
		record(car, 7, "Gas", 1500, 40, 10);
		record(car, 7, "Gas", 3000, 50, 10);
	}

	@Test
	public void vehicleScreenShowsTotalsAndAlertsTabOnlyWhenPaid() throws Exception {
		twoRecordsAndTwoFillUps();
		MaintInformation screen = openVehicle(this).get();
		assertEquals("Info;Fill Ups;Maintenance;", tabs(screen));

		View info = showInfo(screen);
		assertEquals("CIVIC", text(info, R.id.tvModelData));
		assertEquals("Distance:\n3000.0 Miles", text(info, R.id.tvDistData));
		assertEquals("Maint Cost:\n$50", text(info, R.id.tvCostData));
		assertEquals("Gas Cost:\n$90", text(info, R.id.tvGasCostData));
		// 50/3000 is about 0.0167, shown as 0.02. The next line's (50+90)/3000 is about 0.0467,
		// shown as 0.05.
		assertEquals("0.02 Cost/Miles", text(info, R.id.tvMaintCostPerUnitData));
		assertEquals("0.05 Cost/Miles", text(info, R.id.tvTotalCostPerUnitData));

		IabManager.getInstance().addEntitlement("galdalix.vb.pro");
		// A screen built after the entitlement is granted gains the Alerts tab; the one built
		// above, before it, has three.
		MaintInformation paid = Robolectric.buildActivity(MaintInformation.class).setup().get();
		assertEquals("Info;Fill Ups;Maintenance;Alerts;", tabs(paid));
	}

	@Test
	public void infoGraphsHoldCumulativeCostsAndAreReplacedOnUpdate() throws Exception {
		twoRecordsAndTwoFillUps();
		ActivityController<MaintInformation> screen = openVehicle(this);
		View info = showInfo(screen.get());
		// Each pause and resume reloads the graphs. The child counts of 1 below show that a reload
		// replaces the graph rather than adding one.
		screen.pause().resume();
		screen.pause().resume();

		LinearLayout maintGraph = (LinearLayout) info.findViewById(R.id.llMaintGraph);
		LinearLayout gasGraph = (LinearLayout) info.findViewById(R.id.llGasGraph);
		assertEquals(1, maintGraph.getChildCount());
		assertEquals(1, gasGraph.getChildCount());
		// records are listed newest first
		assertEquals("0:30;1:50;", points(maintGraph));
		assertEquals("0:50;1:90;", points(gasGraph));
	}

	@Test
	public void fillUpDetailsShowEconomyFiguresAndHistory() throws Exception {
		int car = vehicle(2010, "Honda", "Civic");
		// The fill-ups sit at 1000, 1300 and 1500. Listed newest first, row 1 of the Fill Ups tab
		// is the one at 1300.
		record(car, 7, "Gas", 1000, 30, 10);
		record(car, 7, "Gas", 1300, 35, 10);
		record(car, 7, "Gas", 1500, 20, 5);
		record(car, 0, "Oil", 1100, 25, 0);
		MaintInformation screen = openVehicle(this).get();
		MaintDetails details = openDetails(screen, 1, 1).get();

		View figures = page(details, R.id.detailsViewPager, 1).getView();
		assertEquals("1300.0 Miles", text(figures, R.id.tvDistData));
		// (1300-1000)/10 gives 30, and 35/10 gives 3.5. 35/300 rounds to 0.12, and the average
		// 33.33 matches (1500-1000)/(10+5).
		assertEquals("30", text(figures, R.id.tvMPGData));
		assertEquals("3.5", text(figures, R.id.tvCPGData));
		assertEquals("0.12", text(figures, R.id.tvCPDData));
		assertEquals("33.33", text(figures, R.id.tvAvgMPGData));
		// The fill-ups cost 30+35+20=85. 200 is 1500-1300, and the graph holds the gaps 300 and
		// 200.
		assertEquals("85", text(figures, R.id.tvTotalCostData));
		assertEquals("200.0 Miles", text(figures, R.id.tvDistPastData));
		assertEquals(View.VISIBLE, figures.findViewById(R.id.llGas).getVisibility());
		assertEquals("1:300;2:200;", points(figures.findViewById(R.id.llMileGraph)));

		ListView history = list(page(details, R.id.detailsViewPager, 0));
		assertEquals(3, history.getAdapter().getCount());
		// Picking another history row refreshes the same figures view; the 1500 fill-up gives
		// (1500-1300)/5=40.
		history.performItemClick(history.getChildAt(0), 0, 0);
		assertEquals("1500.0 Miles", text(figures, R.id.tvDistData));
		assertEquals("40", text(figures, R.id.tvMPGData));
	}

	@Test
	public void maintenanceDetailsKeepToThatType() throws Exception {
		int car = vehicle(2010, "Honda", "Civic");
		record(car, 0, "Oil", 1000, 20, 0);
		record(car, 2, "Brakes", 1500, 100, 0);
		record(car, 0, "Oil", 2000, 30, 0);
		MaintInformation screen = openVehicle(this).get();
		// Row 0 of the Maintenance tab is the newest record, the oil change at 2000, and its
		// history leaves out the brake record.
		MaintDetails details = openDetails(screen, 2, 0).get();

		assertEquals(2, list(page(details, R.id.detailsViewPager, 0)).getAdapter().getCount());
		View figures = page(details, R.id.detailsViewPager, 1).getView();
		assertEquals("OIL", text(figures, R.id.tvDescData));
		// 20+30=50. A maintenance record shows no cost per distance, and its fuel figures are
		// hidden.
		assertEquals("50", text(figures, R.id.tvTotalCostData));
		assertEquals("N/A", text(figures, R.id.tvCPDData));
		assertEquals(View.GONE, figures.findViewById(R.id.llGas).getVisibility());
		// Unlike the Info graph, these costs are not running totals and run oldest first. The
		// mileage graph holds the single gap 2000-1000.
		assertEquals("0:20;1:30;", points(figures.findViewById(R.id.llCostGraph)));
		assertEquals("1:1000;", points(figures.findViewById(R.id.llMileGraph)));
	}

	@Test
	public void newVehicleShowsNoCostPerDistance() throws Exception {
		vehicle(2010, "Honda", "Civic");
		View info = showInfo(openVehicle(this).get());
		assertEquals("N/A Cost/Miles", text(info, R.id.tvMaintCostPerUnitData));
		assertEquals("N/A Cost/Miles", text(info, R.id.tvTotalCostPerUnitData));
	}

	@Test
	@Config(qualifiers = "large")
	public void tabletHistoryEmptiesWhenTheLastRecordIsDeleted() throws Exception {
		record(vehicle(2010, "Honda", "Civic"), 0, "Oil", 1000, 20, 0);
		returningUser();
		// The large qualifier plus the tablet entitlement make the vehicle screen show a record's
		// details in its own maintDetailsViewPager.
		PlayIabManager.getInstance(context, Variables.BASE64_PUBLIC_KEY).addEntitlement("galdalix.vb.protablet_basic");
		MaintInformation screen = openVehicle(this).get();
		ListView maint = list(page(screen, R.id.viewpager, 2));
		maint.performItemClick(maint.getChildAt(0), 0, 0);
		ListView history = list(page(screen, R.id.maintDetailsViewPager, 0));
		assertEquals(1, history.getAdapter().getCount());

		// Context menu item 2 deletes the record, and the confirmation's positive button carries
		// it out. Once the loader finishes, the detail pane's history has no adapter.
		longPress(maint, 0);
		clickMenu(screen, 2);
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitForLoader();
		assertNull(history.getAdapter());
	}
}
