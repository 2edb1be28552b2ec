package com.branotra.blocks;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

/**
 * BatteryLevelDeduction, iBrainMessage's parsers and CustomLogger's files.
 */
@RunWith(RobolectricTestRunner.class)
public class ParsingTest {

	static int deduce(BatteryLevelDeduction deduction, String reply, int times) {
		int level = -2;
		for (int i = 0; i < times; i++)
			level = deduction.deduce(reply);
		return level;
	}

	@Test
	public void batteryLevelChangesOnlyAfterFiveMatchingReadings() {
		BatteryLevelDeduction deduction = new BatteryLevelDeduction();
		assertEquals(BatteryLevelDeduction.kBatteryLevelUnknown, deduction.deduce("R=0;0"));
		assertEquals(BatteryLevelDeduction.kBatteryLevelUnknown, deduce(deduction, "BB=700", 4));
		assertEquals(BatteryLevelDeduction.kBatteryLevelLow, deduction.deduce("BB=700"));
		// the held level gives way on the sixth reading of another
		assertEquals(BatteryLevelDeduction.kBatteryLevelLow, deduce(deduction, "BB=725", 5));
		assertEquals(BatteryLevelDeduction.kBatteryLevelMedium, deduction.deduce("BB=725"));
		// the higher of the brain's and the drive's reading counts
		assertEquals(BatteryLevelDeduction.kBatteryLevelMedium, deduce(deduction, "RB=760", 5));
		assertEquals(BatteryLevelDeduction.kBatteryLevelHigh, deduction.deduce("RB=760"));
		deduction.reset();
		assertEquals(BatteryLevelDeduction.kBatteryLevelUnknown, deduction.deduce("R^B"));
	}

	@Test
	public void brainMessagesParseInEachForm() {
		assertTrue(iBrainMessage.isTacoMessage("R#={12,30,#}"));
		assertArrayEquals(new float[] { 12, 30 }, iBrainMessage.parseRotations("R#={12,30,#}"), 0);
		assertArrayEquals(new float[] { 0, 5 }, iBrainMessage.parseRotations("R={5@1,#}"), 0);
		// the bad marker taken off leaves too short a message
		assertFalse(iBrainMessage.isTacoMessage("\u0003R#"));

		assertTrue(iBrainMessage.isSpeedMessage("R=-90;-95"));
		assertArrayEquals(new int[] { -90, -95 }, iBrainMessage.parseSpeed("R=-90;-95"));
		assertArrayEquals(new int[] { 40, 40 }, iBrainMessage.parseSpeed("R=40"));
		assertFalse(iBrainMessage.isSpeedMessage("R=T1%"));
		assertTrue(iBrainMessage.isTacoEnabledMessage("R=T1%"));
		assertTrue(iBrainMessage.isTacoDisabledMessage("R=T0%"));

		assertTrue(iBrainMessage.isDistanceMessage("{42}"));
		assertFalse(iBrainMessage.isDistanceMessage("{1,2}"));
		assertEquals(42, iBrainMessage.parseDistance("{42}"));
		assertEquals(42, iBrainMessage.parseDistance("{42@3}"));
		assertEquals(42, iBrainMessage.parseDistance("{42}\r"));

		assertArrayEquals(new float[] { 1.5f, -2.25f, 3 }, iBrainMessage.parseXYMessage("RX={XY=1.50,-2.25,+3.00}"), 0);
		assertArrayEquals(new int[] { 89, 103, 7 }, iBrainMessage.parseIR("S#=89,103,7", false));
		assertArrayEquals(new int[] { 101, 96, -1 }, iBrainMessage.parseIR("I#={101@L(99:1),96@R(99:1),-1}", true));
		assertTrue(iBrainMessage.isIRSensorMessage("I#=1,2", true));
		assertTrue(iBrainMessage.isColorSensorMessage("C#={-10,20,30@W}"));
		assertArrayEquals(new int[] { -10, 20, 30 }, iBrainMessage.parseColor("C#={-10,20,30@W}"));
		assertArrayEquals(new int[] { 100, 100, 1, 1, 20 }, iBrainMessage.parseMetaCommandMessage("BC100,100,1,1,20"));
		assertArrayEquals(new float[] { 1, 0, 0.212f, 0.782f, 260.957f },
				iBrainMessage.parseGyroMessage("G=0000.212,000.782,260.957@0"), 0.0001f);
		assertEquals(3, iBrainMessage.isTurnMessage("{RZ2}"));
		assertEquals(0, iBrainMessage.isTurnMessage("RZ2"));

		assertTrue(iBrainMessage.isBrainWhoAmIMessage("@Brain$Date;RDr=0"));
		assertEquals(";RDr=0", iBrainMessage.parseBrainWhoAmIMessage("@Brain$Date;RDr=0"));
		assertTrue(iBrainMessage.isSendFailedMessage("R^#,Send_Failed"));
		assertTrue(iBrainMessage.isHeartBeatMessage("B.0^"));
		assertTrue(iBrainMessage.isTurningOverMessage("FFZO1"));
	}

	static String read(String name) throws Exception {
		File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS);
		return new String(Files.readAllBytes(new File(dir, name).toPath()));
	}

	@Test
	public void loggerNumbersItsFilesAndRotatesTheOldest() throws Exception {
		CustomLogger.storeRuns(2);
		try {
			for (String line : new String[] { "one", "two", "three", "four" }) {
				CustomLogger.clear();
				CustomLogger.d(line);
			}
			// the fourth run found every slot taken: the oldest went, the others moved down
			assertEquals("two\n", read("gamemaker0.txt"));
			assertEquals("three\n", read("gamemaker1.txt"));
			assertEquals("four\n", read("gamemaker2.txt"));
			CustomLogger.d("more");
			assertEquals("four\nmore\n", read("gamemaker2.txt"));

			CustomLogger.e("bad");
			assertEquals("bad\n", read("Error.txt"));
			CustomLogger.deleteAllLogs();
			assertFalse(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS), "Error.txt").exists());
		} finally {
			CustomLogger.storeRuns(5);
			CustomLogger.clear();
		}
	}
}
