/*
 * Lists paired Bluetooth devices whose names start with "IBLOCKS" or match a fixed developer list,
 * shows each as a tappable row, and opens MainActivity with the chosen name. onCreate gets names
 * from the helper, filters them, and opens the next screen at once when exactly one remains. Each
 * row's click handler reads the name back from its text view and calls the same launcher.
 */
package com.branotra.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.branotra.navigatora.MainActivity;
import com.branotra.navigatora.R;
import com.branotra.robot.BluetoothAndroidHelper;

import java.util.ArrayList;

public class DeviceSelectionActivity extends Activity {
	public static final String DEVICE_NAME = "com.branotra.devicename";
	
	
	/**
	 * Compared ignoring case, so a device named "hc-05" counts as "HC-05".
	 */
	final String[] DeveloperDevices = {	"LEXUS", "HUMMER" ,"HC-05"};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.device_selection);
		
		ArrayList<String> deviceNames = new ArrayList<String>();
		ArrayList<String> deviceAddr = new ArrayList<String>();
		
		
		// The helper fills both lists passed in.
		BluetoothAndroidHelper.findPairedDevices( deviceNames, deviceAddr);
		
		// Builds a new list, so later indexes refer to filtered names; null names are dropped
		// here.
		deviceNames = filterIBlocks(deviceNames);
		
		// A single matching device is opened straight away
		if (  deviceNames.size() == 1 )
		{
			startNextActivity(deviceNames.get(0), deviceAddr.get(0));
		}
		
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		LinearLayout ll = findViewById(R.id.devices_layout);
		
		// Every name left after filtering passes this test, so each gets one row.
		for ( int i = 0; i < deviceNames.size(); i++)
		{
			if ( deviceNames.get(i).startsWith("IBLOCKS") || isDeveloperAssembly(deviceNames.get(i)))
			{
				LinearLayout  btControl = (LinearLayout) inflater.inflate(R.layout.device, null); 
				TextView txtView = btControl.findViewById(R.id.deviceName);
				txtView.setText( deviceNames.get(i));
				ll.addView(btControl);
				
				btControl.setOnClickListener(new OnDeviceSelected());
			}
		}
	}

	/**
	 * Keeps order; an empty input gives an empty list and no rows.
	 */
	private ArrayList<String> filterIBlocks(ArrayList<String> deviceNames) {
		ArrayList<String> iblocks = new ArrayList<String>();
		for (int i = 0; i < deviceNames.size(); i++) {
			if ( deviceNames.get(i) != null && (deviceNames.get(i).startsWith("IBLOCKS") || isDeveloperAssembly(deviceNames.get(i)) ))
				iblocks.add(deviceNames.get(i));
		}
		
		return iblocks;
	}

	/**
	 * Whole-name match only, so "HC-05X" is rejected; callers check for null first, since
	 * compareToIgnoreCase is called on the name.
	 */
	boolean isDeveloperAssembly(String deviceName) {
		
		for (int i = 0; i < DeveloperDevices.length; i ++)
		{
			if ( deviceName.compareToIgnoreCase(DeveloperDevices[i]) == 0 )
				return true;
		}
		return false;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		item.getItemId();
		return super.onOptionsItemSelected(item);
	}

	class OnDeviceSelected implements View.OnClickListener
	{

		@Override
		public void onClick(View v) {
			
			// Only inflated device rows get this listener, so the cast holds.
			LinearLayout btControl = (LinearLayout) v;
			
			TextView txtView = btControl.findViewById(R.id.deviceName);
			String deviceName =  (String) txtView.getText();
			
			txtView = btControl.findViewById(R.id.deviceName);
			String deviceAddr =  (String) txtView.getText();
			startNextActivity( deviceName, deviceAddr );
		}
		
	}
	
	private void startNextActivity(String deviceName, String deviceAddr  )  {
		
		Intent intent = new Intent(this, MainActivity.class);
		// Clearing the task means Back from MainActivity does not return to this list.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		// Only the name is handed to MainActivity.
		intent.putExtra(DEVICE_NAME, deviceName );
		startActivity(intent);
	}
}
