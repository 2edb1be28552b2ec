/*
 * Tracks two rotation counters from the robot, fed by replies that CommandControl routes to
 * onReceived() under the "{" listener key. start() registers the listener and creates a paused
 * RotationQuerySlave whose periodic queries prompt those replies. resume() and pause() gate the
 * polling, and stop() tears it down and zeroes all state so start() can run again. Each accepted
 * reply stores raw ticks, rotations as ticks divided by kTACO_FACE, and a local timestamp that
 * isOk() and the wait methods use to judge freshness.
 */
package com.branotra.blocks;

import android.util.Log;

import com.branotra.robot.CommandControl;
import com.branotra.robot.GenericCommand;
import com.branotra.robot.IResponseListener;

public class TacoSensor implements IResponseListener {

	// ticks per rotation
	final int kTACO_FACE = 12;

	RotationQuerySlave _rotationQuerySlave;
	final String ME_str = "TacoSensor::";

	/**
	 * Stays -1 after start() until the first parsed reply arrives.
	 */
	float _rotations;
	float _rotations2;

	float _raw_rot1;
	float _raw_rot2;

	long _timeStamp;

	boolean _bStarted = false;

	public TacoSensor() {

	}

	public float getRotations() {
		return _rotations;
	}
	
	public float getRotations2() {
		return _rotations2;
	}

	public int getRawRotations1() {
		return Math.round(_raw_rot1);
	}
	
	public int getRawRotations2() {
		return Math.round(_raw_rot2);
	}

	/**
	 * Returns false when it creates the poller and true when one already exists.
	 */
	public boolean start() {
		boolean result = true;

		if (_rotationQuerySlave == null) {

			_rotations = -1;

			_rotationQuerySlave = new RotationQuerySlave();

			_rotationQuerySlave.create();

			CommandControl.getInstance().registerResponseListeners("{", this);

			_bStarted = true;
			result = false;

		} else {
			Log.d("General", "*** Taco::Sensor start called twice");
		}

		return result;
	}

	/**
	 * True only when a reply or resume() set the timestamp within the last 250 ms.
	 */
	public boolean isOk() {
		boolean bRet = false;
		if (_timeStamp != 0) {
			long now = System.currentTimeMillis();
			if (Math.abs((now - _timeStamp)) <= 250)
				bRet = true;
		}
		return bRet;
	}

	/**
	 * With no reading yet, waits up to time ms in 10 ms polls for one; for example, 100 gives 10
	 * polls. Otherwise it applies the 250 ms check once.
	 */
	public boolean isOk(int time)
	{
		boolean bRet = false;
		if (_timeStamp == 0) {
			// no reading yet: wait up to the given time for one
			int iteration = time/10;
			long reading = _timeStamp;
			int count = 0;
			while(count++ < iteration)
			{
				if(_timeStamp > reading)
				{
					bRet = true;
					break;
				}
				
				try {
					Thread.sleep(10);
					} catch (InterruptedException e) {
					e.printStackTrace();
					}
			}
		}
		else
		{
			long now = System.currentTimeMillis();
			if (Math.abs((now - _timeStamp)) <= 250)
				bRet = true;
		}
		
		return bRet;
	}
	public boolean waitForReading(int time) {
		boolean bRet = false;
		int iteration = time/10;
		int count = 0;
		while(count++ < iteration)
		{
			if(isOk())
			{
				bRet = true;
				break;
			}
			
			try {
				Thread.sleep(10);
				} catch (InterruptedException e) {
				e.printStackTrace();
				}
				
		}
		
		return bRet;
	}

	/**
	 * Unlike waitForReading(), a recent timestamp is not enough here: only a reply stored after
	 * this call begins counts.
	 */
	public boolean waitForFreshReading(int time) {
		boolean bRet = false;
		
		int iteration = time/10;
		long reading = _timeStamp;
		int count = 0;
		while(count++ < iteration)
		{
			if(_timeStamp > reading)
			{
				bRet = true;
				break;
			}
			
			try {
				Thread.sleep(10);
				} catch (InterruptedException e) {
				e.printStackTrace();
				}
				
		}
			
		return bRet;
	}
	
	public void pause() {
		if (_rotationQuerySlave != null) {
			_rotationQuerySlave.pause();
		}
	}

	public void resume() {
		if (_rotationQuerySlave != null) {
			// Refreshing the timestamp here makes isOk() true for 250 ms after resuming, before
			// any new reply arrives.
			_timeStamp = System.currentTimeMillis();
			_rotationQuerySlave.resume();

		}
	}

	public void stop() {
		_bStarted = false;
		if (_rotationQuerySlave != null) {
			CommandControl.getInstance().unregisterResponseListener(this);
			_rotationQuerySlave.pause();
			_rotationQuerySlave.destroy();
			_rotationQuerySlave = null;
		}
		_timeStamp = 0;
		_rotations = 0;
		_rotations2 = 0;
		_raw_rot1 = 0;
		_raw_rot2 = 0;
	}

	public void reset() {
		Log.d("TacoSensor::", "Reset called");

		String cmd = "[R@]";
		com.branotra.robot.EnsureDeliveryBT csh = new com.branotra.robot.EnsureDeliveryBT(
				new GenericCommand(cmd), "R@=");
		// Blocks up to 250 ms for a reply containing R@=; the local counts below are zeroed even
		// when that wait fails.
		int retval = csh.isReceivedBlocked(250);
		if (retval == -1) {
			Log.e("Taco", "failed to reset taco hardware");
		}
		_rotations2 = 0;
		_rotations = 0;
		_raw_rot1 = 0;
		_raw_rot2 = 0;

	}

	/**
	 * Sends EnableTacoCommand(kTACO_FACE, 10) and returns false if no R=T1 reply arrives within
	 * 250 ms.
	 */
	public boolean enableInHardware() {
		boolean bRet = true;

		// execute the command synchronously
		com.branotra.robot.EnsureDeliveryBT csh = new com.branotra.robot.EnsureDeliveryBT(
				new EnableTacoCommand(kTACO_FACE, 10), "R=T1"); // R=T1
																	// response
		int retval = csh.isReceivedBlocked(250);
		if (retval == -1) {
			Log.e("Taco", "failed to enable taco hardware");
			bRet = false;
		}
		return bRet;

	}

	void disableInHardware() {

		String cmd = "[T%" + "T" + "0%]";
		CommandControl.getInstance().executeNow(new GenericCommand(cmd), true);
	}

	// extract the token from the response string
	@Override
	public void onReceived(String response, long timeStamp) {
		if (_bStarted == true && iBrainMessage.isTacoMessage(response)) {
			float[] rots = iBrainMessage.parseRotations(response);
			if (rots != null && rots.length == 2) {
				_raw_rot1 = rots[0];
				_raw_rot2 = rots[1];
				// For example, a raw count of 24 gives 2.0 rotations. A reply that fails to parse
				// leaves the values and timestamp unchanged but is still logged.
				_rotations2 = rots[1] / kTACO_FACE;
				_rotations = rots[0] / kTACO_FACE;
				// Uses the local clock rather than the timeStamp argument.
				_timeStamp = System.currentTimeMillis();
			}

			Log.d("rotations", "Taco Raw::" + response + "==>" + Math.round(_raw_rot1) + "," + Math.round(_raw_rot2));
			Log.d("db", "T:" + _timeStamp+":V:" + Math.round(_raw_rot1)+":"+ Math.round(_raw_rot2));
			CustomLogger.d("T:" + _timeStamp+":V:" + Math.round(_raw_rot1)+":"+ Math.round(_raw_rot2));
		}
	}
}
