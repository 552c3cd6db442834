/*
 * Upgrade screen with two purchase buttons. The tablet button picks one of two product IDs
 * depending on whether the user already has a paid version. Each time the screen resumes, the
 * buttons are enabled or disabled from the current product version.
 */
package com.galdalix.vehiclebuddy;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.actionbarsherlock.view.MenuItem;
import com.galdalix.base.BaseActivity;

public class Upgrade extends BaseActivity {		
		
	private Button btnPro;
	private Button btnTablet;
	
	private View.OnClickListener btnProListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			purchase("galdalix.vb.pro");
		}
	}; 
	
	private View.OnClickListener btnTabletListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// A version above 0 buys the tablet upgrade for pro users, otherwise the tablet
			// upgrade for the basic version.
			if(getProductVersion() > 0) {
				purchase("galdalix.vb.protablet_pro");
			} else
				purchase("galdalix.vb.protablet_basic");
		}
	}; 
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_upgrade);
		
		btnPro = (Button)findViewById(R.id.btnPro);
		btnTablet = (Button)findViewById(R.id.btnTablet);
		
		btnPro.setOnClickListener(btnProListener);
		btnTablet.setOnClickListener(btnTabletListener);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// Enabled per level: at version 0 both buttons are enabled, at 1 only the tablet button,
		// and at 2 or above neither.
		btnPro.setEnabled(Main.getProductVersion() < 1);
		btnTablet.setEnabled(Main.getProductVersion() < 2);	 
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId())
		{
		case android.R.id.home:
			finish();
			break;
		}
		
		return super.onOptionsItemSelected(item);
	}
}
