/*
 * Runs MobileBitWrapper and MobileBitDualMotor against a StandInRobot reached through RobotLink,
 * checking the frames they send: speed ramps, level and direction changes, turns, stops, taco
 * moves and the wheel differences. Each test starts on a fresh MobileBitDualMotor. It ends with
 * the wrapper suspended and cleared, both differences at 0 and RobotLink reset, since these are
 * static and would carry into the next test.
 */
package com.branotra.blocks;

import static com.branotra.robot.RobotLink.await;
import static com.branotra.robot.RobotLink.frames;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.branotra.robot.CommandControl;
import com.branotra.robot.GenericCommand;
import com.branotra.robot.RobotLink;
import com.branotra.stubs.StandInRobot;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * MobileBitWrapper's motion API and MobileBitDualMotor's taco moves, turns,
 * speeds and stop, against the stand-in robot.
 */
@RunWith(RobolectricTestRunner.class)
public class MotionTest {
	// speed frames: one speed such as [R+40], or two wheels
	static final String SPEED = "\\[R[+-]\\d+\\]|\\[R3.*";

	StandInRobot robot;
	MobileBitDualMotor motor;

	@Before
	public void connect() {
		robot = RobotLink.connect().robot;
		MobileBitDualMotor._instance = null;
		motor = MobileBitDualMotor.getInstance();
	}

	@After
	public void tearDown() {
		if (MobileBitWrapper._instance != null && MobileBitWrapper._instance.bInitialized)
			MobileBitWrapper.suspendInstance();
		MobileBitWrapper._instance = null;
		MobileBit.set_ForwardDiff(0);
		MobileBit.set_ReverseDiff(0);
		RobotLink.reset();
	}

	/**
	 * The last frame sent that matches SPEED; with none yet, get(-1) throws
	 * IndexOutOfBoundsException.
	 */
	String lastSpeed() {
		List<String> sent = frames(robot, SPEED);
		return sent.get(sent.size() - 1);
	}

	void awaitLastSpeed(String frame) {
		// Polls lastSpeed, with await's limit of 3000, until it equals frame.
		await(() -> lastSpeed().equals(frame), 3000);
	}

	@Test
	public void wrapperStartsMovesChangesSpeedAndDirectionTurnsAndStops() throws Exception {
		MobileBitWrapper wrapper = MobileBitWrapper.getInstance();
		wrapper.start(MobileBitWrapper.kFORWARD, 2);
		// the ramp starts at 94 + 4 and settles at the second speed, 40
		awaitLastSpeed("[R+40]");
		// All frames go into the failure message, so a wrong first speed shows what was sent.
		assertEquals(robot.frames().toString(), "[R+98]", frames(robot, SPEED).get(0));

		float before = wrapper._sensorXFace.getRotations();
		// The move runs on its own thread so that a move that never ends can be cancelled after
		// the 3000 join and fail the test instead of hanging it.
		Thread move = new Thread(() -> wrapper.move(MobileBitWrapper.kFORWARD, 1, 2));
		move.start();
		move.join(3000);
		boolean ended = !move.isAlive();
		if (!ended)
			wrapper.cancel();
		assertTrue("move ends after its rotations", ended);
		assertTrue(wrapper._sensorXFace.getRotations() - before >= 2);

		wrapper.changeSpeed(5);
		awaitLastSpeed("[R+50]");
		wrapper.changeSpeed(20);
		awaitLastSpeed("[R+60]");
		wrapper.setSpeed(MobileBitWrapper.kSPEED_3);
		awaitLastSpeed("[R+41]");
		// the robot was moving, so the level is set without starting it again
		List<String> speeds = frames(robot, SPEED);
		// No start ramp between the two: the frame before the new level is still the old speed.
		assertEquals("[R+60]", speeds.get(speeds.size() - 2));

		wrapper.changeDirection(MobileBitWrapper.kREVERSE);
		assertFalse(wrapper._motor.isFwdDirection());
		awaitLastSpeed("[R-40]");
		// a slow turn is sped up by 6 while the hardware turns, then slowed again; its rotations
		// go out with a dot in a locale that writes a comma
		Locale locale = Locale.getDefault();
		Locale.setDefault(Locale.GERMANY);
		wrapper.turn(MobileBitWrapper.kFORWARD, 90, MobileBitWrapper.kRIGHT_TURN);
		// The default locale is put back right after the turn, so later tests format as before.
		Locale.setDefault(locale);
		awaitLastSpeed("[R-40]");
		assertTrue(robot.frames().contains("[FZL3.24]"));
		assertTrue(frames(robot, SPEED).contains("[R-46]"));
		wrapper.stop();
		awaitLastSpeed("[R+0]");

		// uninitialised, the wrapper leaves the robot's replies to the other listeners
		MobileBitWrapper.suspendInstance();
		// With the wrapper suspended and uninitialised, a reply from the robot still reaches a
		// listener registered on CommandControl.
		wrapper.uninitialise();
		List<String> heard = Collections.synchronizedList(new ArrayList<String>());
		CommandControl.getInstance().registerResponseListeners("{", (reply, time) -> heard.add(reply));
		robot.send("R=1;1");
		await(() -> heard.contains("R=1;1"), 1000);
	}

	@Test
	public void startSequenceRampsFromASlowReadingAndTakesEachStartsDirection() {
		MobileBitWrapper wrapper = MobileBitWrapper.getInstance();
		wrapper.initialise();
		StartSequence start = new StartSequence(wrapper._sensorXFace);
		// a standing robot that reports a slow speed still gets the power of a start
		robot.send("R=20;20");
		await(() -> wrapper._sensorXFace.getSpeed() == 20, 1000);
		start.startX(true, 2);
		assertTrue(frames(robot, SPEED).contains("[R+98]"));
		awaitLastSpeed("[R+40]");
		// Each startX runs in its own direction, forward, reverse, forward, settling on 40 each
		// time.
		start.startX(false, 2);
		awaitLastSpeed("[R-40]");
		start.startX(true, 2);
		awaitLastSpeed("[R+40]");
	}

	@Test
	public void cruiseControlStartsAMotorThatStands() {
		MobileBitWrapper wrapper = MobileBitWrapper.getInstance();
		wrapper.initialise();
		// Installing cruise control on a standing motor sends the same 98 start frame.
		wrapper._motor.installCruiseControl();
		await(() -> frames(robot, SPEED).contains("[R+98]"), 3000);
		wrapper._motor.uninstallCruiseControl();
	}

	@Test
	public void sensorEnabledAgainAfterAResetPollsWithOneThread() {
		List<String> sent = Collections.synchronizedList(new ArrayList<String>());
		// The iSensor sends into a list, with a delay of 100 between reads.
		iSensor sensor = new iSensor(null, command -> sent.add(command));
		sensor.setDelay(100);
		sensor.enableTaco(1, true);
		// reset and enabled again while the first poll sleeps
		RobotLink.sleep(150);
		sensor.reset();
		sensor.enableTaco(1, true);
		// Frames sent before the second enable are dropped, so only the later second is counted.
		sent.clear();
		RobotLink.sleep(1000);
		sensor.reset();
		// one thread reads the gyro and the taco in turn, 100 ms apart: some 5 taco reads a second
		int reads = Collections.frequency(sent, "[R#]");
		assertTrue("taco reads: " + reads, reads <= 6);
	}

	@Test
	public void dualMotorInitialisesMovesByTheTacoAndStops() throws Exception {
		assertTrue(motor.initialise());
		assertTrue(motor.isInitialised());
		// Initialise sends [R@] and the taco enable [R%T1%].
		assertTrue(robot.frames().containsAll(asList("[R@]", "[R%T1%]")));

		float start = motor.getTacoSensor().getRotations();
		assertTrue(motor.move(MobileBit.kFORWARD, new Speed(2), 1.0f));
		// Speed 2 goes out as the two-wheel frame with 90 on each wheel.
		assertTrue(robot.frames().contains("[R3+90;+90]"));
		assertTrue(motor.getTacoSensor().getRotations() - start >= 1.0f);
		motor.stop();
		assertTrue(robot.waitFor("[R+0]", 1000));
	}

	@Test
	public void dualMotorRefusesToMoveOnAResetOrSilentTaco() throws Exception {
		assertTrue(motor.initialise());
		assertTrue(motor.move(MobileBit.kFORWARD, new Speed(2), 1.0f));
		// Sending [R@] outside the motor makes the taco counts go back, which the next move
		// reports.
		CommandControl.getInstance().executeNow(new GenericCommand("[R@]"), false);
		assertTrue(robot.waitFor("[R@]", 1000));
		robot.clearFrames();
		try {
			motor.moveWithStop(MobileBit.kFORWARD, new Speed(2), 1.0f);
			fail("counts that went back");
		} catch (TacoException e) {
			assertEquals("Detected Rear Drive reset", e.getMessage());
		}
		// the robot was driving: the stop goes out all the same
		assertTrue(robot.waitFor("[R+0]", 1000));
		// A silent robot sends no taco reading, so move throws.
		robot.setSilent(true);
		try {
			motor.move(MobileBit.kFORWARD, new Speed(2), 1.0f);
			fail("a silent taco");
		} catch (TacoException e) {
			assertEquals("Failed to get any Taco reading for a second", e.getMessage());
		}
	}

	@Test
	public void dualMotorTurnsWaitForTheirStartAndEnd() throws Exception {
		assertTrue(motor.turn(MobileBit.kFORWARD, 90, MobileBit.kLEFT_TURN));
		// Each turn waits for its start and end, so the frames are there when turn returns; on a
		// silent robot the turn returns false.
		assertTrue(robot.frames().contains("[RZ11+001+100+000+000]"));
		assertTrue(motor.turn(MobileBit.kFORWARD, new Speed(1), MobileBit.kRIGHT_TURN, 5));
		assertTrue(robot.frames().contains("[RZ05+075+075+000+000]"));
		robot.setSilent(true);
		assertFalse(motor.turn(MobileBit.kREVERSE, 90, MobileBit.kRIGHT_TURN));
	}

	@Test
	public void dualMotorSpeedTakesTheForwardAndReverseDifferences() {
		MobileBit.set_ForwardDiff(5);
		MobileBit.set_ReverseDiff(-5);
		motor.changeSpeed(new Speed(2));
		// The forward difference of 5 raises the second wheel to 95; the reverse difference of -5
		// makes it -95.
		assertTrue(robot.waitFor("[R3+90;+95]", 1000));
		motor.move(MobileBit.kREVERSE, new Speed(2));
		assertTrue(robot.waitFor("[R3-90;-95]", 2000));
		// Changing to reverse sends a stop between the two speed frames.
		assertEquals(asList("[R3+90;+95]", "[R+0]", "[R3-90;-95]"), frames(robot, SPEED));
	}
}
