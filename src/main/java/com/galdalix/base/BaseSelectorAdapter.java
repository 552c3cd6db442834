/*
 * ArrayAdapter base for selectable rows. getView and getDropDownView both delegate to
 * getCustomView, which subclasses override to build a row. The highlighted index and the
 * theme-dependent background and text colours are chosen once, in the constructor, from the theme
 * preference.
 */
package com.galdalix.base;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

public class BaseSelectorAdapter extends ArrayAdapter<Object>
{	
	protected Context m_context = null;
	protected LayoutInflater m_inflater = null;

	protected Object[] m_data = null;

	protected int m_itemIndex = -1;
	protected int m_resID = 0;

	protected int m_transColor = 0;	
	protected int m_bgLightColor = Color.rgb(155, 211, 243);
	protected int m_bgDarkColor = Color.rgb(20,55,70);
	protected int m_txtLightColor = Color.rgb(0, 0, 0);
	protected int m_txtDarkColor = Color.rgb(187, 187, 187);	
	/**
	 * These start with dark values until the constructor reads the theme.
	 */
	protected int m_bgThemeColor = m_bgDarkColor;
	protected int m_txtThemeColor = m_txtDarkColor;

	protected boolean m_isLightTheme = true;
	
	public BaseSelectorAdapter(Context context, int resourceId, Object[] objects)
	{
		super(context, resourceId, objects);
		
		m_context = context;
		// The context passed in must be an Activity, since the cast supplies the layout inflater.
		m_inflater = ((Activity)m_context).getLayoutInflater();
		
		m_transColor = context.getResources().getColor(android.R.color.transparent);
		m_resID = resourceId;
		m_data = objects;
				
		// The theme is read only here, so a theme change takes effect only with a new adapter.
		m_isLightTheme = BaseActivity.isThemeLight(m_context);		
		m_bgThemeColor = m_isLightTheme ? m_bgLightColor : m_bgDarkColor;
		m_txtThemeColor = m_isLightTheme ? m_txtLightColor : m_txtDarkColor;
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent)
	{
		return getCustomView(position, convertView, parent);
	}

	 // This funtion called for each row ( Called data.size() times )
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{	
		return getCustomView(position, convertView, parent);
	}

	public View getCustomView(int position, View convertView, ViewGroup parent)
	{
		// Returns null here, so subclasses must override it to produce any row.
		return null;
	}

	public void setSelectItem(int value)
	{
		// Only stores the index; the caller must call notifyDataSetChanged to redraw, as
		// BaseListFragment does.
		m_itemIndex = value;
	}
	
	public int getSelectItem()
	{
		return m_itemIndex;
	}
}
