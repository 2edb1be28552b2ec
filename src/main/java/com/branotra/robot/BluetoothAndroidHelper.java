/*
 * Copies the name and address of each device bonded to the default Bluetooth adapter into the
 * caller's lists, in matching order; with no adapter both lists stay as they were.
 */
package com.branotra.robot;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import java.util.ArrayList;

/**
 * Reads the names, and addresses, of the devices paired with the default adapter.
 */
public class BluetoothAndroidHelper {

	public static void findPairedDevices(ArrayList<String> names) {
		findPairedDevices(names, new ArrayList<String>());
	}

	public static void findPairedDevices(ArrayList<String> names, ArrayList<String> addresses) {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		if (adapter == null)
			return;
		for (BluetoothDevice device : adapter.getBondedDevices()) {
			names.add(device.getName());
			addresses.add(device.getAddress());
		}
	}
}
