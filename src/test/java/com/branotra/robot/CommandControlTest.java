/*
 * Tests CommandControl's prioritised queue with commands that record their names in a shared list,
 * so the list order is the run order. The queue tests start the message service only after
 * everything is queued, so only priority, order mode and dropping decide what runs. The heartbeat
 * test opens a real BluetoothChannel to the StandInRobot and sets it as the shared instance that
 * getInstance() control sends through. The last test checks the before, after and error hooks and
 * each wait helper's result on a reply and on a timeout.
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

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The prioritised command queue, its delivery checks, heartbeat, response listeners and
 * the wait helpers.
 */
@RunWith(RobolectricTestRunner.class)
public class CommandControlTest {
	/**
	 * Commands run on the message service's thread while the test thread reads the list, so the
	 * list is synchronised.
	 */
	final List<String> ran = Collections.synchronizedList(new ArrayList<String>());

	class Named implements ICommand {
		String _name;

		Named(String name) {
			_name = name;
		}

		@Override
		public void execute() {
			ran.add(_name);
		}
	}

	@After
	public void tearDown() {
		RobotLink.reset();
	}

	/**
	 * The extra 150 ms gives any unexpected extra command time to show up before stopping. The
	 * copy keeps the result from changing when ran is later cleared.
	 */
	List<String> runQueued(CommandControl control, int count) {
		control.startMsgService();
		await(() -> ran.size() >= count, 2000);
		sleep(150);
		control.stopMsgService();
		return new ArrayList<String>(ran);
	}

	@Test
	public void queuesRunByPriorityInTheirOrderAndDropStaleCommands() {
		CommandControl control = new CommandControl();
		control.executeLow(new Named("low"), false);
		control.execute(new Named("normal"), false);
		control.executeNow(new Named("priority"), false);
		control.executeEmergency(new Named("emergency"), false);
		assertEquals(asList("emergency", "priority", "normal", "low"), runQueued(control, 4));

		ran.clear();
		control = new CommandControl();
		// In LIFO mode the later of two equal commands runs first.
		control.set_commandOrder(CommandControl.LIFO);
		control.execute(new Named("first"), false);
		control.execute(new Named("second"), false);
		assertEquals(asList("second", "first"), runQueued(control, 2));

		// the newest of a class runs first and drops the older ones of that class
		ran.clear();
		control = new CommandControl();
		control.set_commandOrder(CommandControl.LIFO);
		control.execute(new Named("stale"), true);
		// The 5 ms pause puts the two submissions at different times, so one of them is clearly
		// the newest.
		sleep(5);
		control.execute(new Named("newest"), true);
		assertEquals(asList("newest"), runQueued(control, 1));

		// a stop sends the emergency command still pending, and the queue runs nothing after it
		ran.clear();
		control = new CommandControl();
		// The slow command keeps the service busy for 200 ms. The emergency command is queued 50
		// ms in, while it is still running, and is recorded before slow finishes.
		control.executeNow(() -> {
			sleep(200);
			ran.add("slow");
		}, false);
		control.startMsgService();
		sleep(50);
		control.executeEmergency(new Named("emergency"), false);
		control.stopMsgService();
		// This command is queued after the stop, and the 400 ms wait shows it never runs.
		control.execute(new Named("after stop"), false);
		sleep(400);
		assertEquals(asList("emergency", "slow"), ran);
	}

	@Test
	public void heartbeatGoesOutOnlyAfterAQueuedCommandAndRepliesReachListeners() {
		StandInRobot robot = new StandInRobot();
		BluetoothChannel channel = new BluetoothChannel();
		channel.set_deviceName(StandInRobot.NAME);
		assertTrue(channel.open());
		BluetoothChannel.setInstance(channel);
		CommandControl control = CommandControl.getInstance();
		List<String> heard = Collections.synchronizedList(new ArrayList<String>());
		IResponseListener listener = (response, time) -> heard.add(response);
		control.registerResponseListeners("{", listener);

		// A heartbeat before any queued command has gone out sends nothing: the robot sees zero
		// frames.
		control.executeHeartBeat("[B#]");
		sleep(200);
		assertEquals(0, robot.frames().size());

		control.executeNow(new GenericCommand("[Mg]"), false);
		control.startMsgService();
		assertTrue(robot.waitFor("[Mg]", 1000));
		sleep(150);
		// Only after [Mg] has gone out does the heartbeat reach the robot, and the listener then
		// hears its reply.
		control.executeHeartBeat("[B#]");
		assertTrue(robot.waitFor("[B#]", 1000));
		await(() -> heard.contains("B.0^"), 1000);

		control.unregisterResponseListener(listener);
		// After unregistering, the listener does not see this reply.
		robot.send("{5}");
		sleep(200);
		assertFalse(heard.contains("{5}"));
		channel.close();
	}

	@Test
	public void deliveryChecksAndWaitHelpersReportTheReplyOrTheTimeout() {
		RobotLink.connect();
		CommandControl control = CommandControl.getInstance();
		List<String> hook = Collections.synchronizedList(new ArrayList<String>());
		ICommandControlHook recorder = new ICommandControlHook() {
			public void beforeSendingData(ICommand command) {
				hook.add("before");
			}

			public void afterSendingData(ICommand command) {
				hook.add("after");
			}

			public void onChannelError(ICommand command) {
				hook.add("error");
			}
		};
		// The reply R=5;5 arrives within 500 ms, so the hook sees only before and after.
		control.executeNowAndEnsureDelivery(new GenericCommand("[R+5]"), "R=5;5", 500, recorder);
		await(() -> hook.size() == 2, 2000);
		assertEquals(asList("before", "after"), hook);
		// No R=9;9 ever answers [R+6], so after 200 ms the hook's fourth call is onChannelError.
		control.executeNowAndEnsureDelivery(new GenericCommand("[R+6]"), "R=9;9", 200, recorder);
		await(() -> hook.size() == 4, 2000);
		assertEquals("error", hook.get(3));

		// the ack waiter listens only from its own call on, so the command goes out after it starts
		new Thread(() -> {
			// The 300 ms delay lets the waiter below start listening before [R+8] is sent.
			sleep(300);
			control.executeNow(new GenericCommand("[R+8]"), false);
		}).start();
		// isReceivedBlocked gives 1 when the reply arrives and -1 when the timeout passes first.
		assertEquals(1, new WaitForBluetoothAck("R=8;8").isReceivedBlocked(3000));
		assertEquals(-1, new WaitForBluetoothAck("R=9;9").isReceivedBlocked(100));
		// Both EnsureDeliveryBT classes are checked, each built from a command or from a string.
		// [Mg] gets no R@= reply, so it times out.
		assertEquals(1, new EnsureDeliveryBT(new GenericCommand("[R@]"), "R@=").isReceivedBlocked(1000));
		assertEquals(-1, new EnsureDeliveryBT("[Mg]", "R@=").isReceivedBlocked(200));
		assertEquals(1, new com.branotra.blocks.EnsureDeliveryBT(new GenericCommand("[R@]"), "R@=").isReceivedBlocked(1000));
		assertEquals(-1, new com.branotra.blocks.EnsureDeliveryBT("[Mg]", "R@=").isReceivedBlocked(200));

		// waitCmd reports true while the message service dispatches, and false within 200 ms once
		// it is stopped.
		assertTrue(new WaitForCommandDispatch().waitCmd(new GenericCommand("[R+0]"), 1000));
		control.stopMsgService();
		assertFalse(new WaitForCommandDispatch().waitCmd(new GenericCommand("[R+0]"), 200));
	}
}
