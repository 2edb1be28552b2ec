/*
 * Sends one command and blocks until a response containing an expected pattern arrives or a time
 * limit passes. isReceivedBlocked registers this object as a response listener and sends either
 * the wrapped ICommand or a GenericCommand built from the string. It then polls a volatile flag,
 * which onReceived sets when a response matches. The result is 1 on a match and -1 on timeout.
 */
package com.branotra.robot;

import android.util.Log;

public class EnsureDeliveryBT implements IResponseListener {

	ICommand _ICommand;
	String _cmd;
	String _waitPattern;
	volatile boolean _isDone = false;
	long _now;
	long _start;
	long _lastTimeSent;

	public EnsureDeliveryBT(ICommand command, String wait_pattern)
	{
		_waitPattern = wait_pattern;
		_ICommand = command;
	}
	
	public EnsureDeliveryBT(String cmd, String wait_pattern)
	{
		_waitPattern = wait_pattern;
		_cmd = cmd;
	}
	
	public int isReceivedBlocked(long duration)
	{
		int ret_value = 1;
		_isDone = false;
		// Registering before sending means a reply to this command cannot arrive before this
		// object is listening.
		CommandControl.getInstance().registerResponseListeners("{",this);
		this._start = System.currentTimeMillis();
		this._now = _start;
		_lastTimeSent = _start;
		if(_ICommand == null)
			CommandControl.getInstance().executeNow(new GenericCommand(this._cmd), true);
		else
			CommandControl.getInstance().executeNow(_ICommand, true);
		
		// The flag is polled every 5 ms, so a 500 ms limit allows about 100 checks. A limit of 0
		// or less skips the loop, and the result is then 1 only if a match had already arrived.
		while((_now - _start) < duration)
		{
			_now = System.currentTimeMillis();
			// _isDone is set on the response thread and cleared at the start of each call.
			if(_isDone )
				break;
			
			if(_now - _lastTimeSent > 100)
			{
			}
			
			try {
				Thread.sleep(5);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		CommandControl.getInstance().unregisterResponseListener(this);
		
		if(!this._isDone)
			ret_value = -1;
		
		return ret_value;		
	}
	
	@Override
	public void onReceived(String blueToothData, long duration) {
		if(blueToothData.contains( this._waitPattern ))
		{
			_isDone = true;
			Log.d(_waitPattern,"Received duration:" + (this._now - this._start));
		}
		
	}
}
