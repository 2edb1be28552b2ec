/*
 * Brings a motor from its current speed into motion and then settles it at a chosen cruise speed.
 * startX() reads the current speed and rotation count from the shared iSensor. accelerate() then
 * steps the speed up through increaseSpeed() on a timed schedule until isMoving() sees the
 * rotation count rise. Finally adjustSpeed() sets the cruise value from the speeds table. cancel()
 * may be called from another thread and stops the ramp at its next check.
 */
package com.branotra.blocks;

import android.util.Log;

public class StartSequence {
	/**
	 * Cruise speeds for speed factors 1, 2 and 3; adjustSpeed() indexes this table with the factor
	 * minus one.
	 */
	final int[] speeds = new int[] { 35, 40, 45 };
	final int FRONT_BIT = 120;
	final int REAR_BIT = 190;
	final int BATTERY = 130;
	final int BRAIN = 50;
	final int OBSTACTLE_BIT = 50;
	final int MUSIC_BIT = 65;
	final int LED_BIT = 80;
	final int LIGHT_BIT = 30;
	final int BASIC_CONFIG = 490;
	static final int INTERNAL_RESISTANCE_FWD = 94;// 84+10 to account for
													// noise;

	static final int INTERNAL_RESISTANCE_REVERSE = 65;
	float _oldRotations;
	iSensor m_sensor = null;
	int direction = 1;
	float _currentSpeed = 0;
	float _oldSpeed = 0;
	int _startSpeedFactor = 0;
	volatile boolean _cancelled = false;
	
	/**
	 * Number of 10 ms polls to wait at each ramp step before the next increase. Forward allows 10
	 * steps, and the first step lasts 250 ms.
	 */
	static final  int[] speedDurationForward={25, 20, 15, 10, 10, 8, 8, 6,6, 4};
	
	
	static final  int[] speedDurationReverse={20, 15, 10, 10, 10, 8, 8, 8,6, 6, 4,4,4 };

	public StartSequence(iSensor sensor) {
		m_sensor = sensor;
	}

	/**
	 * Returns the signed final speed; for example, finalSpeed 3 in reverse gives 45 * -1 = -45. A
	 * finalSpeed outside 1..3 falls back to factor 2 and leaves _startSpeedFactor at its previous
	 * value.
	 */
	public int startX(boolean forward, int finalSpeed) {
		long t = System.currentTimeMillis();
		// A cancel ends the start it comes in; each start begins uncancelled.
		_cancelled = false;
		if (forward == false)
			direction = -1;
		else
			direction = 1;

		if (finalSpeed == 1) {
			_startSpeedFactor = 0;
		} else if (finalSpeed == 2) {
			_startSpeedFactor = 4;
		} else if (finalSpeed == 3) {
			_startSpeedFactor = 8;
		}

		_currentSpeed = m_sensor.getSpeed();

		_oldRotations = m_sensor.getRotations();
		// how do we ensure that we have received the response for the current
		// speed
		m_sensor.enableTaco(4, true);
		int tryCount = 0;

		// The pre-increment in ++tryCount < 3 allows at most two ramp passes.
		while (!isMoving() && ++tryCount < 3 && !isCancelled()) {
			accelerate();
		}

		m_sensor.enableTaco(4, false);

		long t1 = System.currentTimeMillis();
		Log.d("StartAlog", "StartTime:" + (t1 - t));

		int speedFactor = 2;
		if (finalSpeed > 0 && finalSpeed <= 3)
			speedFactor = finalSpeed;

		int speed = adjustSpeed(speedFactor);
		return speed;
	}

	public void cancel() {
		_cancelled = true;
	}

	boolean isCancelled() {
		return _cancelled;
	}

	/**
	 * Raises the speed once, then polls every 10 ms, raising it again after speedDuration[repeat]
	 * polls. The loop ends when motion is seen, on cancel, or once every table entry is used; the
	 * last check also keeps repeat inside the table.
	 */
	void accelerate() {
		int repeat = 0;
		int sleepCount = 0;
		
		int max_speed_count = speedDurationForward.length;
		int[] speedDuration = speedDurationForward;
		
		if (direction == -1)
		{
			max_speed_count = speedDurationReverse.length;
			speedDuration = speedDurationReverse;
		}
		
		increaseSpeed();

		while (true) {
			if (isMoving() || repeat >= max_speed_count)
				break;

			if (isCancelled())
				break;
			if (sleepCount == speedDuration[repeat]) {
				repeat++;
				increaseSpeed();
				sleepCount = 0;
			}

			try {
				Thread.sleep(10);
				sleepCount++;
			} catch (InterruptedException e) {

				e.printStackTrace();
				// an interrupt ends the ramp as cancel() does
				cancel();
				Thread.currentThread().interrupt();
			}

		}
	}

	int getBatteryFactor() {
		return 1;
	}

	/**
	 * Compares against the reading from the previous call and moves the baseline on every call, so
	 * it reports only a strict rise since the last check.
	 */
	boolean isMoving() {
		float rotations = m_sensor.getRotations();
		boolean bRet = false;
		if (rotations <= _oldRotations + 0) {
			_oldRotations = rotations;
		} else {
			_oldRotations = rotations;
			bRet = true;
		}
		return bRet;

	}

	int getWeightFactor() {
		return 0;
	}

	int getSurfaceFactor() {
		return 1;
	}

	int adjustSpeed(int speedFactor) {
		int speed;
		try {
			Thread.sleep(50);
		} catch (InterruptedException e) {

			e.printStackTrace();
		}
		speed = speeds[speedFactor - 1];
		speed = speed * getBatteryFactor();
		speed = speed * direction;
		m_sensor.setSpeed(speed);

		try {
			Thread.sleep(50);
		} catch (InterruptedException e) {

			e.printStackTrace();
		}

		return speed;
	}

	void increaseSpeed() {
		int internal_resistance = INTERNAL_RESISTANCE_FWD + _startSpeedFactor;
		if (direction == -1)
			internal_resistance = INTERNAL_RESISTANCE_REVERSE
					+ _startSpeedFactor;

		// From rest, or from any speed below it, the first step jumps straight to the threshold;
		// e.g. forward with factor 4 gives 94 + 4 = 98.
		if (_currentSpeed < internal_resistance) {
			_currentSpeed = internal_resistance;
			m_sensor.setSpeed((int) _currentSpeed * direction);
			Log.d("StartAlog", "AS:" + _currentSpeed);
		}

		else if (_currentSpeed == internal_resistance) {
			_oldSpeed = _currentSpeed;
			_currentSpeed = (_currentSpeed * 1.03f);
			_currentSpeed = _currentSpeed + getWeightFactor();
			_currentSpeed = _currentSpeed * getBatteryFactor();
			m_sensor.setSpeed((int) _currentSpeed * direction);
			Log.d("StartAlog", "ASI:" + _currentSpeed);
		}

		else if (_currentSpeed > internal_resistance) {
			_oldSpeed = _currentSpeed;
			_currentSpeed = (_currentSpeed * 1.02f);
			_currentSpeed = _currentSpeed + getWeightFactor();
			_currentSpeed = _currentSpeed * getBatteryFactor();
			m_sensor.setSpeed((int) _currentSpeed * direction);
			Log.d("StartAlog", "ASR:" + _currentSpeed);
		}
	}

}
