/*
 * Tests ConnectionManager's shared connection through RobotLink users, which record the events
 * connected, failed and dropped. The cases cover several users sharing one BluetoothChannel that
 * closes on the last release, reset closing it or cancelling a pending attempt, and a release
 * cancelling only one device's attempt. It also checks an unpaired name failing, and a silent
 * robot dropping the link.
 */
package com.branotra.robot;

import static com.branotra.robot.RobotLink.await;
import static com.branotra.robot.RobotLink.sleep;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.branotra.stubs.StandInRobot;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The shared connection: use, release, isConnected, reset, a failed connect and a
 * dropped link.
 */
@RunWith(RobolectricTestRunner.class)
public class ConnectionTest {
	/**
	 * The manager is a single shared object for all tests, so each test ends with
	 * RobotLink.reset().
	 */
	ConnectionManager manager = ConnectionManager.getInstance();

	@After
	public void tearDown() {
		RobotLink.reset();
	}

	@Test
	public void twoUsersShareOneChannelThatTheLastReleaseCloses() {
		RobotLink first = RobotLink.connect();
		BluetoothChannel channel = BluetoothChannel.getInstance();
		// A second user of the same robot asks for the same name and must get the same channel
		// instance.
		RobotLink second = new RobotLink(first.robot);
		second.use(StandInRobot.NAME);
		await(() -> second.events.contains("connected"), 2000);
		assertTrue(channel == BluetoothChannel.getInstance());

		// The first release leaves the connection up because the second user still holds it; only
		// the second release closes it.
		first.release();
		assertTrue(manager.isConnected(StandInRobot.NAME));
		assertTrue(channel.isConnected());
		second.release();
		assertFalse(manager.isConnected(StandInRobot.NAME));
		assertFalse(channel.isConnected());
	}

	@Test
	public void resetClosesTheChannel() {
		RobotLink.connect();
		BluetoothChannel channel = BluetoothChannel.getInstance();
		// Reset closes the channel even while a user still holds it.
		manager.reset();
		assertFalse(manager.isConnected(StandInRobot.NAME));
		assertFalse(channel.isConnected());
	}

	@Test
	public void resetRightAfterAskingCancelsTheAttempt() {
		RobotLink link = new RobotLink(new StandInRobot());
		link.use(StandInRobot.NAME);
		manager.reset();
		// no connection of the attempt's own comes up: no heartbeat reaches the robot
		sleep(1500);
		assertEquals(asList(), link.robot.frames());
	}

	@Test
	public void releasingAnAttemptCancelsOnlyThatDevicesOwn() {
		// A null robot means nothing is paired yet, so both first tries fail.
		RobotLink unpaired = new RobotLink(null);
		unpaired.use("IBLOCKS-9");
		RobotLink user = new RobotLink(null);
		user.use(StandInRobot.NAME);
		// both first tries fail; the robot is paired before the second
		sleep(100);
		new StandInRobot();
		// Releasing the unpaired name's attempt must not cancel the other device's retry, which
		// then connects exactly once.
		manager.releaseConnection("IBLOCKS-9", unpaired);
		await(() -> user.events.contains("connected"), 3000);
		assertEquals(asList("connected"), user.events);
	}

	@Test
	public void aUserAskingAgainForACancelledAttemptIsConnected() {
		RobotLink first = new RobotLink(null);
		first.use(StandInRobot.NAME);
		sleep(100);
		// Releasing cancels this attempt; a new user asking for the same name must still connect
		// once the robot is paired.
		first.release();
		RobotLink again = new RobotLink(null);
		again.use(StandInRobot.NAME);
		new StandInRobot();
		await(() -> again.events.contains("connected"), 3000);
		assertEquals(asList("connected"), again.events);
	}

	@Test
	public void aRobotThatIsNotPairedFailsAfterTwoTries() {
		RobotLink link = new RobotLink(new StandInRobot());
		long start = System.currentTimeMillis();
		link.use("IBLOCKS-9");
		await(() -> link.events.contains("failed"), 5000);
		// Failure is reported no sooner than 500 ms after asking.
		assertTrue(System.currentTimeMillis() - start >= 500);
		assertFalse(manager.isConnected("IBLOCKS-9"));
	}

	@Test
	public void aRobotFallingSilentDropsTheConnection() {
		RobotLink link = RobotLink.connect();
		// A silent robot stops replying, and the link is reported dropped after connected and is
		// no longer counted as connected.
		link.robot.setSilent(true);
		await(() -> link.events.contains("dropped"), 5000);
		assertEquals(asList("connected", "dropped"), link.events);
		assertFalse(manager.isConnected(StandInRobot.NAME));
	}
}
