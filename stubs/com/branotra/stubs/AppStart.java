package com.branotra.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.branotra.navigatora.DevicePairingActivity;
import com.branotra.navigatora.MainActivity;
import com.branotra.robot.ConnectionManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * THE START, the host's part and not a test: runs the app in Robolectric (the phone's stand-in)
 * with the stand-in robot paired. It starts DevicePairingActivity, follows each activity that one
 * starts as Android would (the last intent wins, and a task-clearing start ends the one before),
 * up to MainActivity connected to the robot. It saves a PNG of each screen under target/screens/
 * and prints the frames the robot received. Run it by name, as the README says; it asserts
 * nothing.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	@Test
	public void start() throws Exception {
		StandInRobot robot = new StandInRobot();
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(DevicePairingActivity.class).setup();
		save(controller.get());
		Intent next = lastStarted(controller.get());
		while (next != null) {
			controller.pause().stop().destroy();
			controller = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup();
			if (controller.get() instanceof MainActivity)
				waitForConnection();
			save(controller.get());
			next = lastStarted(controller.get());
		}
		System.out.println("Frames the robot received:");
		for (String frame : robot.frames())
			System.out.println("  " + printable(frame));
		controller.pause().stop().destroy();
		robot.close();
	}

	static Intent lastStarted(Activity activity) {
		Intent last = null;
		for (Intent i = shadowOf(activity).getNextStartedActivity(); i != null; i = shadowOf(activity).getNextStartedActivity())
			last = i;
		return last;
	}

	/** Waits for the connection, the taco's start and the first battery readings. */
	static void waitForConnection() throws InterruptedException {
		for (int i = 0; i < 300 && !ConnectionManager.getInstance().isConnected(StandInRobot.NAME); i++)
			Thread.sleep(10);
		Thread.sleep(3000);
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void save(Activity activity) throws Exception {
		shadowOf(Looper.getMainLooper()).idle();
		View view = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		File dir = new File("target/screens");
		dir.mkdirs();
		File file = new File(dir, activity.getClass().getName() + ".png");
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Screen " + activity.getClass().getName() + ": " + file);
	}

	static String printable(String frame) {
		StringBuilder s = new StringBuilder();
		for (char c : frame.toCharArray())
			s.append(c >= 0x20 && c < 0x7F ? String.valueOf(c) : String.format("\\x%02X", (int) c));
		return s.toString();
	}
}
