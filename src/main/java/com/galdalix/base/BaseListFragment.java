/*
 * Base fragment for selectable lists. It holds the row data, the adapter and two selection
 * indices, where -1 means nothing is selected. Click and long-click listeners pass the row
 * position to itemSelected and itemLongSelected, which update the indices and push the highlight
 * to the adapter. The handler restores the refresh action item when a REFRESH_ID message arrives.
 */
package com.galdalix.base;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.ActionMode;
import com.actionbarsherlock.view.MenuItem;

public class BaseListFragment extends SherlockFragment
{
	public static final int REFRESH_ID = 0x02;
	public static final int SORT_NONE = 0;
	public static final int SORT_TYPE = 1;
	public static final int SORT_MILEAGE = 2;
	public static final int SORT_DATE = 3;
	public static final int SORT_COST = 4;
	public static String SORTBY_TYPE = "type";
	public static String SORTBY_MILEAGE = "mileage";
	public static String SORTBY_DATE = "date";
	public static String SORTBY_COST = "cost";
	/**
	 * Default ordering is built as "mileage DESC", so newest mileage comes first.
	 */
	public static String SORTBY_NONE = SORTBY_MILEAGE + " DESC";

	protected SharedPreferences m_prefs;
	protected MenuItem m_refreshItem = null;
	protected boolean m_isSyncing = false;

	public Object[] m_data = null;
	protected TextView m_tvCount = null;
	protected TextView m_tvMsg = null;
	protected ListView m_listView = null;
	protected BaseSelectorAdapter m_adapter = null;
	protected View m_view = null;	

	protected int m_selection = -1;
	protected int m_longSelection = -1;
	protected ActionMode m_mode = null;
	protected boolean m_showOptions = true;
	protected boolean m_isActive = true;
	protected boolean m_isViewCreated = false;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		m_prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
	}
	
	public Object getObject(int i)
	{
		// i must lie within m_data, and m_data must already be assigned.
		return m_data[i];
	}
	
	public void update()
	{
		// Overriden in Derived
	}
	
	public void reset()
	{	
		// Resets both indices to -1 and clears the adapter highlight. Any exception is ignored so
		// reset can run at any point in the fragment's life.
		try
		{
			m_selection = -1;
			m_longSelection = -1;
			
			if(m_adapter!=null)
			{
				m_adapter.setSelectItem(m_selection);
				m_adapter.notifyDataSetChanged();
			}
		}
		catch(Exception e){}
	}

	protected AdapterView.OnItemClickListener listViewListener = new AdapterView.OnItemClickListener()
	{
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id)
		{
			itemSelected(position);
		}
	};


	protected void itemSelected(int position)
	{		
		// An open contextual action mode is closed before a plain selection replaces it.
		if(m_mode != null)
		{
			m_mode.finish();
		}
		
		m_selection = position;

		// The host must be a BaseActivity. The row highlight is applied only on tablets, where the
		// list stays visible next to the detail view.
		if(((BaseActivity)getActivity()).isTablet())
		{
			m_adapter.setSelectItem(m_selection);
			m_adapter.notifyDataSetChanged();
		}
	}

	

	protected AdapterView.OnItemLongClickListener longListViewListener = new AdapterView.OnItemLongClickListener()
	{
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				int position, long id)
		{
			itemLongSelected(position);
			// Returning true consumes the long press, so onItemClick does not also fire for it.
			return true;
		}
	};

	protected void itemLongSelected(int position)
	{
		m_longSelection = position;		
		// Unlike a plain click, a long press highlights on every device, which requires m_adapter
		// to be set.
		m_adapter.setSelectItem(m_longSelection);
		m_adapter.notifyDataSetChanged();
	}
	
	/**
	 * Created on the fragment's own thread, so the message it receives can touch views safely.
	 */
	protected Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message response)
		{
			if(response.what == REFRESH_ID)
			{
				// Removing the action view takes away the progress indicator and shows the normal
				// refresh icon again.
				if(m_refreshItem != null)
					m_refreshItem.setActionView(null);
				
				m_isSyncing = false;
			}
		}
	};
}
