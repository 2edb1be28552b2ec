package com.branotra.navigatora;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.branotra.robot.BluetoothAndroidHelper;

import java.util.ArrayList;

/**
 * Lists every paired device by name; tapping one opens MainActivity with that name.
 */
public class DeviceSelectionActivity extends Activity {

	public final static String EXTRA_MESSAGE = "com.branotra.NavigatorA.MESSAGE";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.device_selection);

		// Get paired devices
		ArrayList<String> deviceNames = new ArrayList<String>();
		ArrayList<String> deviceAddress = new ArrayList<String>();
		// Fills the names and addresses lists; only the names are shown.
		BluetoothAndroidHelper.findPairedDevices(deviceNames, deviceAddress);

		LayoutInflater inflater = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		LinearLayout ll = findViewById(R.id.devices_layout);

		// Loop through the paired devices
		for (int i = 0; i < deviceNames.size(); i++) {
			// Inflated with a null parent, so layout params from the row's root are not applied
			// until addView.
			LinearLayout btControl = (LinearLayout) inflater.inflate(
					R.layout.device, null);
			TextView txtView = btControl
					.findViewById(R.id.deviceName);
			txtView.setText(deviceNames.get(i));
			ll.addView(btControl);
			// A new listener per row; the name is read back from the clicked view, so no index is
			// kept.
			btControl.setOnClickListener(new OnDeviceSelected());
		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here. The action bar will
		// automatically handle clicks on the Home/Up button, so long
		// as you specify a parent activity in AndroidManifest.xml.
		int id = item.getItemId();

		// noinspection SimplifiableIfStatement
		if (id == R.id.action_settings) {
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Expects the clicked view to be a row inflated from R.layout.device holding R.id.deviceName.
	 */
	class OnDeviceSelected implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			LinearLayout ll = (LinearLayout) v;
			TextView txtView = ll.findViewById(R.id.deviceName);
			// The cast to String holds only while the text was set from a plain String, as in
			// onCreate.
			String name = (String) txtView.getText();
			Intent intent = new Intent(v.getContext(), MainActivity.class);
			// Clears the task, so Back from MainActivity does not return to this list.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			intent.putExtra(EXTRA_MESSAGE, name);
			startActivity(intent);
		}
	}
}
