/*
 * Shows a summary of the vehicle held in VehicleManager.VEHICLE_RECORD: its make, model, year,
 * type icon, distance, maintenance and fuel cost totals, cost per distance unit, and two line
 * graphs of running cost totals. onCreateView inflates the layout, binds every view and reads the
 * distance unit into a static field before calling update, because update uses that unit in its
 * labels. update re-reads the shared static record on every call, so the screen shows whichever
 * vehicle is current at that moment. Touch dispatch and reset do nothing.
 */
package com.galdalix.vehiclebuddy.information;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jjoe64.graphview.GraphView.GraphViewData;
import com.jjoe64.graphview.GraphViewSeries;
import com.jjoe64.graphview.GraphViewStyle;
import com.jjoe64.graphview.LineGraphView;
import com.galdalix.base.BaseActivity;
import com.galdalix.base.BaseDynamicFragment;
import com.galdalix.utilities.Conversions;
import com.galdalix.vehiclebuddy.R;
import com.galdalix.vehiclebuddy.Variables;
import com.galdalix.vehiclebuddy.managers.VehicleManager;
import com.galdalix.vehiclebuddy.utilities.VehicleData;

import java.text.DecimalFormat;

public class VehicleDetailsFragment extends Fragment implements BaseDynamicFragment {
    /**
     * Static, so all instances share it; update sets it from the shown vehicle (the app-wide unit
     * when the vehicle has none) before reading it.
     */
    private static String distUnits = "";
	
	private LinearLayout llMaintGraph;
	private LinearLayout llGasGraph;
	
	private TextView tvModelData;
	private TextView tvMakeData;
	private TextView tvYearData;
	
	private TextView tvDistData;
	private  TextView tvCostData;
	private  TextView tvGasCostData;
	private  TextView tvMaintCostPerUnit;
	private  TextView tvGasCostPerUnit;
	private  TextView tvTotalCostPerUnit;
	private  TextView tvInsuranceData;
	private  TextView tvNotesData;
	private  TextView tvVINData;
	private  TextView tvPlateNumberData;

	private ImageView ivType;
	
	private View view = null;
	
	@SuppressLint("InlinedApi")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.info_vehicle, container, false);
		
		ivType = (ImageView)view.findViewById(R.id.ivType);
		
		tvModelData = (TextView)view.findViewById(R.id.tvModelData);
		tvMakeData = (TextView)view.findViewById(R.id.tvMakeData);
		tvYearData = (TextView)view.findViewById(R.id.tvYearData);
		
		tvDistData = (TextView)view.findViewById(R.id.tvDistData);
		tvCostData = (TextView)view.findViewById(R.id.tvCostData);
		tvGasCostData = (TextView)view.findViewById(R.id.tvGasCostData);
		tvMaintCostPerUnit = (TextView)view.findViewById(R.id.tvMaintCostPerUnitData);
		tvGasCostPerUnit = (TextView)view.findViewById(R.id.tvGasCostPerUnitData);
		tvTotalCostPerUnit = (TextView)view.findViewById(R.id.tvTotalCostPerUnitData);
		
		tvInsuranceData = (TextView)view.findViewById(R.id.tvInsuranceData);
		tvPlateNumberData = (TextView)view.findViewById(R.id.tvPlateNumberData);
		tvNotesData = (TextView)view.findViewById(R.id.tvNotesData);
		tvVINData = (TextView)view.findViewById(R.id.tvVINData);
		
		llMaintGraph = (LinearLayout)view.findViewById(R.id.llMaintGraph);
		llGasGraph = (LinearLayout)view.findViewById(R.id.llGasGraph);
		
		// setLayerType only exists from API 11 on, so older devices skip it; on newer ones both
		// graph containers are drawn in a software layer.
		if(Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
			llMaintGraph.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
			llGasGraph.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}

		// The record can be absent on creation; update also returns early in that case, but this
		// skips the call entirely.
		if(VehicleManager.VEHICLE_RECORD != null)
			update();
		
		return view;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev, int currentScreen) {
		return false;
	}

	@Override
	public void update() {
		VehicleData vd = VehicleManager.VEHICLE_RECORD;
		
		//If the vehicle doesn't exist anymore,
		//don't proceed
		if(vd == null || getActivity() == null)
			return;
		distUnits = Conversions.getDistanceUnit(Conversions.getDistanceUnit(getActivity()), vd);
		
		// Running totals feed both the graph points and the cost labels further down.
		float maintCost = 0;
		float gasCost = 0;

		int len = vd.getMaintenanceCount();
		int flen = vd.getFillupCount();
		
		//Style of the graph
		GraphViewStyle viewStyle = new GraphViewStyle();
		// Label colours are picked to contrast with the theme: black text on a light theme, white
		// on a dark one.
		viewStyle.setHorizontalLabelsColor(BaseActivity.isThemeLight(getActivity()) ? Color.BLACK : Color.WHITE);
		viewStyle.setVerticalLabelsColor(BaseActivity.isThemeLight(getActivity()) ? Color.BLACK : Color.WHITE);
		
		GraphViewSeries maintSeries = new GraphViewSeries(new GraphViewData[]{});
		GraphViewSeries gasSeries = new GraphViewSeries(new GraphViewData[]{});
		
		// Each point has x as the record index and y as the cumulative cost so far; costs of 20
		// then 30 give points (0,20) and (1,50).
		for(int i = 0; i < len; i++) {
			maintCost += vd.getMaintenance(i).getCost();
			maintSeries.appendData(new GraphViewData(i, maintCost), false);
		}
		
		for(int i = 0; i < flen; i++) {
			gasCost += vd.getFillup(i).getCost();
			gasSeries.appendData(new GraphViewData(i, gasCost), false);
		}
		
		// With no records the series would be empty, so a single point (0,0) is added before the
		// graph is built.
		if(len == 0)
			maintSeries.appendData(new GraphViewData(0, maintCost), false);
		
		final LineGraphView maintGraphView = new LineGraphView(getActivity(), "");
		maintGraphView.addSeries(maintSeries);
		maintGraphView.setGraphViewStyle(viewStyle);
		llMaintGraph.removeAllViews();
		llMaintGraph.addView(maintGraphView);
		
		if(flen == 0)
			gasSeries.appendData(new GraphViewData(0, gasCost), false);
		
		final LineGraphView gasGraphView = new LineGraphView(getActivity(), "");
		gasGraphView.addSeries(gasSeries);
		gasGraphView.setGraphViewStyle(viewStyle);
		llGasGraph.removeAllViews();
		llGasGraph.addView(gasGraphView);
		
		// "#.##" keeps at most two decimals and drops trailing zeros: 12.5 prints as "12.5" and
		// 3.456 as "3.46".
		DecimalFormat sigTwo = new DecimalFormat("#.##");
		
		// The vehicle type is used directly as an index into Variables.vTypeRes, so it must lie
		// within that array.
		ivType.setImageResource(Variables.vTypeRes[vd.getType()]);
		tvModelData.setText(vd.getModel().toUpperCase());
		tvMakeData.setText(vd.getMake().toUpperCase());
		tvYearData.setText(Integer.toString(vd.getYear()));
		
		tvDistData.setText("Distance:\n"+Double.toString(vd.getLastMileage())+" "+distUnits);
		tvCostData.setText("Maint Cost:\n$"+sigTwo.format(maintCost));
		tvGasCostData.setText("Gas Cost:\n$"+sigTwo.format(gasCost));
		// Cost per unit is the total divided by the last recorded mileage; 150 spent over 3000
		// units prints "0.05 Cost/" followed by the unit. With no mileage yet it prints "N/A".
		boolean hasDist = vd.getLastMileage() > 0;
		tvMaintCostPerUnit.setText((hasDist ? sigTwo.format(maintCost/vd.getLastMileage()) : "N/A")+" Cost/"+distUnits);
		tvGasCostPerUnit.setText((hasDist ? sigTwo.format(gasCost/vd.getLastMileage()) : "N/A")+" Cost/"+distUnits);
		tvTotalCostPerUnit.setText((hasDist ? sigTwo.format((maintCost+gasCost)/vd.getLastMileage()) : "N/A")+" Cost/"+distUnits);
		
		tvInsuranceData.setText(vd.getInsurance());
		tvPlateNumberData.setText(vd.getPlateNumber());
		tvNotesData.setText(vd.getNotes());
		tvVINData.setText(vd.getVIN());
	}

	@Override
	public void reset() {
	}
}
