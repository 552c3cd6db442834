/*
 * Builds the rows of an alert list, where each row shows the alert's description, the date it
 * comes due, the distance left until it is due and a checkbox that turns it on or off.
 * getCustomView reuses a recycled row's holder or inflates m_resID, fills the row through the four
 * setters, then highlights the row at the base class's m_itemIndex. Clicking the checkbox saves
 * the alert and sends an update sync for the current vehicle.
 */
package com.galdalix.vehiclebuddy.structures;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.galdalix.base.BaseSelectorAdapter;
import com.galdalix.utilities.Conversions;
import com.galdalix.vehiclebuddy.R;
import com.galdalix.vehiclebuddy.Utilities;
import com.galdalix.vehiclebuddy.Variables;
import com.galdalix.vehiclebuddy.managers.SyncManager;
import com.galdalix.vehiclebuddy.managers.VehicleManager;
import com.galdalix.vehiclebuddy.utilities.AlertData;

public class AlertAdapter extends BaseSelectorAdapter {
	private static class ViewHolder {
		TextView txtDesc;
		TextView txtMileage;
		TextView txtDate;
		CheckBox cbEnable;
		ImageView ivSelector;
	}
	
	public AlertAdapter(Context context, int resID, Object[] objects) {
		super(context, resID, objects);
	}
	
	@Override
	public View getCustomView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if(convertView == null){
			convertView = m_inflater.inflate(m_resID, parent, false);
			holder = new ViewHolder();
			holder.txtDesc = (TextView)convertView.findViewById(R.id.txtDesc);
			holder.txtMileage = (TextView)convertView.findViewById(R.id.txtMileage);
			holder.txtDate = (TextView)convertView.findViewById(R.id.txtDate);
			holder.cbEnable = (CheckBox)convertView.findViewById(R.id.cbEnable);
			holder.ivSelector = (ImageView)convertView.findViewById(R.id.ivSelector);
			convertView.setTag(holder);
		}
		else{
			holder = (ViewHolder)convertView.getTag();
		}
		
		setDescription(holder.txtDesc, position);
		setDate(holder.txtDate, position);
		setMileage(holder.txtMileage, position);
		setEnabled(holder.cbEnable, position);

		// Both branches set the selection state, background and selector icon, because a recycled
		// row may still carry the look of the position it showed before.
		if(m_itemIndex == position){
			convertView.setSelected(true);
			convertView.setBackgroundColor(m_bgThemeColor);
			holder.ivSelector.setVisibility(View.VISIBLE);
		}
		else{
			convertView.setSelected(false);
			convertView.setBackgroundColor(m_transColor);
			holder.ivSelector.setVisibility(View.GONE);
		}
		return convertView;
	}

	private void setDescription(TextView tv, int i){
		tv.setText(((AlertData)m_data[i]).getDescription());
		tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
	}

	private void setDate(TextView tv, int i){
		if(((AlertData)m_data[i]).getEndDate() > 0){
			tv.setVisibility(View.VISIBLE);
			
			// The date shown is the end date plus the extra time. Rebuilding the timestamp from
			// year, month and day alone keeps only the calendar date.
			int[] dateArray = Conversions.convertTimestampToDate(((AlertData)m_data[i]).getEndDate() + ((AlertData)m_data[i]).getExtraTime());
			int mYear = dateArray[0], mMonth = dateArray[1],
			mDay = dateArray[2];
			tv.setText(Conversions.convertTimestampToString(Conversions.convertDateToTimestamp(mYear, mMonth, mDay), true));
		}
		else{
			// INVISIBLE rather than GONE keeps the row's layout unchanged when the end date is
			// zero or less.
			tv.setVisibility(View.INVISIBLE);
		}
	}

	private void setMileage(TextView tv, int i){
		if(((AlertData)m_data[i]).getEndMileage() > 0){
			tv.setVisibility(View.VISIBLE);
			
			double curMiles = VehicleManager.VEHICLE_RECORD.getLastMileage();
			double endMiles = ((AlertData)m_data[i]).getEndMileage();
			// Shows the distance left, not the target. An end of 50000 plus 1000 extra, minus a
			// current 48500, gives "2500.0" followed by the unit, and the value goes below zero
			// once the vehicle passes the target.
			tv.setText(Double.toString((endMiles +
					((AlertData)m_data[i]).getExtraMiles()) - curMiles).trim() +
					" " + Conversions.getDistanceUnit(m_context));
		}
		else{
			tv.setVisibility(View.INVISIBLE);
		}
	}

	private void setEnabled(CheckBox cb, int i){
		cb.setChecked(((AlertData)m_data[i]).isEnabled());
		cb.setOnClickListener(new View.OnClickListener() {
			AlertData alert = (AlertData)m_data[i];
			// The checked state is read once when the listener is bound and is flipped on each
			// click. The alert is then saved to the database before SyncManager gets the update.
			boolean ischecked = cb.isChecked();
			@Override
			public void onClick(View v) {
				ischecked = !ischecked;
				alert.setEnabled(ischecked);
				Utilities.openDB(m_context);
				Variables.VEHICLE_DB.updateAlert(alert);
				
				SyncManager.syncCommand(m_context, SyncManager.CMD_UPDATE, SyncManager.SYNC_ALERT, VehicleManager.VEHICLE_RECORD, null, alert);
			}
		});
	}
}
