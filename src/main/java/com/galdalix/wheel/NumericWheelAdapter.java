package com.galdalix.wheel;

import android.content.Context;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Wheel adapter for the whole numbers min..max; item i shows min+i.
 */
public class NumericWheelAdapter implements WheelViewAdapter {
	private final Context m_context;
	private final int m_min;
	private final int m_max;
	private final DataSetObservable m_observers = new DataSetObservable();

	public NumericWheelAdapter(Context context, int min, int max) {
		m_context = context;
		m_min = min;
		m_max = max;
	}

	public int getItemsCount() {
		return m_max - m_min + 1;
	}

	public View getItem(int index, View convertView, ViewGroup parent) {
		TextView view = getTextView(convertView);
		view.setText(String.valueOf(m_min + index));
		return view;
	}

	public View getEmptyItem(View convertView, ViewGroup parent) {
		TextView view = getTextView(convertView);
		view.setText("");
		return view;
	}

	private TextView getTextView(View convertView) {
		if (convertView instanceof TextView)
			return (TextView) convertView;
		return new TextView(m_context);
	}

	public void registerDataSetObserver(DataSetObserver observer) {
		m_observers.registerObserver(observer);
	}

	public void unregisterDataSetObserver(DataSetObserver observer) {
		m_observers.unregisterObserver(observer);
	}
}
