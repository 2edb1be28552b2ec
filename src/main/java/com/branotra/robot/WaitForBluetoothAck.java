/*
 * Blocks the caller until a Bluetooth response containing a given pattern arrives or the wait time
 * runs out. isReceivedBlocked registers this object with CommandControl under "{", polls a
 * volatile flag every 5 ms and then unregisters. onReceived, called on the receiving side, sets
 * that flag.
 */
package com.branotra.robot;

import android.util.Log;

public class WaitForBluetoothAck implements IResponseListener{

    volatile boolean _isDone = false;
    String _waitPattern;
    String _cmd;
    long _start;
    long _now;
    public WaitForBluetoothAck(String waitPattern) {
        _waitPattern = waitPattern;
    }

    /**
     * Returns 1 on a match and -1 on timeout; _isDone is never cleared, so a reused instance
     * returns 1 at once.
     */
    public int isReceivedBlocked(long waitTime){
        CommandControl.getInstance().registerResponseListeners("{",
                this);

        _start = System.currentTimeMillis();
        _now = _start;
        while (_now-_start < waitTime) {
            _now = System.currentTimeMillis();
            if (_isDone)
                break;
            else {
                try {
                    Thread.sleep(5);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
        CommandControl.getInstance().unregisterResponseListener(this);
        return _isDone? 1: -1;
    }

    @Override
    public void onReceived(String response, long timeStamp) {
        if (response.contains(_waitPattern)) {
            this._isDone = true;
            // _now is only refreshed by the polling loop, so the logged duration is accurate to
            // about one 5 ms poll.
            Log.d(_waitPattern, "Received duration:" + (_now - _start));
        }
    }
}
