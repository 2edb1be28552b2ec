package com.branotra.blocks;

import android.util.Log;

import com.branotra.robot.CommandControl;
import com.branotra.robot.GenericCommand;
import com.branotra.robot.IResponseListener;

import java.util.Date;

/**
 * Singleton front end over the motor and sensor objects; most calls build them lazily through
 * initialise(), but cancel, setSpeed, turn, stopSensor and startSensor assume that already
 * happened.
 */
public class MobileBitWrapper implements iBlockBrainListener, iSensorListener, IResponseListener {
	// Scope:: generally the mobilebit library will not have to be used by apps.
	// Commands will be passed by the internal implementation. The Move
	// Primitive/ Fundamental
	// implemented this class.

	public final static int kFORWARD = 1;
	public final static int kREVERSE = 2;
	public final static int kRIGHT_TURN = 3;
	public final static int kLEFT_TURN = 4;

	public final static int kSPEED_0 = 100;
	public final static int kSPEED_1 = 101;
	public final static int kSPEED_2 = 102;
	public final static int kSPEED_3 = 103;
	public final static int kSPEED_4 = 104;
	public final static int kSPEED_5 = 105;
	public final static int kSPEED_6 = 106;
	public final static int kSPEED_7 = 107;

	static MobileBitWrapper _instance = null;
	iBlocksMotor _motor = null;
	BluetoothChannelSender _sender = null;
	iSensor _sensorXFace = null;
	boolean bInitialized = false;

	// starts the robot moving in the given direction

	public boolean start(int direction, int speedFactor) {
		// Builds motor and sensor on first use, so start() is a valid first call.
		initialise();
		_sensorXFace.resume();
		if (direction == kFORWARD) {
			_motor.start(true, speedFactor);
		} else {
			_motor.start(false, speedFactor);
		}
		return true;
	}

	public boolean move(int direction, int unitOfDistance, int speedFactor) {
		// if robot already moving in the given direction, the move is issued
		// directly instead of starting again from standstill.
		initialise();
		// Cleared first so a cancel from an earlier move does not abort this one.
		_motor.clearCancelFlag();
		_sensorXFace.resume();
		int speed = _sensorXFace.getSpeed();

		if (direction == kFORWARD) {
			// A motor turning the other way is stopped and treated as standing, so the start
			// branch below runs.
			if (_motor.isFwdDirection() == false) {
				_motor.set_speed(0);
				speed = 0;
			}

			if (speed == 0) {
				Log.d("StartAlog", "Issuing start");
				float currentRotation = _sensorXFace.getRotations();
				_motor.start(true, speedFactor);
				float finalRotation = _sensorXFace.getRotations();
				// rotations already covered while starting are deducted from the move
				float rotation = finalRotation - currentRotation;
				Log.d("StartAlog", "Issuing Move");
				// Distance units are doubled into rotations; e.g. 5 units with 1.5 rotations
				// covered during start leaves 10 - 1.5 = 8.5.
				_motor.Move_rotation_Ex((unitOfDistance * 2) - rotation);

			} else {
				Log.d("StartAlog", "Issuing Move");
				// Already moving in this direction, so no start ramp and nothing to deduct.
				_motor.Move_rotation_Ex(unitOfDistance * 2);
			}
		} else {
			// Any direction other than kFORWARD is driven as reverse.
			if (_motor.isFwdDirection()) {
				_motor.set_speed(0);
				speed = 0;
			}
			if (speed == 0) {
				Log.d("StartAlog", "Issuing start");
				float currentRotation = _sensorXFace.getRotations();
				_motor.start(false, speedFactor);
				float finalRotation = _sensorXFace.getRotations();
				float rotation = finalRotation - currentRotation;
				Log.d("StartAlog", "Issuing Move");
				_motor.Move_rotation_Ex((unitOfDistance * 2) - rotation);
			} else {
				Log.d("StartAlog", "Issuing Move");
				_motor.Move_rotation_Ex(unitOfDistance * 2);
			}
		}
		return true;
	}

	public void hacky_move_dualmotors(float rotation) {
		initialise();
		// The mask 2 + 4 = 6 is passed as given.
		_sensorXFace.enableTaco(2 + 4, true);
		_motor.clearCancelFlag();
		_sensorXFace.resume();
		_motor.Move_rotation_Ex(rotation * 1.0f);
	}

	// cancels an ongoing motor activity started by one of the following API
	// move(int direction, int unitOfDistance,int speedFactor)
	// start(int direction,int speedFactor)
	public void cancel() {
		_motor.cancel();
	}

	public void changeSpeed(int speedLevel) {
		initialise();
		// Clamped to 1..10, then mapped to 42..60; e.g. level 5 gives 5 * 2 + 40 = 50.
		if (speedLevel < 1) {
			speedLevel = 1;
		}
		if (speedLevel > 10) {
			speedLevel = 10;
		}
		speedLevel = speedLevel * 2;
		speedLevel = speedLevel + 40;

		_motor.set_speed(speedLevel);
	}

	// 100 kSPEED_0; 101-kSPEED_1; 102-kSPEED_2; 103-kSPEED_3; 104-kSPEED_4;105
	// kSPEED_5; 106 kSPEED_6;107 kSPEED_7

	public void setSpeed(int speedlevel) {
		int speed = _motor.get_speed();

		// From standstill the robot is first started, keeping its last direction at speed factor
		// 2, before the level is applied.
		if (speed == 0) {
			start(_motor.isFwdDirection() ? kFORWARD : kREVERSE, 2);
		}

		if (speedlevel == kSPEED_1) {
			_motor.set_speed(35);
		} else if (speedlevel == kSPEED_2) {
			_motor.set_speed(38);
		} else if (speedlevel == kSPEED_3) {
			_motor.set_speed(41);
		} else if (speedlevel == kSPEED_4) {
			_motor.set_speed(44);
		} else if (speedlevel == kSPEED_5) {
			_motor.set_speed(47);
		} else if (speedlevel == kSPEED_6) {
			_motor.set_speed(50);
		} else if (speedlevel == kSPEED_7) {
			_motor.set_speed(53);
		}
		// kSPEED_0 stops; levels outside 100..107 leave the speed unchanged.
		if (speedlevel == kSPEED_0) {
			_motor.set_speed(0);
		}
	}

	public void stopSensor() {
		_sensorXFace.pause();
	}

	public void startSensor() {
		_sensorXFace.resume();
	}

	// to change direction the speed gets zeroed and the robot is started
	// again in the new direction.
	public void changeDirection(int iFwdDirection) {
		initialise();
		_sensorXFace.resume();
		if (iFwdDirection == kFORWARD) {
			if (_motor.isFwdDirection() == false) {
				_motor.set_speed(0);
				_motor.start(true, 2);
			}
		} else {
			if (_motor.isFwdDirection()) {
				_motor.set_speed(0);
				_motor.start(false, 2);
			}
		}
	}

	// stop call will call the set_speed0
	public boolean stop() {
		Log.d("rotations", "starting speed 0");
		// stop only when the motor has been initialised.

		if (_motor != null) {
			_motor.set_speed(0);
			_sensorXFace.pause();
		}
		Log.d("rotations", "done speed 0");
		return true;
	}

	public boolean turn(int direction, int angle, int turnDirection) {
		boolean bRet = true;

		// Reverse and forward turns pass different factors to TurnAngle_HW; any other direction or
		// turn value returns false without moving.
		if (direction == kREVERSE) {

			if (turnDirection == kRIGHT_TURN) {
				_motor.TurnAngle_HW(angle, true, 2.99f);
			} else if (turnDirection == kLEFT_TURN) {
				_motor.TurnAngle_HW(angle, false, 2.99f);
			} else
				bRet = false;
		} else if (direction == kFORWARD) {

			if (turnDirection == kRIGHT_TURN) {
				_motor.TurnAngle_HW(angle, true, 3.24f);
			} else if (turnDirection == kLEFT_TURN) {
				_motor.TurnAngle_HW(angle, false, 3.24f);
			} else
				bRet = false;
		} else
			bRet = false;

		return bRet;
	}

	void initialise() {
		if (bInitialized == false) {
			_sender = new BluetoothChannelSender();
			_sensorXFace = new iSensor(this, _sender);
			_motor = new iBlocksMotor(_sensorXFace);
			// Registered for responses starting with "{", which are routed to the sensor in
			// onReceived.
			CommandControl.getInstance().registerResponseListeners("{", this);
			bInitialized = true;
		}
	}

	// call this to reset the library state but will need to be initialised
	// again to
	// start calling the library.
	void uninitialise() {
		if (bInitialized == true) {
			// The sender is kept; the listener registration goes with motor and sensor, as
			// initialise() makes it again.
			CommandControl.getInstance().unregisterResponseListener(this);
			_motor.set_speed(0);
			_sensorXFace = null;
			_motor = null;
			bInitialized = false;

		}
	}

	public static MobileBitWrapper getInstance() {
		if (_instance == null) {

			_instance = new MobileBitWrapper();
		}
		return _instance;
	}

	static void suspendInstance() {
		if (_instance != null) {
			// Assumes the instance has been initialised, since _sensorXFace is otherwise null.
			_instance._sensorXFace.reset();
		}
	}

	private MobileBitWrapper() {
	}

	// /<summary>
	// /handleBrainMessage(message, ack) implementation of Interface- to receive command
	// responses
	// /</summary>
	public void handleBrainMessage(String message, String ack) {
		Log.d("rotation", Thread.currentThread().getId() + ":received:"
				+ message + ":" + new Date().getTime());

		if (_sensorXFace.handleMessage(message)) {

		}
	}

	// /----------------------CallBacks from iSensor
	// ----------------------/

	public void handleSensorData(String data, int dataType) {

	}

	public void handleSensorData(float[] data, int type) {
		// over ride the processing in iSensor if required, type is a guide for
		// how data is arranged- application will have to parse/interpret

	}

	public void handleSensorData(float data, int dataType) {
		// handle float value on the local end

	}

	public void handleSensorData(int data, int dataType) {
		// handle int value on the local end

	}

	public void handleSensorData(boolean data, int dataType) {
		// handle boolean on the local end

	}

	/**
	 * Accepts every command and sends nothing.
	 */
	class QueueSender implements iCommandSender {
		@Override
		public boolean sendCommand(String command) throws Exception {
			return true;
		}
	}

	class BluetoothChannelSender implements iCommandSender {
		@Override
		public boolean sendCommand(String command) throws Exception {
			// send command
			Log.d("rotation", Thread.currentThread().getId() + ":send:"
					+ command + ":" + new Date().getTime());
			// Sent through the high-priority path; the result is always reported as success.
			CommandControl.getInstance().executeNow(new GenericCommand(command), true);
			if(command.contains("[R+0]"))
			{
				Log.d("rotations", "stopping the robot:"+command);
			}
			return true;
		}

		public void switchToLowPiroity()
		{
			
		}

		public void switchToHighPiroity()
		{
			
		}
	}

	@Override
	public void onReceived(String message, long timeStamp) {
		Log.d("rotation", Thread.currentThread().getId() + ":received:"
				+ message + ":" + new Date().getTime());

		if (_sensorXFace.handleMessage(message)) {

		}
	}

}
