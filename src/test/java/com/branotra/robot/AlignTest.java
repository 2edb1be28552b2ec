/*
 * Robolectric tests drive the wheel alignment screen and TacoAlign against a StandInRobot reached
 * through RobotLink.connect(). The screen test starts AlignActivity through theAlignManager and
 * runs a short alignment. It checks the forward and backward move frames, that a paused screen
 * stops asking for rotations, and that a new screen shows the saved result. The TacoAlign test
 * gives the two wheels unequal speeds, runs the correction loop on its own thread, and checks that
 * it speeds up the second wheel and then returns when stopped.
 */
package com.branotra.robot;

import static com.branotra.robot.RobotLink.await;
import static com.branotra.robot.RobotLink.frames;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.branotra.stubs.StandInRobot;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The wheel alignment screen, and TacoAlign's live correction.
 */
@RunWith(RobolectricTestRunner.class)
public class AlignTest {
	/**
	 * JUnit builds a new test object for each test, so each test gets its own motor.
	 */
	final MotorAlignmentImpl motor = new MotorAlignmentImpl();

	/**
	 * This runs after both tests, including the screen test, which never initialises the motor
	 * itself.
	 */
	@After
	public void tearDown() {
		motor.uninitialise();
		RobotLink.reset();
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void alignmentScreenRunsToItsFinalLabelAndShowsTheSavedResultNextTime() {
		StandInRobot robot = RobotLink.connect().robot;
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		// The host only starts AlignActivity here; the test builds that activity from the started
		// intent.
		theAlignManager.getInstance().showAlign(motor, host);
		Intent intent = shadowOf(host).getNextStartedActivity();
		assertEquals(AlignActivity.class.getName(), intent.getComponent().getClassName());

		ActivityController<AlignActivity> controller = Robolectric.buildActivity(AlignActivity.class, intent).setup();
		AlignActivity align = controller.get();
		((EditText) align.findViewById(R.id.max)).setText("1");
		((EditText) align.findViewById(R.id.frames)).setText("12");
		// With max 1 and frames 12, the run's moves use 12 counts, which is why the frames checked
		// below read RZ12 forward and backward.
		align.findViewById(R.id.align_align).performClick();
		await(() -> text(align, R.id.align_result).startsWith("FINAL::"), 15000);
		assertTrue(robot.frames().contains("[RZ12+90+90+0+0]"));
		assertTrue(robot.frames().contains("[RZ12-90-90+0+0]"));
		controller.pause();
		// the paused screen leaves the motor it was given: no more rotation queries
		robot.clearFrames();
		// Half a second with no [R#] frame shows that no rotation query loop is left running.
		RobotLink.sleep(500);
		assertFalse(robot.frames().contains("[R#]"));
		controller.stop().destroy();

		// The same intent builds a second screen, which reads the alignment stored by the finished
		// run.
		AlignActivity again = Robolectric.buildActivity(AlignActivity.class, intent).setup().get();
		await(() -> true, 0);
		assertEquals("Old Align::0,0", text(again, R.id.align_label));
	}

	@Test
	public void tacoAlignEvensOutWheelsThatDriftApartUntilStopped() throws Exception {
		StandInRobot robot = RobotLink.connect().robot;
		motor.initialise();
		// The first wheel gets 90 and the second 60, and the next line waits until the motor
		// reports both values back.
		motor.sendSpeedAlign(90, 60);
		await(() -> motor.getSpeedAlign() == 90 && motor.getSpeed2Align() == 60, 2000);
		TacoAlign align = new TacoAlign(motor);
		// start() blocks while the loop runs, so it runs on its own thread; stop() from the test
		// thread must end it within the one second allowed to join.
		Thread thread = new Thread(() -> align.start());
		thread.start();
		// the first wheel runs ahead: the second is sped up by the speed step
		await(() -> frames(robot, "\\[R3.*").contains("[R3+90;+95]"), 5000);
		align.stop();
		thread.join(1000);
		assertFalse(thread.isAlive());
	}
}
