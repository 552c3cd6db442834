/*
 * Shows one vehicle record from the shared static VehicleManager.MAINT_RECORD as text fields and
 * line graphs. The graphs cover cost, distance and time between records and, when the record's
 * type is 7, distance per unit of fuel against an overall average. update walks either the
 * vehicle's fill-up list (type 7) or the maintenance entries that share the record's type. It
 * gathers costs, day stamps, mileages and the selected record's position, then fills the text and
 * rebuilds each graph with an orange marker on that record. onCreateView binds the views first and
 * calls update only once a record is set, and every update re-reads VehicleManager.MAINT_RECORD
 * and VEHICLE_RECORD.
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

import com.jjoe64.graphview.GraphView;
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
import com.galdalix.vehiclebuddy.utilities.MaintenanceData;

import java.text.DecimalFormat;
import java.util.Vector;

/**
 * Implements BaseDynamicFragment so the host can call update to redraw this fragment after the
 * selected record changes.
 */
public class MaintDetailsFragment extends Fragment implements BaseDynamicFragment
{

    /**
     * Inflated root layout, returned from onCreateView; every view lookup goes through it.
     */
    private View m_view = null;
    private TextView tvDateData, tvDistData, tvDescData, tvCostData, tvAmountData, tvFullData;
    private TextView tvMPGData, tvAvgMPGData, tvCPGData, tvCPDData, tvTotalCostData, tvLocData, tvNotesData;
    private TextView tvTimePastData, tvDistPastData;
    private LinearLayout llCostGraph, llGasGraph, llMileGraph, llTimeGraph, llGas;

    private ImageView ivType;

    /**
     * Cached reference to the selected record, re-read at the start of each update so the screen
     * follows the current VehicleManager selection.
     */
    private MaintenanceData m_maintData = null;
    /**
     * Unit labels appended to distance and fuel text; they start empty, get a value in
     * onCreateView and are refreshed from the vehicle record in update.
     */
    private String m_distUnits = "";
    private String m_amtUnits = "";

    @SuppressLint("InlinedApi")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState)
    {

        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        m_view = inflater.inflate(R.layout.info_maint, container, false);
        m_distUnits = Conversions.getDistanceUnit(getActivity());
        m_amtUnits = Conversions.getGasolineUnit(getActivity());

        llGas = (LinearLayout) m_view.findViewById(R.id.llGas);

        ivType = (ImageView) m_view.findViewById(R.id.ivType);

        tvDateData = (TextView) m_view.findViewById(R.id.tvDateData);

        tvDistData = (TextView) m_view.findViewById(R.id.tvDistData);
        tvDescData = (TextView) m_view.findViewById(R.id.tvDescData);
        tvCostData = (TextView) m_view.findViewById(R.id.tvCostData);
        tvTotalCostData = (TextView) m_view.findViewById(R.id.tvTotalCostData);
        tvAmountData = (TextView) m_view.findViewById(R.id.tvAmountData);
        tvFullData = (TextView) m_view.findViewById(R.id.tvFullData);

        tvCPGData = (TextView) m_view.findViewById(R.id.tvCPGData);
        tvCPDData = (TextView) m_view.findViewById(R.id.tvCPDData);

        tvMPGData = (TextView) m_view.findViewById(R.id.tvMPGData);
        tvAvgMPGData = (TextView) m_view.findViewById(R.id.tvAvgMPGData);

        tvLocData = (TextView) m_view.findViewById(R.id.tvLocData);
        tvNotesData = (TextView) m_view.findViewById(R.id.tvNotesData);

        tvTimePastData = (TextView) m_view.findViewById(R.id.tvTimePastData);
        tvDistPastData = (TextView) m_view.findViewById(R.id.tvDistPastData);

        llCostGraph = (LinearLayout) m_view.findViewById(R.id.llCostGraph);
        llGasGraph = (LinearLayout) m_view.findViewById(R.id.llGasGraph);
        llMileGraph = (LinearLayout) m_view.findViewById(R.id.llMileGraph);
        llTimeGraph = (LinearLayout) m_view.findViewById(R.id.llTimeGraph);

        // setLayerType exists only from API 11, so this check keeps older devices from calling it
        // while the graph containers get software layers on newer ones.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1)
        {
            llCostGraph.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            llGasGraph.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            llTimeGraph.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            llMileGraph.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        // update reads fields of the record without checking for null, so it is only called here
        // once a record is set.
        m_maintData = VehicleManager.MAINT_RECORD;
        if(m_maintData != null)
        {
            update();
        }

        return m_view;
    }

    /**
     * Returns false for every event, so this fragment never consumes a touch and handling stays
     * with the caller.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent e, int height)
    {
        return false;
    }

    /**
     * Skips everything while the fragment has no activity, because the unit lookups, theme check
     * and graph views all need a Context.
     */
    @Override
    public void update()
    {
        if(getActivity() != null)
        {

            m_maintData = VehicleManager.MAINT_RECORD;
            // lastMiles and prevMiles use -1 as 'not set'; prevMiles keeps -1 unless the selected
            // record is a full fill-up with an older fill-up, which leads to the N/A branch below.
            double totalMiles = 0;
            double lastMiles = -1;
            float totalGallons = 0;
            float totalCost = 0;

            double prevMiles = -1;

            m_distUnits = Conversions.getDistanceUnit(m_distUnits, VehicleManager.VEHICLE_RECORD);
            m_amtUnits = Conversions.getGasolineUnit(m_amtUnits, VehicleManager.VEHICLE_RECORD);

            // total counts efficiency points, totalRecords counts graphed records, and maintIndex
            // and gasIndex hold the selected record's x position in the cost and efficiency
            // series.
            int total = 0;
            int totalRecords = 0;
            int maintIndex = -1;
            int gasIndex = -1;
            int numMaint = VehicleManager.VEHICLE_RECORD.getMaintenanceCount();

            // miles, time and maintenanceData get one entry per included record in the same order,
            // so index k in each describes the same record.
            Vector<Double> miles = new Vector<Double>();
            Vector<Double> time = new Vector<Double>();
            Vector<GraphView.GraphViewData> maintenanceData = new Vector<GraphView.GraphViewData>();
            Vector<GraphView.GraphViewData> gasData = new Vector<GraphView.GraphViewData>();
            // For type 7 the loop bound switches from the maintenance count to the fill-up count.
            if (m_maintData.getType() == 7)
            {
                numMaint = VehicleManager.VEHICLE_RECORD.getFillupCount();
            }
            // Walks from the highest index down to 0; x positions are numMaint-1-i, so with
            // numMaint 3, i=2 gives x=0, i=1 gives x=1 and i=0 gives x=2.
            for (int i = numMaint - 1; i >= 0; i--)
            {
                if (m_maintData.getType() == 7)
                {
                    MaintenanceData fuelData = VehicleManager.VEHICLE_RECORD.getFillup(i);

                    maintenanceData.add(new GraphView.GraphViewData(numMaint-1-i, fuelData.getCost()));
                    // Converts millisecond timestamps to days (86,400,000 ms each), e.g.
                    // 172,800,000 becomes 2.0, so the time graph shows gaps in days.
                    time.add((double) fuelData.getDate() / (double) (24 * 60 * 60 * 1000));
                    miles.add(fuelData.getMileage());

                    if (fuelData.getID() == m_maintData.getID())
                    {
                        maintIndex = numMaint-1-i;
                    }

                    // Only a full fill-up with an older neighbour at i+1 yields an efficiency
                    // point: the distance since that neighbour over this fill-up's gallons, e.g.
                    // (12,300 - 12,000) / 10 = 30.
                    if (fuelData.isFull() && i < numMaint - 1)
                    {
                        if (fuelData.getID() == m_maintData.getID())
                        {
                            // gasIndex takes total before the increment below, so it equals the x
                            // of the point added next.
                            gasIndex = total;
                            prevMiles = VehicleManager.VEHICLE_RECORD.getFillup(i+1).getMileage();
                        }
                        total++;
                        gasData.add(new GraphView.GraphViewData(total-1,
                                ( fuelData.getMileage() - VehicleManager.VEHICLE_RECORD.getFillup(i+1).getMileage()) / fuelData.getGallons()));
                    }

                    // The first reading visited only sets the baseline. totalMiles sums the later
                    // differences, so it equals the newest mileage minus the oldest, and
                    // totalGallons the fuel that drove them, without the oldest fill-up's.
                    if (lastMiles == -1)
                    {
                        lastMiles = fuelData.getMileage();
                    } else
                    {
                        totalMiles += (fuelData.getMileage() - lastMiles);
                        lastMiles = fuelData.getMileage();
                        totalGallons += fuelData.getGallons();
                    }
                    totalCost += fuelData.getCost();
                    totalRecords++;
                } else if (VehicleManager.VEHICLE_RECORD.getMaintenance(i).getType() == m_maintData
                        .getType())
                {
                    // Only entries sharing the selected record's type reach here; maintIndex takes
                    // the count before this record's increment, matching the x of the point added
                    // at 194.
                    if(VehicleManager.VEHICLE_RECORD.getMaintenance(i).getID() == m_maintData.getID())
                    {
                        maintIndex = totalRecords;
                    }

                    totalCost += VehicleManager.VEHICLE_RECORD.getMaintenance(i).getCost();
                    totalRecords++;

                    // x is the position among matching entries, not the list index i, so the cost
                    // graph has no gaps for skipped types.
                    maintenanceData.add(new GraphView.GraphViewData(totalRecords-1, VehicleManager.VEHICLE_RECORD.getMaintenance(i).getCost()));
                    time.add((double) VehicleManager.VEHICLE_RECORD.getMaintenance(i).getDate() / (double) ( 24 * 60 * 60 * 1000));
                    miles.add(VehicleManager.VEHICLE_RECORD.getMaintenance(i).getMileage());
                }
            }

            // Keeps at most two decimals and drops trailing zeros: 0.1166 shows as "0.12" and 4.0
            // as "4".
            DecimalFormat twoDForm = new DecimalFormat("#.##");

            // The record type is used directly as an index into Variables.typeIconRes.
            ivType.setImageResource(Variables.typeIconRes[m_maintData.getType()]);
            tvDateData.setText(Conversions.convertTimestampToString(m_maintData.getDate(), false));
            tvDistData.setText(Double.toString(m_maintData.getMileage()) + " " + m_distUnits);
            tvDescData.setText(m_maintData.getDescription().toUpperCase());
            tvCostData.setText("$" + twoDForm.format(m_maintData.getCost()));
            tvTotalCostData.setText(twoDForm.format(totalCost));
            tvAmountData.setText(Float.toString(m_maintData.getGallons()) + " " + m_amtUnits);
            tvFullData.setText(m_maintData.isFullString());

            // Distance covered since this record: the vehicle's last mileage minus this record's,
            // e.g. 15,000 - 12,300 gives "2700.0".
            tvDistPastData.setText(Double.toString(VehicleManager.VEHICLE_RECORD.getLastMileage() - m_maintData.getMileage()) + " " + m_distUnits);
            // Milliseconds elapsed since the record's date, passed to Conversions for display.
            tvTimePastData.setText(Conversions.convertLongToString(System.currentTimeMillis() - m_maintData.getDate()));

            double mpgAverage = 0;
            if (m_maintData.getType() == 7)
            {
                // Price per unit of fuel for this fill-up, e.g. 35 / 10 = 3.5.
                double averageCost = m_maintData.getCost() / m_maintData.getGallons();
                // This averages the miles across every fill-up against the fuel bought after the
                // first fill-up, whose fuel has no preceding distance.
                mpgAverage = totalMiles / totalGallons;
                tvCPGData.setText(twoDForm.format(averageCost));
                tvAvgMPGData.setText(twoDForm.format(mpgAverage));
            }
            // Both per-distance figures need the previous fill-up's mileage, so every record
            // without it shows N/A for both.
            if (prevMiles > -1)
            {
                // Cost over distance since the previous fill-up, e.g. 35 / 300 is about 0.1166,
                // shown as "0.12".
                double costPerDist = m_maintData.getCost() / (m_maintData.getMileage() - prevMiles);
                tvCPDData.setText(twoDForm.format(costPerDist));

                if (m_maintData.getType() == 7)
                {
                    // Distance since the previous fill-up over this fill-up's gallons, e.g. 300 /
                    // 10 = 30.
                    double mpg = ((m_maintData.getMileage() - prevMiles) / m_maintData.getGallons());
                    tvMPGData.setText(twoDForm.format(mpg));
                }
            } else
            {
                tvCPDData.setText("N/A");
                tvMPGData.setText("N/A");
            }

            tvLocData.setText(m_maintData.getLocation().toUpperCase());
            tvNotesData.setText(m_maintData.getNotes());

            GraphViewStyle gvStyle = new GraphViewStyle();
            gvStyle.setHorizontalLabelsColor(BaseActivity.isThemeLight(getActivity()) ? Color.BLACK : Color.WHITE);
            gvStyle.setVerticalLabelsColor(BaseActivity.isThemeLight(getActivity()) ? Color.BLACK : Color.WHITE);

            GraphViewSeries milesSeries = new GraphViewSeries(new GraphViewData[0]);
            GraphViewSeries timeSeries = new GraphViewSeries(new GraphViewData[0]);

            // Builds interval series: the point at x=i is the change from record i-1 to record i,
            // so both series start at x=1; mileages 100, 250, 400 give (1,150) and (2,150).
            for (int i = 0; i < miles.size(); i++)
            {
                if (i > 0)
                {
                    double x = i;
                    double time1 = time.elementAt(i);
                    double time2 = time.elementAt(i - 1);

                    double mile1 = miles.elementAt(i);
                    double mile2 = miles.elementAt(i - 1);

                    timeSeries.appendData(new GraphViewData(x, time1 - time2), false);
                    milesSeries.appendData(new GraphViewData(x, mile1 - mile2), false);
                }
            }

            // Axis labels are cast to int, truncating values such as 12.8 to "12".
            LineGraphView milesGraphView = new LineGraphView(getActivity(), "")
            {
                @Override
                protected String formatLabel(double value, boolean isValueX)
                {
                    return "" + (int) value;
                }
            };

            milesGraphView.addSeries(milesSeries);
            // Needs the selected record to be found and at least two records, so at least one
            // interval exists to mark.
            if(maintIndex > -1 && totalRecords > 1)
            {
                llMileGraph.setVisibility(View.VISIBLE);
                // update can run repeatedly on the same view, and clearing first keeps graphs from
                // stacking inside the container.
                llMileGraph.removeAllViews();

                // Clamps to [1, size-1] because record 0 has no interval; a selected oldest record
                // (maintIndex 0) is marked on the interval after it, at x=1.
                int index = Math.max(1, Math.min(miles.size()-1, maintIndex));
                double mile1 = miles.elementAt(index);
                double mile2 = miles.elementAt(index - 1);

                GraphViewData first = new GraphViewData(index, mile1 - mile2);
                // Two points 0.01 apart at the same height, drawn orange at width 7, form a short
                // thick stroke that marks the selected value.
                GraphViewData second = new GraphViewData(index + 0.01, mile1 - mile2);
                GraphViewSeries maintSeries = new GraphViewSeries("",
                        new GraphViewSeries.GraphViewSeriesStyle(Color.rgb(255, 150, 0), 7),
                        new GraphViewData[]{first, second});

                milesGraphView.addSeries(maintSeries);
                milesGraphView.setGraphViewStyle(gvStyle);
                llMileGraph.addView(milesGraphView);
            } else
            {
                llMileGraph.setVisibility(View.GONE);
            }

            LineGraphView timeGraphView = new LineGraphView(getActivity(), "")
            {
                @Override
                protected String formatLabel(double value, boolean isValueX)
                {
                    return "" + (int) value;
                }
            };

            timeGraphView.addSeries(timeSeries);
            if(maintIndex > -1 && totalRecords > 1)
            {
                llTimeGraph.setVisibility(View.VISIBLE);
                llTimeGraph.removeAllViews();

                // Same clamping as the distance graph, so both graphs mark the same interval.
                int index = Math.max(1, Math.min(miles.size()-1, maintIndex));
                double time1 = time.elementAt(index);
                double time2 = time.elementAt(index - 1);

                GraphViewData first = new GraphViewData(index, time1 - time2);
                GraphViewData second = new GraphViewData(index + 0.01, time1 - time2);
                GraphViewSeries maintSeries = new GraphViewSeries("",
                        new GraphViewSeries.GraphViewSeriesStyle(Color.rgb(255, 150, 0), 7),
                        new GraphViewData[]{first, second});

                timeGraphView.addSeries(maintSeries);
                timeGraphView.setGraphViewStyle(gvStyle);
                llTimeGraph.addView(timeGraphView);
            } else
            {
                llTimeGraph.setVisibility(View.GONE);
            }

            // The cost points already carry their x positions from the collecting loop, so they
            // are appended unchanged.
            GraphViewSeries maintenances = new GraphViewSeries(new GraphViewData[0]);

            for (int i = 0; i < maintenanceData.size(); i++)
            {
                maintenances.appendData(maintenanceData.elementAt(i), false);
            }

            LineGraphView maintenanceGraphView = new LineGraphView(getActivity(), "")
            {
                @Override
                protected String formatLabel(double value, boolean isValueX)
                {
                    return "" + (int) value;
                }
            };

            maintenanceGraphView.addSeries(maintenances);
            // Every record has its own cost point, so this graph needs only that the selected
            // record was found, even if it is the only one.
            if(maintIndex > -1)
            {
                llCostGraph.setVisibility(View.VISIBLE);
                llCostGraph.removeAllViews();

                // Clamps the marker index to [0, numMaint-1] before reading the selected cost
                // point.
                int index = Math.max(0, Math.min(numMaint-1, maintIndex));

                GraphViewSeries maintSeries = new GraphViewSeries("",
                        new GraphViewSeries.GraphViewSeriesStyle(Color.rgb(255, 150, 0), 7),
                        new GraphViewData[]{maintenanceData.elementAt(index),
                                new GraphViewData(maintenanceData.elementAt(index).valueX + 0.01, maintenanceData.elementAt(index).valueY)});

                maintenanceGraphView.addSeries(maintSeries);
                maintenanceGraphView.setGraphViewStyle(gvStyle);
                llCostGraph.addView(maintenanceGraphView);
            } else
            {
                llCostGraph.setVisibility(View.GONE);
            }


            // The fuel section with the efficiency graph appears only for type 7 records.
            if(m_maintData.getType() == 7)
            {
                llGas.setVisibility(View.VISIBLE);
                // Cleared before the gasIndex check, so an earlier graph is removed even when the
                // section ends up hidden.
                llGasGraph.removeAllViews();

                // Translucent blue line, width 3, for the average efficiency.
                GraphViewSeries average = new GraphViewSeries("",
                        new GraphViewSeries.GraphViewSeriesStyle(Color.argb(100, 51, 181, 229), 3),
                        new GraphViewData[] {});
                GraphViewSeries avgGasSeries = new GraphViewSeries(new GraphViewData[0]);
                for (int i = 0; i < gasData.size(); i++)
                {
                    avgGasSeries.appendData(gasData.elementAt(i), false);
                }

                // A horizontal average line from x=0 to the last efficiency point's x, at the
                // level of mpgAverage.
                average.appendData(new GraphViewData(0, mpgAverage), false);
                average.appendData(new GraphViewData(gasData.size() - 1, mpgAverage), false);

                LineGraphView gasGraphView = new LineGraphView(getActivity(), "")
                {
                    @Override
                    protected String formatLabel(double value, boolean isValueX)
                    {
                        return "" + (int) value;
                    }
                };

                gasGraphView.addSeries(avgGasSeries);
                gasGraphView.addSeries(average);
                // A selected fill-up that is not full, or has no older fill-up, has no efficiency
                // point, so the whole fuel section is hidden.
                if(gasIndex > -1)
                {

                    // Clamps the marker index to the range of efficiency points, [0, total-1].
                    int index = Math.max(0, Math.min(total-1, gasIndex));
                    GraphViewSeries maintSeries = new GraphViewSeries("",
                            new GraphViewSeries.GraphViewSeriesStyle(Color.rgb(255, 150, 0), 7),
                            new GraphViewData[]{gasData.elementAt(index),
                                    new GraphViewData(gasData.elementAt(index).valueX + 0.01, gasData.elementAt(index).valueY)});

                    gasGraphView.addSeries(maintSeries);
                    gasGraphView.setGraphViewStyle(gvStyle);
                    llGasGraph.addView(gasGraphView);
                }
                else
                {
                    llGas.setVisibility(View.GONE);
                }
            }
            else
            {
                llGas.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Keeps nothing to clear, because update re-reads the records from VehicleManager on each
     * call.
     */
    @Override
    public void reset()
    {

    }
}
