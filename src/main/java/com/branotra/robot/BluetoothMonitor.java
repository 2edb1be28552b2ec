package com.branotra.robot;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Watchdog: any received data resets a counter that a once-a-second beat increments.
 */
public class BluetoothMonitor implements IResponseListener {

	private final ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(1);
	ScheduledFuture<?> _schedularHandle;

	Runnable _hearBeat;

	boolean initialised = false;

	int _missedBeats = 0; 
	public static final int HEART_BEAT_MISSED = 1;
	
	RobotStateListener _listener;
	public BluetoothMonitor(RobotStateListener listener) {
		_listener = listener;
	}
	/**
	 * Keep kicking the dog !!!!
	 */
	@Override
	public void onReceived(String response, long timeStamp) {
		/*
		 * Something has been received. So kick the dog, the channel is not dead
		 */
		_missedBeats = 0;
	}

	public void afterSendingData(CmdCode cc) {
		/* 
		 * Not using this at this point
		 */
	}
	public void afterReceivingData(ResponseCode rc) {
		/*
		 * Something has been received. So kick the dog, the channel is not dead
		 */
		_missedBeats = 0;
	}
	
	public void start() {
		/*
		 * Start the heartbeat check, run once a second.
		 * Any received data clears the dead counter.
		 */
		_hearBeat = new Runnable() {
			@Override
			public void run() {
				try {
					/* 
					 * check whether the dog is dead
					 */
					if(_missedBeats > 3) {
						/* the channel seems to be dead */
						onChannelError(HEART_BEAT_MISSED);
					}
					_missedBeats++;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		_schedularHandle = scheduler.scheduleAtFixedRate(_hearBeat, 1, 1, TimeUnit.SECONDS);
	}
	public void stop() {
		_missedBeats = 0;
		// Throws if start was never called, since the handle is only set there.
		_schedularHandle.cancel(true);
		// each start of the robot makes a new monitor, so this one's thread is not needed again
		scheduler.shutdown();
	}
	
	public void onChannelError(int err) {
		if(_listener != null) {
			ErrorEvent  evt = new ErrorEvent(err, "");
			_listener.onCommunicationError(evt);
		}
	}
}
