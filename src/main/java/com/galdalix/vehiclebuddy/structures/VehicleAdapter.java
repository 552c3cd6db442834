/*
 * Builds the rows of the vehicle list, where each row shows make, model and year, a type icon, the
 * last maintenance and the last mileage with its distance unit. getCustomView reuses a recycled
 * row's holder or inflates a new row, fills the fields only for non-null entries, then highlights
 * the row at the base class's m_itemIndex with the theme color and the selector icon.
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
import com.galdalix.vehiclebuddy.utilities.VehicleData;

public class VehicleAdapter extends BaseSelectorAdapter {
	private static class ViewHolder {
		TextView txtVehicle;
		TextView txtMileage;
		TextView txtMaint;
		ImageView ivIcon;
		ImageView ivSelector;
	}
	
	public VehicleAdapter(Context context, int resID, Object[] objects){
		super(context, resID, objects);
	}

	@Override
	public View getCustomView(int position, View convertView, ViewGroup parent) {
		// reuse the view holder of a recycled row, or create one for a new row
		ViewHolder holder;
		if(convertView == null){
			convertView = m_inflater.inflate(R.layout.listview_vehicles, parent, false);
			holder = new ViewHolder();
			holder.ivIcon = (ImageView)convertView.findViewById(R.id.ivIcon);
			holder.txtVehicle = (TextView)convertView.findViewById(R.id.txtVehicle);
			holder.txtMileage = (TextView)convertView.findViewById(R.id.txtMileage);
			holder.txtMaint = (TextView)convertView.findViewById(R.id.txtMaint);
			holder.ivSelector = (ImageView)convertView.findViewById(R.id.ivSelector);
			convertView.setTag(holder);
		}
		else{
			holder = (ViewHolder)convertView.getTag();
		}
		
		// set the values for all the objects of the view
		if(m_data[position] != null){
			setDescription(holder.txtVehicle, position);
			setIcon(holder.ivIcon, position);
			setMaint(holder.txtMaint, position);
			setMileage(holder.txtMileage, position);
		}
		
		// Selection is applied even to null entries, and both branches reset all three properties
		// because rows are recycled.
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
		tv.setText(((VehicleData)m_data[i]).getMake() + " " +
				((VehicleData)m_data[i]).getModel() + " " +
				((VehicleData)m_data[i]).getYear());
		tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
	}

	private void setIcon(ImageView iv, int i){
		// The vehicle's type indexes Variables.vTypeRes, so it must be a valid position in that
		// array.
		iv.setImageResource(Variables.vTypeRes[((VehicleData)m_data[i]).getType()]);
	}

	private void setMaint(TextView tv, int i){
		tv.setText("Last Maintenance: " +
				((VehicleData)m_data[i]).getLastMaint());
	}

	private void setMileage(TextView tv, int i){
		String unit = Conversions.getDistanceUnit(m_context);
		// Unlike the maintenance rows, the unit is resolved against each row's own vehicle rather
		// than against the current one.
		unit = Conversions.getDistanceUnit(unit, (VehicleData)m_data[i]);
		tv.setText(((VehicleData)m_data[i]).getLastMileage() + " " + unit);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
	}
}
