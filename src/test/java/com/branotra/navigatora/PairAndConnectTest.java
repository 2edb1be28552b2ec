package com.branotra.navigatora;

import static com.branotra.robot.RobotLink.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.branotra.robot.ConnectionManager;
import com.branotra.robot.RobotLink;
import com.branotra.stubs.StandInRobot;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Find and pair the robot, choose a paired one, connect from the drive screen.
 */
@RunWith(RobolectricTestRunner.class)
public class PairAndConnectTest {

	@After
	public void tearDown() {
		RobotLink.reset();
		LMInstanceKeeper._ledManager = null;
	}

	static TextView status(Activity activity) {
		return activity.findViewById(R.id.search_status);
	}

	@Test
	public void pairedRobotSkipsAheadToTheSelectionScreen() {
		StandInRobot.pair("IBLOCKS-1", "00:11:22:33:44:55");
		Activity activity = Robolectric.buildActivity(DevicePairingActivity.class).setup().get();
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(com.branotra.ui.DeviceSelectionActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(null, status(activity));
	}

	@Test
	public void searchWithBluetoothOffAsksToEnableItAndADeclineShowsTheError() {
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
		Activity activity = Robolectric.buildActivity(DevicePairingActivity.class).setup().get();
		activity.findViewById(R.id.start_search).performClick();
		Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, request.getAction());

		shadowOf(activity).receiveResult(request, Activity.RESULT_CANCELED, null);
		assertEquals("iblocks uses bluetooth services, please enable it.", status(activity).getText().toString());
		assertEquals(Color.RED, status(activity).getCurrentTextColor());
	}

	/** The pairing screen, searching with the adapter on. */
	static Activity searching() {
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		Activity activity = Robolectric.buildActivity(DevicePairingActivity.class).setup().get();
		activity.findViewById(R.id.start_search).performClick();
		return activity;
	}

	@Test
	public void searchThatFindsABondedRobotStoresItAndOpensTheDriveScreen() {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		Activity activity = searching();
		assertTrue(adapter.isDiscovering());
		assertEquals("Searching...", status(activity).getText().toString());

		BluetoothDevice robot = adapter.getRemoteDevice("00:11:22:33:44:66");
		shadowOf(robot).setName("IBLOCKS-2");
		shadowOf(robot).setBondState(BluetoothDevice.BOND_BONDED);
		activity.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, robot));
		shadowOf(Looper.getMainLooper()).idle();

		assertFalse(adapter.isDiscovering());
		assertEquals("IBLOCKS-2", activity.getPreferences(0).getString("deviceName", "none"));
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("IBLOCKS-2", next.getStringExtra(DevicePairingActivity.DEVICE_NAME));
	}

	static Intent bonded(BluetoothDevice device) {
		return new Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED).putExtra(BluetoothDevice.EXTRA_DEVICE, device)
				.putExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.BOND_BONDED)
				.putExtra(BluetoothDevice.EXTRA_PREVIOUS_BOND_STATE, BluetoothDevice.BOND_BONDING);
	}

	@Test
	public void onlyTheFoundRobotBondingOpensTheDriveScreen() {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		Activity activity = searching();
		BluetoothDevice headset = adapter.getRemoteDevice("00:11:22:33:44:77");
		shadowOf(headset).setName("HEADSET");
		activity.sendBroadcast(bonded(headset));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(null, shadowOf(activity).getNextStartedActivity());

		// found unpaired, the robot is paired; another device's bond still counts for nothing
		BluetoothDevice robot = adapter.getRemoteDevice("00:11:22:33:44:66");
		shadowOf(robot).setName("IBLOCKS-2");
		activity.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, robot));
		activity.sendBroadcast(bonded(headset));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(null, shadowOf(activity).getNextStartedActivity());
		activity.sendBroadcast(bonded(robot));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("IBLOCKS-2", activity.getPreferences(0).getString("deviceName", "none"));
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("IBLOCKS-2", next.getStringExtra(DevicePairingActivity.DEVICE_NAME));
	}

	@Test
	public void discoveryEndingWithNothingFoundShowsTheError() {
		Activity activity = Robolectric.buildActivity(DevicePairingActivity.class).setup().get();
		activity.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(status(activity).getText().toString().startsWith("Sorry, No active iBrain found"));
		assertEquals(Color.RED, status(activity).getCurrentTextColor());
	}

	@Test
	public void selectionListsOnlyRobotsAndATapOpensTheDriveScreen() {
		StandInRobot.pair("IBLOCKS-1", "00:11:22:33:44:55");
		StandInRobot.pair("hc-05", "00:11:22:33:44:56");
		StandInRobot.pair("PHONE", "00:11:22:33:44:57");
		Activity activity = Robolectric.buildActivity(com.branotra.ui.DeviceSelectionActivity.class).setup().get();
		LinearLayout list = activity.findViewById(R.id.devices_layout);
		assertEquals(2, list.getChildCount());
		assertEquals(null, shadowOf(activity).getNextStartedActivity());

		View row = list.getChildAt(0);
		String name = ((TextView) row.findViewById(R.id.deviceName)).getText().toString();
		row.performClick();
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(name, next.getStringExtra(DevicePairingActivity.DEVICE_NAME));
	}

	@Test
	public void selectionWithASingleRobotOpensTheDriveScreenAtOnce() {
		StandInRobot.pair("IBLOCKS-1", "00:11:22:33:44:55");
		StandInRobot.pair("PHONE", "00:11:22:33:44:57");
		Activity activity = Robolectric.buildActivity(com.branotra.ui.DeviceSelectionActivity.class).setup().get();
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals("IBLOCKS-1", next.getStringExtra(DevicePairingActivity.DEVICE_NAME));
	}

	@Test
	public void plainSelectionListsEveryPairedDeviceAndPassesTheTappedName() {
		StandInRobot.pair("IBLOCKS-1", "00:11:22:33:44:55");
		StandInRobot.pair("PHONE", "00:11:22:33:44:57");
		Activity activity = Robolectric.buildActivity(DeviceSelectionActivity.class).setup().get();
		LinearLayout list = activity.findViewById(R.id.devices_layout);
		assertEquals(2, list.getChildCount());
		View row = list.getChildAt(1);
		String name = ((TextView) row.findViewById(R.id.deviceName)).getText().toString();
		row.performClick();
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(name, next.getStringExtra(DeviceSelectionActivity.EXTRA_MESSAGE));
	}

	static int icon(Activity activity, int id) {
		return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void driveScreenConnectsToTheRobotAndReleasesItWhenDestroyed() {
		StandInRobot robot = new StandInRobot();
		Intent intent = new Intent().putExtra(DeviceSelectionActivity.EXTRA_MESSAGE, StandInRobot.NAME);
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
		Activity activity = controller.get();
		await(() -> icon(activity, R.id.bluetoothStatus) == R.drawable.bluetooth_connected, 5000);
		// eye colour, taco reset and enable, battery query
		assertTrue(robot.waitFor("[DC\u0002\u0003]", 2000));
		assertTrue(robot.waitFor("[R%T1%]", 2000));
		assertTrue(robot.waitFor("[BB]", 2000));

		controller.pause().stop().destroy();
		assertFalse(ConnectionManager.getInstance().isConnected(StandInRobot.NAME));
		robot.close();
	}

	@Test
	public void driveScreenForARobotThatIsNotPairedShowsDisconnected() {
		new StandInRobot();
		Intent intent = new Intent().putExtra(DevicePairingActivity.DEVICE_NAME, "IBLOCKS-9");
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
		await(() -> !ConnectionManager.getInstance().isConnected("IBLOCKS-9"), 5000);
		assertEquals(R.drawable.bluetooth_disconnected, icon(controller.get(), R.id.bluetoothStatus));
		assertEquals(R.drawable.battery_disconnected, icon(controller.get(), R.id.battery_level));
		controller.pause().stop().destroy();
	}
}
