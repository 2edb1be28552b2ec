/*
 * Detects a dropped link by sending a heartbeat command on a fixed schedule and counting how many
 * of them go unanswered. start registers this object as a response listener and schedules the
 * heartbeat task on a new single-thread scheduler. onReceived, called for any response, resets the
 * missed count to zero, and each heartbeat tick adds one to it. When the count exceeds the
 * dead-ping limit, the drop listener is notified. stop unregisters this object, cancels the task
 * and shuts the scheduler down, and start can be called again afterwards because it builds a new
 * scheduler.
 */
package com.branotra.robot;

import android.util.Log;

import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class ConnectionMonitor implements IResponseListener {

	public interface IDropConnectionListener
	{
		public void onConnectionDropped();
	}
	
	boolean initialised = false;
	private ScheduledExecutorService _scheduler = null;
	ScheduledFuture<?> _schedularHandle;
	
	/**
	 * Heartbeat period in milliseconds; it is read only when start schedules the task, so a change
	 * takes effect at the next start.
	 */
	private int _heartbeatRate = 300;
	/**
	 * Read on every tick, so a change applies at once; with the defaults, the count first exceeds
	 * 3 at the fifth unanswered tick, 1000 + 4 × 300 = 2200 ms after start.
	 */
	private int _deadPingsCount = 3;
	IDropConnectionListener _connectionListener; 
	public static final int HEART_BEAT_MISSED = 1;


	public ConnectionMonitor(IDropConnectionListener connectionListener) {
		_connectionListener = connectionListener;
	}
	
	@Override
	public synchronized void onReceived(String data, long duration)
	{
		// Synchronized on this object like the increment in the heartbeat task, so a reset and an
		// increment cannot interleave.
		_missedBeats = 0;
		Log.d("ConnectionMonitor",data);
	}

	int _missedBeats = 0;
	Runnable _hearBeat;
	Runnable _monitor;
	public void start() {
		_missedBeats = 0;	
		this._scheduler = Executors.newScheduledThreadPool(1);
		CommandControl.getInstance().registerResponseListeners("{",this);
		_hearBeat = new Runnable() {
			 public void run() {
				 try{
					 // The check comes before this tick's send and increment, so it tests the
					 // number of earlier unanswered beats. Nothing here resets the count, so the
					 // listener is notified again on every later tick until a response arrives or
					 // the task is cancelled.
					 if(_missedBeats > _deadPingsCount)
						 onChannelError(HEART_BEAT_MISSED);
					
					 CommandControl.getInstance().executeHeartBeat("[B#]");
					 synchronized (ConnectionMonitor.this) {
						 _missedBeats++;
					 }
					 
				 }catch(Exception e){
					 // An exception from sending skips the increment for that tick, and catching
					 // it here keeps the fixed-rate schedule running.
					 e.printStackTrace();
				 }
		     }
		};
		

		
		 // The first beat comes after 1000 ms, then one every _heartbeatRate ms.
		 this._schedularHandle =this._scheduler.scheduleAtFixedRate(_hearBeat, 1000, this._heartbeatRate, TimeUnit.MILLISECONDS);	    
	}

	public void stop()
	{
		CommandControl.getInstance().unregisterResponseListener(this);
		_missedBeats = 0;
		if(this._schedularHandle != null)
		{
			// cancel(true) interrupts a beat in progress; shutdownNow then stops the thread and
			// returns the tasks that never ran, which are logged only by count.
			this._schedularHandle.cancel(true);
			List<Runnable> list = _scheduler.shutdownNow();
			Log.d("ConnectionMonitor", "Number of PendingHeartbeats" +list.size());
		}
	}
	
	private void onChannelError(int errorCode) {

		// Skips the notification once stop has cancelled the task, so a tick already running when
		// stop is called does not report a drop.
		if(!this._schedularHandle.isCancelled())
			_connectionListener.onConnectionDropped();
	}

	public void setHeartbeatRate(int rateInMilliSeconds) {
		this._heartbeatRate = rateInMilliSeconds;
	}
	
	public int getHeartbeatRate() {
		return _heartbeatRate;
	}

	public void setDeadPingCount(int pings) {
		this._deadPingsCount = pings;
	}
	
	public int getDeadPingCount()
	{
		return _deadPingsCount;
	}

}
