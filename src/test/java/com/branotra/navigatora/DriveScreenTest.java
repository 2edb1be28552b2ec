package com.branotra.navigatora;

import static com.branotra.robot.RobotLink.await;
import static com.branotra.robot.RobotLink.frames;
import static com.branotra.robot.RobotLink.sleep;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.branotra.blocks.MobileBit;
import com.branotra.blocks.MobileBitDualMotor;
import com.branotra.common.ui.AlignPopup;
import com.branotra.robot.RobotLink;
import com.branotra.robot.theAlignManager;
import com.branotra.stubs.StandInRobot;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/**
 * The drive screen connected to the stand-in robot, through its controls.
 */
@RunWith(RobolectricTestRunner.class)
public class DriveScreenTest {
	// speed frames: two wheels, or one speed such as the park [R+0]
	static final String DRIVE = "\\[R3.*|\\[R[+-]\\d+\\]";

	StandInRobot robot;
	ActivityController<MainActivity> controller;
	MainActivity activity;

	@Before
	public void connect() {
		robot = new StandInRobot();
		Intent intent = new Intent().putExtra(DevicePairingActivity.DEVICE_NAME, StandInRobot.NAME);
		controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
		activity = controller.get();
		await(() -> MobileBitDualMotor.getInstance().isInitialised(), 5000);
		robot.clearFrames();
	}

	@After
	public void tearDown() {
		controller.pause().stop().destroy();
		robot.close();
		RobotLink.reset();
		LMInstanceKeeper._ledManager = null;
	}

	void click(int id) {
		activity.findViewById(id).performClick();
	}

	static void touch(View view, int action, float y) {
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, view.getWidth() / 2f, y, 0));
	}

	int icon(int id) {
		return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	void awaitReplayEnd() {
		await(() -> !activity._actionPlayer.isPlaying(), 10000);
	}

	@Test
	public void speedBarStartReverseAndStopDriveTheWheels() {
		View bar = activity.findViewById(R.id.speedControl);
		int segment = bar.getHeight() / 7;
		touch(bar, MotionEvent.ACTION_DOWN, bar.getHeight() - 3 * segment - segment / 2);
		touch(bar, MotionEvent.ACTION_MOVE, bar.getHeight() - 3 * segment - segment / 2);
		click(R.id.start);
		// level 3 is 60 + 7 * 3 volts
		assertTrue(robot.waitFor("[R3+81;+81]", 2000));
		// let go, the bar falls back to level 1
		touch(bar, MotionEvent.ACTION_UP, bar.getHeight() - 3 * segment - segment / 2);
		assertTrue(robot.waitFor("[R3+67;+67]", 2000));
		click(R.id.reverse);
		assertTrue(robot.waitFor("[R3-67;-67]", 2000));
		click(R.id.stop);
		await(() -> frames(robot, DRIVE).size() == 6, 2000);
		assertEquals(asList("[R+0]", "[R3+81;+81]", "[R3+67;+67]", "[R+0]", "[R3-67;-67]", "[R+0]"), frames(robot, DRIVE));

		click(R.id.enable_debug);
		TextView debug = activity.findViewById(R.id.debug);
		assertEquals(View.VISIBLE, debug.getVisibility());
		assertTrue(debug.getText().toString().startsWith("Dir:Rev:Turn:ST:Angle:0:Speed:0"));
	}

	@Test
	public void spinLeftWhileHeldWithItsIndicator() {
		View spin = activity.findViewById(R.id.spinLeft);
		touch(spin, MotionEvent.ACTION_DOWN, 1);
		assertTrue(robot.waitFor("[DB\n\u0001]", 2000));
		assertTrue(robot.waitFor("[R3-67;+67]", 2000));
		touch(spin, MotionEvent.ACTION_UP, 1);
		assertTrue(robot.waitFor("[R3+0;+0]", 2000));
		// the indicator goes off by resending the eye colour
		assertTrue(robot.waitFor("[DC\u0002\u0003]", 2000));
	}

	@Test
	public void hornSoundsOnTheRobot() {
		click(R.id.horn);
		assertTrue(robot.waitFor("[Mg]", 2000));
	}

	@Test
	public void recordThenPlayStopAndRewind() {
		click(R.id.record);
		click(R.id.start);
		sleep(300);
		click(R.id.reverse);
		sleep(300);
		click(R.id.stop);
		click(R.id.record);
		assertEquals(3, activity._recorded.size());
		long span = activity._recorded.get(2).get_timeStamp() - activity._recorded.get(0).get_timeStamp();
		List<String> sent = asList("[R+0]", "[R3+67;+67]", "[R+0]", "[R3-67;-67]", "[R+0]");
		await(() -> frames(robot, DRIVE).equals(sent), 2000);

		robot.clearFrames();
		long start = System.currentTimeMillis();
		click(R.id.play);
		assertTrue(activity._actionPlayer.isPlaying());
		assertTrue(activity.findViewById(R.id.play).isActivated());
		awaitReplayEnd();
		assertTrue(System.currentTimeMillis() - start >= span);
		await(() -> frames(robot, DRIVE).equals(sent), 2000);
		assertFalse(activity.findViewById(R.id.play).isActivated());

		// a second press stops the replay; the next one runs whole
		robot.clearFrames();
		click(R.id.play);
		click(R.id.play);
		assertFalse(activity._actionPlayer.isPlaying());
		// the stopped replay ends after its first command
		await(() -> frames(robot, DRIVE).equals(sent.subList(0, 2)), 2000);
		sleep(400);
		assertEquals(sent.subList(0, 2), frames(robot, DRIVE));
		robot.clearFrames();
		click(R.id.play);
		awaitReplayEnd();
		await(() -> frames(robot, DRIVE).equals(sent), 2000);

		// rewind: last to first, directions swapped, each step timed by the taco
		robot.clearFrames();
		click(R.id.rewind);
		awaitReplayEnd();
		await(() -> frames(robot, DRIVE).equals(asList("[R3+67;+67]", "[R+0]", "[R3-67;-67]")), 2000);
	}

	@Test
	public void aForwardTacoReplayCutShortLeavesTheRecordingAsItWas() {
		MotorState first = new MotorState();
		first.set_direction(MobileBit.kFORWARD);
		first.set_turnDirection(MobileBit.kSTRAIGHT);
		first.set_speed(1);
		// far more counts than the robot turns before the step's time runs out
		MotorState second = first.clone();
		second.set_rot1(1000000);
		second.set_timeStamp(100);
		activity._actionPlayer.playReverse(new ArrayList<MotorState>(asList(first, second)), activity.runningTaco(), false);
		awaitReplayEnd();
		assertTrue(robot.waitFor("[R+0]", 1000));
		assertEquals(1, first.get_speed());
	}

	/** Waits until the robot has had no new drive frame for 300 ms. */
	void awaitNoMoreDriving() {
		int[] count = { -1 };
		await(() -> {
			int now = frames(robot, DRIVE).size();
			boolean settled = now == count[0];
			count[0] = now;
			sleep(300);
			return settled;
		}, 10000);
	}

	@Test
	public void cruiseRepeatsTheForwardCommandUntilPressedAgainOrStopped() {
		String forward = "\\[R3\\+67;\\+67\\]";
		View cruise = activity.findViewById(R.id.cruise);
		click(R.id.cruise);
		sleep(2000);
		await(() -> frames(robot, forward).size() >= 3, 3000);
		click(R.id.cruise);
		int pressed = frames(robot, forward).size();
		awaitNoMoreDriving();
		assertTrue(frames(robot, forward).size() - pressed <= 2);
		assertFalse(cruise.isActivated());

		// Stop ends the cruise too: the park reaches the robot, and no forward frame follows it
		robot.clearFrames();
		click(R.id.cruise);
		await(() -> frames(robot, forward).size() >= 2, 5000);
		click(R.id.stop);
		assertFalse(cruise.isActivated());
		assertTrue(robot.waitFor("[R+0]", 1000));
		awaitNoMoreDriving();
		List<String> drive = frames(robot, DRIVE);
		assertEquals("[R+0]", drive.get(drive.size() - 1));
	}

	@Test
	public void distanceReadingTurnsTheRobotOnlyWhileGoingForward() {
		robot.send("{80}");
		await(() -> frames(robot, "\\[F117\\]").size() == 2, 3000);

		click(R.id.reverse);
		robot.clearFrames();
		robot.send("{80}");
		sleep(600);
		assertEquals(0, frames(robot, "\\[F117\\]").size());
	}

	@Test
	public void batteryRepliesSwitchTheIconAndADroppedLinkShowsDisconnected() {
		await(() -> icon(R.id.battery_level) == R.drawable.battery_high, 5000);
		assertEquals(R.drawable.bluetooth_connected, icon(R.id.bluetoothStatus));
		robot.setSilent(true);
		await(() -> icon(R.id.battery_level) == R.drawable.battery_disconnected, 5000);
		assertEquals(R.drawable.bluetooth_disconnected, icon(R.id.bluetoothStatus));
	}

	AlignPopup openAlignment() {
		shadowOf(activity).clickMenuItem(R.id.action_settings);
		activity.getFragmentManager().executePendingTransactions();
		await(() -> true, 0);
		return (AlignPopup) activity.getFragmentManager().findFragmentByTag("align");
	}

	@Test
	public void alignmentDialogKeepsPaceStopsResetsAndCloses() {
		String move = "\\[RZ\\d.*";
		// the alignment is kept as an Android of today allows it
		shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName())
				.applicationInfo.targetSdkVersion = Build.VERSION_CODES.UPSIDE_DOWN_CAKE;
		AlignPopup popup = openAlignment();
		Dialog dialog = popup.getDialog();
		for (int id : new int[] { R.id.start, R.id.stop, R.id.reset, R.id.close }) {
			Button button = dialog.findViewById(id);
			float word = button.getPaint().measureText(button.getText().toString());
			assertTrue(button.getWidth() - button.getPaddingLeft() - button.getPaddingRight() >= word);
		}
		dialog.findViewById(R.id.start).performClick();
		assertTrue(robot.waitFor("[RZ60+90+90+0+0]", 3000));
		// each move of 60 counts ends in under a second and the run rests a second after it, so
		// six moves take some 12 s unless the robot's replies lag behind
		await(() -> frames(robot, move).size() >= 6, 16000);
		dialog.findViewById(R.id.stop).performClick();
		assertTrue(robot.waitFor("[R3+0;+0]", 1000));
		sleep(1500);
		List<String> sent = robot.frames();
		for (String frame : sent.subList(sent.indexOf("[R3+0;+0]"), sent.size()))
			assertFalse(frame.matches(move));
		// closing waits for the stopped run, which saves nothing
		dialog.findViewById(R.id.close).performClick();
		await(() -> activity.getFragmentManager().findFragmentByTag("align") == null, 5000);
		assertNull(theAlignManager.getInstance().getAlignmentSetting(activity));
		// a run left by closing the dialog is stopped, and saves nothing either
		dialog = openAlignment().getDialog();
		robot.clearFrames();
		dialog.findViewById(R.id.start).performClick();
		assertTrue(robot.waitFor("[RZ60+90+90+0+0]", 3000));
		dialog.findViewById(R.id.close).performClick();
		await(() -> activity.getFragmentManager().findFragmentByTag("align") == null, 5000);
		assertNull(theAlignManager.getInstance().getAlignmentSetting(activity));

		openAlignment();
		// turned, the screen is made again with its dialog
		controller.recreate();
		activity = controller.get();
		dialog = ((AlignPopup) activity.getFragmentManager().findFragmentByTag("align")).getDialog();
		dialog.findViewById(R.id.reset).performClick();
		int[] saved = theAlignManager.getInstance().getAlignmentSetting(activity);
		assertNotNull(saved);
		assertEquals(0, saved[0]);
		assertEquals(0, saved[1]);
		dialog.findViewById(R.id.close).performClick();
	}
}
