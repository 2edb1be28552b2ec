/*
 * Defines the type codes that tag each sensor reading, all distinct, and the callbacks that
 * receive them. iSensor passes one of these codes with every value it forwards.
 */
package com.branotra.blocks;

public interface  iSensorListener {
	final static  int SONIC_SENSOR = 0;
	final static  int TACO_SENSOR_ROT = 1;
	final static  int TACO_SENSOR_ROT2 = 7;
	final static  int TACO_SENSOR_RPM = 2;
	final static  int TACO_SENSOR_RPM2 = 8;
	final static  int LIGHT_SENSOR = 3;
	final static  int SOUND_SENSOR = 4;
	final static  int SPEED = 5;
	final static  int SPEED2 = 9;
	final static  int FRONT_MOTOR = 6;
	final static  int COLOR = 12;
	final static  int IR = 11;
	final static  int I_SENSOR = 14;
	final static int GYRO_SENSOR = 15;
	final static int XY=10;
	final static int META_COMMAND = 13;
	final static int TURN_MESSAGE=16;
	final static String[] names = { "Sonic", "ROT", "RPM", "LIGHT", "SOUND",
		"SPEED" };
	/**
	 * readSensor indexes this by type code for codes 0 to SOUND_SENSOR when num mode is off, so
	 * code 0 gives 'S'.
	 */
	static final String SENSORS = "SRRLS";

	public void handleSensorData(float data, int type);
	public void handleSensorData(boolean data, int type);
	public void handleSensorData(int data, int type);
	public void handleSensorData(String data, int type);
	public void handleSensorData(float[] data, int type);
}
