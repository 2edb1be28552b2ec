package com.branotra.robot;

import static com.branotra.robot.RobotLink.await;
import static com.branotra.robot.RobotLink.frames;
import static com.branotra.robot.RobotLink.sleep;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.branotra.stubs.StandInRobot;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The Robot state API, the sensors and the LED commands, against the stand-in
 * robot.
 */
@RunWith(RobolectricTestRunner.class)
public class RobotTest {
	final List<String> heard = Collections.synchronizedList(new ArrayList<String>());
	final Robot bot = RobotState.getInstance();
	final StandardRobotStateListener standard = new StandardRobotStateListener();
	final Recorder recorder = new Recorder();

	class Recorder implements RobotStateListener, IRobotErrorListener {
		public boolean onMove(SpeedEvent event) {
			return false;
		}

		public boolean onTurn(TurnEvent event) {
			return false;
		}

		public boolean onStart() {
			return heard.add("start");
		}

		public boolean onStop() {
			return heard.add("stop");
		}

		public boolean onCommunicationError(ErrorEvent event) {
			return heard.add("communication");
		}

		public boolean onSensorState(SensorStateEvent event) {
			return false;
		}

		public boolean onObjectDetected(ProximityEvent event) {
			return heard.add("object:" + event.Distance);
		}

		public void onError(ErrorEvent error) {
			heard.add("error:" + error.ErrorMsg);
		}
	}

	@After
	public void tearDown() {
		bot.removeListener(standard);
		bot.removeListener(recorder);
		RobotLink.reset();
	}

	@Test
	public void robotStartsSendsItsEventsShowsTheMatrixAndStops() {
		StandInRobot robot = new StandInRobot();
		BluetoothChannel.getInstance().set_deviceName(StandInRobot.NAME);
		bot.setSpeed(0);
		bot.setDirection(RobotState.FORWARD);
		bot.set_currentTurn(RobotState.STRAIGHT);
		bot.addListener(standard);
		bot.addListener(recorder);
		assertTrue(bot.start());
		assertEquals(asList("start"), heard);
		assertTrue(CommandControl.getInstance().isWorking());

		bot.changeSpeed(3);
		bot.changeDirection(RobotState.REVERSE);
		bot.turn(RobotState.RIGHT, 30);
		bot.enableObstacleSensor();
		bot.disableObstacleSensor();
		// column 0 lit red in the rows that make its byte '[', which goes out escaped
		LedMatrix matrix = new LedMatrix();
		for (int row : new int[] { 7, 6, 4, 3, 1 })
			matrix.set(row, 0, LedMatrix.kCOLOR_ONE);
		bot.showLED(matrix);
		// speeds 0 to 7 are the letters A to H forward and I to P reverse
		List<String> sent = asList("RZ", "RG", "RE", "RD", "RA", "RY", "RL", "RL", "[F58]", "%0?%",
				"[D\u0001\u00FE\\" + "\0".repeat(7) + "]", "[D\u0002\u00FF" + "\0".repeat(8) + "]");
		await(() -> robot.frames().size() == sent.size(), 5000);
		assertEquals(sent, robot.frames());

		assertTrue(bot.stop());
		assertEquals(asList("start", "stop"), heard);
		assertFalse(BluetoothChannel.getInstance().isConnected());
	}

	@Test
	public void robotThatCannotOpenReportsACommunicationError() {
		new StandInRobot();
		BluetoothChannel.getInstance().set_deviceName("IBLOCKS-9");
		standard.set_errorListener(recorder);
		bot.addListener(standard);
		bot.addListener(recorder);
		assertFalse(bot.start());
		assertEquals(asList("error:Falied to connect", "communication"), heard);
	}

	@Test
	public void sensorsReadTheRobotsReplies() throws Exception {
		StandInRobot robot = RobotLink.connect().robot;
		robot.setBattery(720);
		BatteryLevelSensor battery = new BatteryLevelSensor(true, 100);
		battery.start();
		await(() -> battery.getLevel() == 720 && frames(robot, "\\[[BR]B\\]").size() >= 4, 2000);
		assertEquals(asList("[BB]", "[RB]", "[BB]", "[RB]"), frames(robot, "\\[[BR]B\\]").subList(0, 4));
		battery.stop();
		assertEquals(-1, battery.getLevel());
		// a reply with text after its number is read, and the link reads on after it
		BatteryLevelSensor plain = new BatteryLevelSensor();
		plain.start();
		robot.send("BB=730 x");
		await(() -> plain.getLevel() == 730, 1000);
		plain.stop();

		InstalledComponents parts = new InstalledComponents();
		assertTrue(parts.queryHardware(1000));
		assertTrue(parts.isMusicBitInstalled());

		DeamonQuerySensors daemon = new DeamonQuerySensors(100);
		daemon.add(new GenericCommand("[G#]"));
		daemon.add(new GenericCommand("[I#]"));
		daemon.start();
		await(() -> frames(robot, "\\[[GI]#\\]").size() >= 4, 2000);
		daemon.stop();
		assertEquals(asList("[G#]", "[I#]", "[G#]", "[I#]"), frames(robot, "\\[[GI]#\\]").subList(0, 4));

		ObstacleSensor obstacle = new ObstacleSensor();
		obstacle.start();
		try {
			obstacle.start();
			fail("a second start");
		} catch (Exception expected) {
		}
		robot.send("{42@1}");
		assertTrue(obstacle.waitForReading(1000));
		assertEquals(42, obstacle._distance);
		sleep(300);
		assertFalse(obstacle.isOk());
		obstacle.stop();

		CommandControl.getInstance().registerResponseListeners("{", new ObjectSensorListener(recorder));
		robot.send("{0}");
		robot.send("{35}");
		await(() -> heard.contains("object:35"), 1000);
		assertEquals(asList("object:35"), heard);
		assertEquals(35, RobotState.getInstance().get_distance());
	}

	@Test
	public void ledCommandsSendTheirFrames() {
		StandInRobot robot = RobotLink.connect().robot;
		new LEDColor("eyes", LEDColor.kGREEN, LEDColor.FULL_EYE).execute();
		new LEDOperations("wink", LEDOperations.kWink, LEDOperations.kNONE).execute();
		new LEDOperations("blink", LEDOperations.kBlink, LEDOperations.kLEFT_EYE).execute();
		new LEDOperations("blink", LEDOperations.kBlink, LEDOperations.kRIGHT_EYE).execute();
		new LEDOperations("blink", LEDOperations.kBlink, LEDOperations.kBOTHEYES).execute();
		new LEDOperations("chase", LEDOperations.kChase, LEDOperations.kNONE).execute();
		new LEDOperations("normal", LEDOperations.kNormal, LEDOperations.kNONE).execute();
		List<String> sent = asList("[DC\u0001\u00FF]", "[DW\u0001\n]", "[DB\n\u0001]", "[DB\n\u0002]", "[DB\n\u0000]", "[DN\u0000]");
		await(() -> frames(robot, "(?s)\\[D.*").size() == sent.size(), 2000);
		assertEquals(sent, frames(robot, "(?s)\\[D.*"));
	}
}
