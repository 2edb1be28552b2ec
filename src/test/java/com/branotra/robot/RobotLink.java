package com.branotra.robot;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.branotra.blocks.MobileBitDualMotor;
import com.branotra.stubs.StandInRobot;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Test helper: a user of the shared connection to a stand-in robot that keeps the events it
 * hears, the waits that idle the main looper, and the reset of the libraries' singletons.
 */
public class RobotLink implements IConnectionEvent {
	public final StandInRobot robot;
	/**
	 * Synchronized so that await can read it while the connection callbacks add to it.
	 */
	public final List<String> events = Collections.synchronizedList(new ArrayList<String>());

	public RobotLink(StandInRobot robot) {
		this.robot = robot;
	}

	/** Pairs a stand-in robot and connects to it as one user of ConnectionManager. */
	public static RobotLink connect() {
		RobotLink link = new RobotLink(new StandInRobot());
		link.use(StandInRobot.NAME);
		// Fails with an AssertionError when no "connected" event comes within five seconds.
		await(() -> link.events.contains("connected"), 5000);
		return link;
	}

	public void use(String name) {
		ConnectionManager.getInstance().useConnection(name, this);
	}

	public void release() {
		ConnectionManager.getInstance().releaseConnection(StandInRobot.NAME, this);
	}

	/** Waits up to ms for the condition, running what the main looper has meanwhile. */
	public static void await(BooleanSupplier condition, long ms) {
		long end = System.currentTimeMillis() + ms;
		// The condition is tested before the deadline, so a condition that is already true returns
		// even when ms is 0.
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out");
			shadowOf(Looper.getMainLooper()).idle();
			sleep(5);
		}
		// One more idle runs whatever was posted to the main looper after the condition turned
		// true.
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}

	/** The robot's frames that match the pattern, in order. */
	public static List<String> frames(StandInRobot robot, String regex) {
		List<String> found = new ArrayList<String>();
		// Uses matches(), so the whole frame must fit the pattern, not just a part of it.
		for (String frame : robot.frames())
			if (frame.matches(regex))
				found.add(frame);
		return found;
	}

	/** Ends every connection and monitor, and gives the libraries new singletons. */
	public static void reset() {
		ConnectionManager manager = ConnectionManager.getInstance();
		// Iterates over a copy of m_connections, and stops every monitor before manager.reset()
		// runs.
		for (ConnectionManager.ConnectionData data : new ArrayList<ConnectionManager.ConnectionData>(manager.m_connections))
			if (data._monitorBluetoothConnection != null)
				data._monitorBluetoothConnection.stop();
		manager.reset();
		MobileBitDualMotor.getInstance().uninitialise();
		// The old service is stopped before its instance is replaced.
		CommandControl.getInstance().stopMsgService();
		CommandControl.setInstance(new CommandControl());
		BluetoothChannel.setInstance(null);
	}

	@Override
	public void onFailedToConnect(String deviceName) {
		events.add("failed");
	}

	@Override
	public void onDisconnected(String deviceName) {
		events.add("disconnected");
	}

	@Override
	public void onCancelled(String deviceName) {
		events.add("cancelled");
	}

	@Override
	public void onConnected(String deviceName) {
		events.add("connected");
	}

	@Override
	public void onConnectionDropped(String deviceName) {
		events.add("dropped");
	}
}
