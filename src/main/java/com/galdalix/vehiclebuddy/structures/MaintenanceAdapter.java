/*
 * Builds the rows of a maintenance list, where each row shows a record's description, a type icon,
 * its date and the mileage at which it was done. getCustomView reuses a recycled row's holder or
 * inflates a new row, fills it through the four setters, then marks the row at the base class's
 * m_itemIndex with the theme color and the selector icon.
 */
package com.galdalix.vehiclebuddy.structures;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.galdalix.base.BaseSelectorAdapter;
import com.galdalix.utilities.Conversions;
import com.galdalix.vehiclebuddy.R;
import com.galdalix.vehiclebuddy.Variables;
import com.galdalix.vehiclebuddy.managers.VehicleManager;
import com.galdalix.vehiclebuddy.utilities.MaintenanceData;

public class MaintenanceAdapter extends BaseSelectorAdapter {
	private static class ViewHolder {
		TextView txtDesc;
		TextView txtDate;
		TextView txtMileage;
		ImageView ivIcon;
		ImageView ivSelector;
	}
	
	public MaintenanceAdapter(Context context, int resID, Object[] maintData){
		super(context, resID, maintData);
	}

	@Override
	public View getCustomView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if(convertView == null){
			// Inflates the listview_maint layout rather than m_resID, so the resID given to the
			// constructor does not choose this row layout.
			convertView = m_inflater.inflate(R.layout.listview_maint, parent, false);
			holder = new ViewHolder();
			holder.txtDesc = (TextView)convertView.findViewById(R.id.txtDesc);
			holder.ivIcon = (ImageView)convertView.findViewById(R.id.ivIcon);
			holder.txtDate = (TextView)convertView.findViewById(R.id.txtDate);
			holder.txtMileage = (TextView)convertView.findViewById(R.id.txtMileage);
			holder.ivSelector = (ImageView)convertView.findViewById(R.id.ivSelector);
			convertView.setTag(holder);
		}
		else{
			holder = (ViewHolder)convertView.getTag();
		}
		
		setDescription(holder.txtDesc, position);
		setIcon(holder.ivIcon, position);
		setDate(holder.txtDate, position);
		setMileage(holder.txtMileage, position);
		
		// Both branches set the selection state, background and selector visibility, so a recycled
		// row never keeps the look of its earlier position.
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
		tv.setText(((MaintenanceData)m_data[i]).getDescription());
		tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
	}
	
	private void setIcon(ImageView iv, int i){
		// The record's type is an index into Variables.typeIconRes, so it must lie within that
		// array.
		iv.setImageResource(Variables.typeIconRes[((MaintenanceData)m_data[i]).getType()]);
	}
	
	private void setDate(TextView tv, int i){
		tv.setText(Conversions.convertTimestampToString(((MaintenanceData)m_data[i]).getDate(), true));
		tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
	}
	
	private void setMileage(TextView tv, int i){
		String unit = Conversions.getDistanceUnit(m_context);
		// The unit comes from the context and is then resolved against the current vehicle in
		// VehicleManager, not against the record, so every row uses that one vehicle's unit.
		unit = Conversions.getDistanceUnit(unit, VehicleManager.VEHICLE_RECORD);
		tv.setText(((MaintenanceData)m_data[i]).getMileage() + " " + unit);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
	}
}
