/*
 * Decides whether a new Bluetooth pairing is needed and, if so, runs the search and the pairing.
 * onCreate and onResume compare the name stored in this activity's preferences with the paired
 * devices and go to DeviceSelectionActivity on a match; otherwise onCreate shows the pairing
 * layout. A search starts discovery. mReceiver puts the first discovered device with a matching
 * name into activeDevice, then either uses it at once if already bonded or starts bonding.
 * mPairReceiver answers the pairing request and finishes on the BONDING to BONDED change. Each
 * success path stores name and address and opens MainActivity, and both receivers live only
 * between onResume and onPause.
 */
package com.branotra.navigatora;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;
import android.widget.Toast;

import com.branotra.robot.BluetoothAndroidHelper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;

public class DevicePairingActivity extends Activity {

    /**
     * Intent extra key for the chosen device name, sent to DeviceSelectionActivity from the stored
     * preference and to MainActivity after pairing.
     */
    public static final String DEVICE_NAME = "com.branotra.devicename";

    private BluetoothAdapter mBluetoothAdapter;

    /**
     * Device chosen by the ACTION_FOUND handler; it stays null until a discovered name matches,
     * which the discovery-finished handler reads as nothing found, and mPairReceiver ignores
     * pairing events for any other device.
     */
    private BluetoothDevice activeDevice;
    private boolean bPairRegistered = false;
    private boolean bDiscoveryRegistered = false;

    /**
     * Activity Override Functions
     *
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        // Mode 0 is private; getPreferences keeps a file for this activity only, holding
        // deviceName and deviceUUID, written by the two receivers and wiped by
        // start_serach_internal.
        SharedPreferences settings = getPreferences(0);
        ArrayList<String> deviceNames = new ArrayList<String>();
        BluetoothAndroidHelper.findPairedDevices(deviceNames);

        String value  = settings.getString("deviceName", "none");

        // No stored device yet: skip straight ahead if a known device is already paired
        if(value.equals("none")){
            for (int i = 0; i < deviceNames.size(); i++) {
                // The first paired name that contains the first literal or equals the second is
                // enough; for a list holding null, a phone's name and a name containing the first
                // literal, the null fails the first test and the loop stops at the third entry.
                if ((deviceNames.get(i) != null) &&((deviceNames.get(i).contains("IBLOCKS"))||(deviceNames.get(i).equals("HC-05")))){
                    // Returning here skips setContentView, so no layout is set on this path; the
                    // NEW_TASK and CLEAR_TASK flags clear the task this activity belongs to, so
                    // Back does not return here.
                    startNextActivity();
                    return;
                }
            }
        }

        // The stored name must still be among the paired devices; if it was unpaired since,
        // validateDevice fails and the pairing layout is shown instead.
        if(!value.equals("none") && validateDevice(value)){
            Intent intent = new Intent(this, com.branotra.ui.DeviceSelectionActivity.class);
            intent.putExtra(DEVICE_NAME, value);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        }else{
            setContentView(R.layout.device_pairing);

            // Get the local Bluetooth adapter
            mBluetoothAdapter = BluetoothAdapter
                    .getDefaultAdapter();

            bPairRegistered = true;

        }

    }

    /**
     * Opens DeviceSelectionActivity without a device name extra, as a fresh task, for the case
     * where only a name-matched paired device was found.
     */
    private void startNextActivity(){
        Intent intent = new Intent(this, com.branotra.ui.DeviceSelectionActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    /**
     * Asks for the paired names afresh on each call and matches the exact, case-sensitive name,
     * since contains compares with String.equals.
     */
    private boolean validateDevice(String deviceName){

        ArrayList<String> deviceNames = new ArrayList<String>();
        BluetoothAndroidHelper.findPairedDevices(deviceNames);
        return deviceNames.contains(deviceName);

    }

	/*
     * (non-Javadoc)
	 * @see android.app.Activity#onCreateOptionsMenu(android.view.Menu)
	 */

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

	/*
	 * (non-Javadoc)
	 *
	 * @see android.app.Activity#onDestroy()
	 */

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

	/*
     * (non-Javadoc)
	 *
	 * @see android.app.Activity#onPause()
	 */

    @Override
    public void onPause() {
        // Both receivers are registered in onResume and removed here, so they only get broadcasts
        // while the activity is resumed; this pairing must be kept, as unregistering a receiver
        // that is not registered throws IllegalArgumentException.
        super.onPause();
        Log.d("BTooth", "pause");
        unregisterReceiver(mPairReceiver);
        unregisterReceiver(mReceiver);
    }

	/*
	 * (non-Javadoc)
	 *
	 * @see android.app.Activity#onResume()
	 */

    @Override
    public void onResume() {
        super.onResume();
        Log.d("BTooth", "resume");
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        filter.addAction(BluetoothDevice.ACTION_PAIRING_REQUEST);
        registerReceiver(mPairReceiver, filter);

        // Register the BroadcastReceiver, unregistered again in onPause
        IntentFilter nfilter = new IntentFilter();
        // Adapter state and discovery events go to mReceiver, while bond changes and pairing
        // requests above go to mPairReceiver; ACTION_STATE_CHANGED lets a search start once
        // Bluetooth has been switched on.
        nfilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        nfilter.addAction(BluetoothDevice.ACTION_FOUND);
        nfilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
        nfilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        registerReceiver(mReceiver, nfilter);

        SharedPreferences settings = getPreferences(0);
        ArrayList<String> deviceNames = new ArrayList<String>();
        BluetoothAndroidHelper.findPairedDevices(deviceNames);

        // Repeats the onCreate check on every resume, so coming back after a device was paired
        // elsewhere moves on without a search.
        String value  = settings.getString("deviceName", "none");
        if(value.equals("none")){
            for (int i = 0; i < deviceNames.size(); i++) {
                if ((deviceNames.get(i) != null) &&((deviceNames.get(i).contains("IBLOCKS"))||(deviceNames.get(i).equals("HC-05")))){
                    startNextActivity();
                    return;
                }
            }
        }

        if(!value.equals("none") && validateDevice(value)){
            Intent intent = new Intent(this, com.branotra.ui.DeviceSelectionActivity.class);
            intent.putExtra(DEVICE_NAME, value);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        }
    }

	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onOptionsItemSelected(android.view.MenuItem)
	 */

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    // Clears the stored device and starts Bluetooth discovery
    public void start_serach_internal(){
        // Clearing the editor removes every key in this activity's preferences, so the stored
        // deviceName and deviceUUID are forgotten before a new search; commit writes
        // synchronously.
        SharedPreferences sharedPref = getPreferences(0);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.clear();
        editor.commit();
        bDiscoveryRegistered = true;
        // startDiscovery only starts an asynchronous scan; matches arrive as ACTION_FOUND and the
        // end as ACTION_DISCOVERY_FINISHED in mReceiver, which must be registered by then.
        mBluetoothAdapter.startDiscovery();
    }

    // The on-click listener
    public void start_search(View v) {
        // With Bluetooth off, the system enable dialog is shown and its result handled in
        // onActivityResult; switching on also broadcasts ACTION_STATE_CHANGED, and mReceiver
        // starts discovery for that too.
        if(!mBluetoothAdapter.isEnabled()){
            Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(intent, 1000);
        }else{
            start_serach_internal();
            alertStatus("Searching...");
        }

    }

    /**
     * The three status helpers share the search_status view: updateStatus and updateError drop any
     * blink animation set by alertStatus and set black or red text.
     */
    private void updateStatus(String status){
        TextView tv = findViewById(R.id.search_status);
        tv.setAnimation(null);
        tv.setTextColor(Color.BLACK);
        tv.setText(status);
    }

    private void updateError(String status){
        TextView tv = findViewById(R.id.search_status);
        tv.setAnimation(null);
        tv.setTextColor(Color.RED);
        tv.setText(status);
    }

    private void alertStatus(String status){
        TextView tv = findViewById(R.id.search_status);
        Animation animBlink = AnimationUtils.loadAnimation(getApplicationContext(),
                R.anim.blink);
        tv.setAnimation(animBlink);
        tv.setTextColor(Color.BLACK);
        tv.setText(status);
    }

    public void stop_search(View v) {
        // Cancelling makes the adapter send ACTION_DISCOVERY_FINISHED, so when no device was
        // chosen the not-found error is shown.
        mBluetoothAdapter.cancelDiscovery();
    }

    // Create a BroadcastReceiver for Bluetooth Pairing.
    private final BroadcastReceiver mPairReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Requests and bond changes count only for the device that ACTION_FOUND picked.
            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            // BluetoothDevice.equals compares hardware addresses, so found is true only for the
            // device picked by ACTION_FOUND and never while activeDevice is null.
            boolean found = device != null && device.equals(activeDevice);

            if (BluetoothDevice.ACTION_PAIRING_REQUEST.equals(action) && found) {
                setBluetoothPairingPin(activeDevice);
            }

            if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {

                final int state = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.ERROR);
                final int prevState = intent.getIntExtra(BluetoothDevice.EXTRA_PREVIOUS_BOND_STATE, BluetoothDevice.ERROR);

                // Only a BONDING to BONDED change of the found device counts as a new pairing; a
                // device that is already bonded is handled in ACTION_FOUND instead.
                if (state == BluetoothDevice.BOND_BONDED && prevState == BluetoothDevice.BOND_BONDING && found) {
                    SharedPreferences sharedPref = getPreferences(0);
                    SharedPreferences.Editor editor = sharedPref.edit();

                    editor.putString("deviceName", activeDevice.getName());
                    // The hardware address is stored under the deviceUUID key, next to the name
                    // under deviceName.
                    editor.putString("deviceUUID", activeDevice.getAddress());
                    editor.commit();

                    Intent intent1 = new Intent(context, com.branotra.navigatora.MainActivity.class);
                    intent1.putExtra(DEVICE_NAME, activeDevice.getName());
                    intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    // MainActivity receives the device name under DEVICE_NAME and becomes the root
                    // of a fresh task.
                    startActivity(intent1);
                    bDiscoveryRegistered = false;
                    bPairRegistered = false;

                } else if (state == BluetoothDevice.BOND_NONE && prevState == BluetoothDevice.BOND_BONDED){
                    // This BONDED to NONE branch does not check found, so the toast shows for any
                    // device that loses its bond.
                    showToast("Unpaired");
                }

            }
        }
    };

    // Create a BroadcastReceiver for selecting an iBrain
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();

            // When the adapter has been switched on, start discovery
            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE,
                        BluetoothAdapter.ERROR);
                // Only STATE_ON starts a search; turning off and the states in between are
                // ignored.
                if (state == BluetoothAdapter.STATE_ON) {
                    showToast("Enabled");
                    start_serach_internal();
                }

            } else if (BluetoothAdapter.ACTION_DISCOVERY_STARTED.equals(action)) {

            } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED
                    .equals(action)) {
                // activeDevice being null when discovery ends means no discovered name matched, so
                // the red error replaces the blinking status.
                if (activeDevice == null){
                    TextView tv = findViewById(R.id.search_status);
                    tv.setAnimation(null);
                    updateError("Sorry, No active iBrain found, please connect iBattery with iBrain and try again");
                }

            } else if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                // Get the BluetoothDevice object from the Intent
                BluetoothDevice device = intent
                        .getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                // A device matches when its name equals either of the two fixed names or contains
                // the literal substring; devices with no name are skipped, and discovery is
                // cancelled at the first match so activeDevice holds that device.
                if ((device != null) &&(device.getName() != null)&&(device.getName() != null)&& ((device.getName().equals("HC-05"))||(device.getName().equals("MERC"))||device.getName().contains("IBLOCKS"))) {
                    mBluetoothAdapter.cancelDiscovery();
                    activeDevice = device;
                    TextView tv = findViewById(R.id.search_status);
                    tv.setAnimation(null);
                    updateStatus("Congratulations !!! Found iBlocks, pairing it up with your smart device.");
                    // BOND_BONDED uses the device at once; BOND_NONE starts bonding, whose result
                    // arrives through mPairReceiver; BOND_BONDING does nothing here.
                    int bondState = device.getBondState();
                    if (bondState == BluetoothDevice.BOND_BONDED) {
                        SharedPreferences sharedPref = getPreferences(0);
                        SharedPreferences.Editor editor = sharedPref.edit();

                        editor.putString("deviceName", activeDevice.getName());
                        editor.putString("deviceUUID", activeDevice.getAddress());
                        editor.commit();
                        Intent intent1 = new Intent(context, MainActivity.class);
                        intent1.putExtra(DEVICE_NAME, activeDevice.getName());
                        intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent1);
                        bDiscoveryRegistered = false;
                        bPairRegistered = false;
                    } else if (bondState == BluetoothDevice.BOND_NONE) {
                        pairDevice(device);
                    }
                }


            }
        }
    };

    /**
     * Calls setPin through reflection with the PIN bytes, then setPairingConfirmation(false); each
     * step catches any exception and only prints its stack trace, so a failure never escapes to
     * the receiver.
     */
    public void setBluetoothPairingPin(BluetoothDevice device) {

        byte[] pinBytes = convertPinToBytes("1234");

        try {
            Method method = device.getClass().getMethod("setPin", byte[].class);
            method.invoke(device, pinBytes);
            try {
                device.setPairingConfirmation(false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    // Helper function.
    private byte[] convertPinToBytes(String pin) {
        // String.getBytes uses the platform default charset; for a PIN of ASCII digits each
        // character becomes one byte.
        return pin.getBytes();
    }

    private void pairDevice(BluetoothDevice device) {
        try {
            // A null parameter array looks up the no-argument createBond; the bond result comes
            // back as ACTION_BOND_STATE_CHANGED.
            Method m = device.getClass().getMethod("createBond", (Class[])null);
            m.invoke(device, (Object[])null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showToast(String message) {
        Toast.makeText(getApplicationContext(), message,
                Toast.LENGTH_SHORT).show();
    }

    /**
     * Sets the device alias through reflection on activeDevice, which must already be set by
     * ACTION_FOUND, since a null there throws NullPointerException, which is not among the caught
     * exceptions.
     */
    void rename(String name) {
        Method m;
        try {
            m = activeDevice.getClass().getMethod("setAlias", new Class[] { String.class });
            if (m != null) {
                m.invoke(activeDevice, name);
            }
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode,
                                 final Intent data) {

        // requestCode is not checked, so any RESULT_OK starts a search; the only request sent from
        // this activity is the enable request with code 1000.
        super.onActivityResult(requestCode, resultCode, data);
        // When the request to enable Bluetooth returns
        if (Activity.RESULT_OK == resultCode) {
            // Bluetooth is now enabled, so start searching
            start_serach_internal();
            alertStatus("Searching...");
        }
        // User did not enable Bluetooth or an error occurred
        else {
            updateError("iblocks uses bluetooth services, please enable it.");
        }
    }
}
