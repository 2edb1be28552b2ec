/*
 * Drives iBlockBTCom against a StandInRobot: each data string the link receives lands in frames,
 * and ICmdLogger's report lines land in report. Sent commands are paired with their acks, sensor
 * traffic is counted on its own, and a send-failed reply counts as an error. Connect and send fail
 * with fixed messages when the device is not paired or the link not open, and a failed connect
 * leaves the link able to connect again.
 */
package com.branotra.blocks;

import static com.branotra.robot.RobotLink.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.branotra.stubs.StandInRobot;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The direct serial link iBlockBTCom, with ICmdLogger pairing its commands and acks.
 */
@RunWith(RobolectricTestRunner.class)
public class DirectLinkTest {

	@Test
	public void linkSendsAndListensAndTheLoggerPairsCommandsWithAcks() throws Exception {
		StandInRobot robot = new StandInRobot();
		List<String> frames = Collections.synchronizedList(new ArrayList<String>());
		List<String> report = Collections.synchronizedList(new ArrayList<String>());
		iBlockBTCom link = new iBlockBTCom((type, data) -> frames.add(data));
		ICmdLogger logger = new ICmdLogger();
		logger.setApp((ack, message) -> report.add(message));
		link.setLogger(logger);
		assertTrue(link.connect(StandInRobot.NAME));
		link.startListening();

		// The speed command is answered with R=20;20; the report is the ack followed by a
		// bracketed number and a comma.
		link.sendCommand("[R+20]");
		await(() -> report.size() == 1, 2000);
		assertTrue(frames.contains("R=20;20"));
		assertTrue(report.get(0).matches("R=20;20\\[\\d+\\],"));
		assertEquals(1, logger.numCmds());
		assertEquals(1, logger.numAcks());

		// a taco enable pairs with its ack
		link.sendCommand("[R%T1%]");
		await(() -> report.size() == 2, 2000);
		assertTrue(report.get(1), report.get(1).matches("R=T1%\\[\\d+\\],"));

		// sensor traffic is counted apart and handed on as it is
		link.sendCommand("[R#]");
		await(() -> logger.numSensorAcks() == 1, 2000);
		assertEquals(1, logger.numSensorCmds());
		assertEquals(2, logger.numCmds());
		// A sensor ack adds an empty report line.
		assertEquals("", report.get(2));

		// The send-failed reply counts as one send error and as the second sensor ack.
		robot.send("R^#,Send_Failed");
		await(() -> logger.numSendError() == 1, 2000);
		assertEquals(2, logger.numSensorAcks());
		link.disconnect();
		robot.close();
		// the next connect looks the name up again: a robot not paired is not the earlier one
		try {
			link.connect("IBLOCKS-9");
			fail("connected to a robot that is not paired");
		} catch (RuntimeException e) {
			assertEquals("Cannot find Device::IBLOCKS-9", e.getMessage());
		}

		try {
			// A link never connected refuses to send.
			new iBlockBTCom(null).sendCommand("[Mg]");
			fail("sent before connecting");
		} catch (RuntimeException e) {
			assertEquals("sendCommand::BT is not open yet !", e.getMessage());
		}
		try {
			new iBlockBTCom(null).connect("IBLOCKS-9");
			fail("connected to a robot that is not paired");
		} catch (RuntimeException e) {
			assertEquals("Cannot find Device::IBLOCKS-9", e.getMessage());
		}
	}

	@Test
	public void aConnectThatFailsLeavesTheLinkFreeToTryAgain() throws Exception {
		StandInRobot off = new StandInRobot();
		// Closing the device's socket ahead of time makes the connect fail with socket closed.
		off.device.createRfcommSocketToServiceRecord(null).close();
		iBlockBTCom link = new iBlockBTCom(null);
		try {
			link.connect(StandInRobot.NAME);
			fail("connected to a robot that is off");
		} catch (RuntimeException e) {
			assertEquals("Failed to connect...socket closed", e.getMessage());
		}
		// switched on: a new socket for the same robot
		off.close();
		// Robolectric's device shadows are cleared so the new StandInRobot gets a fresh socket.
		ShadowBluetoothDevice.reset();
		StandInRobot on = new StandInRobot();
		assertTrue(link.connect(StandInRobot.NAME));
		link.disconnect();
		on.close();
	}
}
