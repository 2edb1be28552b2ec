/*
 * Tracks the last battery level reported by the robot. start registers this object with
 * CommandControl as a response listener for "{". When the sensor is built with useOwnDeamon, start
 * also runs a slave that sends one [BB] query at once and then low-priority queries that alternate
 * between [BB] and [RB] on a fixed interval. onReceived parses BB=<level> replies into _level, and
 * stop unregisters, stops the slave and resets the level.
 */
package com.branotra.robot;

import android.util.Log;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class BatteryLevelSensor implements IResponseListener {

	static int kUSE_BATTERY = 0;
	static int kUSE_BRAIN = 1;
	/**
	 * -1 until a BB= reply is parsed, and again after stop.
	 */
	int _level = -1;
	int _timeStamp;
	BatteryLevelQuerySlave _queryDeamon;
	boolean _useOwnDeamon = false;
	
	/**
	 * Starts at kUSE_BATTERY, so after the immediate [BB] sent by start the first scheduled query
	 * is [RB].
	 */
	int queryType = kUSE_BATTERY;
	
	int _timeout = 500;
	public BatteryLevelSensor() {
		
	}
	public BatteryLevelSensor(boolean useOwnDeamon) {
		_useOwnDeamon = useOwnDeamon;
	}
	
	public BatteryLevelSensor(boolean useOwnDeamon, int timeout) {
		_useOwnDeamon = useOwnDeamon;
		_timeout = timeout;
	}
	@Override
	public void onReceived(String resp, long timeStamp) {
		/*
		 * response format: BB=<level>
		 */
		if(resp.length() > 2 && resp.startsWith("BB=")) {
		    int delim = resp.indexOf("BB=");
		    if(delim != -1) {
			    
				// Only the digits that follow "BB=" are read, so a line break or text after the
				// number is left out, and a reply without one leaves the level as it was.
				String value = resp.substring(delim + 3).split("[^0-9]", 2)[0];
				if(value.length() > 0) {
					// For "BB=87\r\n" the split keeps "87", so _level becomes 87.
					int iVal = Integer.valueOf(value);
					_level = iVal;
					Log.d("BatteryLevel", Integer.toString(iVal));
				}
			}
		}
	}

	public int getLevel() {
		return _level;
	}
	public boolean start() throws Exception {
		// A second start while the slave exists does not make another one.
		if(_useOwnDeamon && _queryDeamon == null){
			_queryDeamon = new BatteryLevelQuerySlave(_timeout);
			_queryDeamon.start();
		}
		CommandControl.getInstance().registerResponseListeners("{", this);
		return true;
	}
	
	public void stop() {
		CommandControl.getInstance().unregisterResponseListener(this);
		if(_useOwnDeamon && _queryDeamon != null){
			_queryDeamon.stop();
			
		}
		_queryDeamon = null;
		_timeStamp = 0;
		_level = -1;
	}
	public class BatteryLevelQuerySlave {
		private final ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(1);
		private int _queryInterval = 500;
		ScheduledFuture<?> _schedularHandle;
		Runnable _sensorBeat;
		public BatteryLevelQuerySlave() {
			
		}
		public BatteryLevelQuerySlave(int queryInterval) {
			_queryInterval = queryInterval;
		}
		public void start() {
			GenericCommand event = new GenericCommand("[BB]");
			CommandControl.getInstance().executeNow(event, true);
			
			_sensorBeat = new Runnable() {

				@Override
				public void run() {
					// Exceptions are caught because an uncaught one would cancel all later runs of
					// the fixed-rate schedule.
					try {
						if(queryType == kUSE_BRAIN) {
							GenericCommand event = new GenericCommand("[BB]");
							CommandControl.getInstance().executeLow(event, true);
						} else {
							GenericCommand event = new GenericCommand("[RB]");
							CommandControl.getInstance().executeLow(event, true);
						}
						// alternate between the two query types
						queryType = kUSE_BRAIN + kUSE_BATTERY - queryType;
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			};
			// First run after 1 ms, then every _queryInterval ms, which is the sensor's _timeout
			// (500 by default).
			_schedularHandle = scheduler.scheduleAtFixedRate(_sensorBeat, 1, _queryInterval, TimeUnit.MILLISECONDS);
		}
		public void stop() {
			if(_schedularHandle != null)
				_schedularHandle.cancel(false);
			// each start makes a new slave, so this one's thread is not needed again
			scheduler.shutdown();
		}
	}
}
