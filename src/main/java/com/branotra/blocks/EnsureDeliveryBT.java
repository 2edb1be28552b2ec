/*
 * Sends one command and blocks the calling thread until a response containing the wait pattern
 * arrives or a timeout passes. The object is its own response listener: onReceived() sets a
 * volatile flag that the polling loop in isReceivedBlocked() checks every 5 ms.
 */
package com.branotra.blocks;

import android.util.Log;

import com.branotra.robot.CommandControl;
import com.branotra.robot.GenericCommand;
import com.branotra.robot.ICommand;
import com.branotra.robot.IResponseListener;

public class EnsureDeliveryBT implements IResponseListener {

    ICommand _ICommand = null;
    String _cmd = null;
    String _waitPattern;
    volatile boolean _isDone = false;
    long _start;
    long _now;
    long _lastTimeSent;

    public EnsureDeliveryBT(ICommand iCmd, String waitPattern) {
        _waitPattern = waitPattern;
        _ICommand = iCmd;
    }

    public EnsureDeliveryBT(String cmd, String waitPattern) {
        _waitPattern = waitPattern;
        _cmd = cmd;
    }

    public int isReceivedBlocked(long timeout) {
        // Registering before sending means a reply arriving during executeNow() is still caught.
        CommandControl.getInstance().registerResponseListeners("{", this);
        _start = System.currentTimeMillis();
        _now = _start;
        _lastTimeSent = _now;
        if (_ICommand == null) {
            CommandControl.getInstance().executeNow(new GenericCommand(_cmd), true);
        } else {
            CommandControl.getInstance().executeNow(_ICommand, true);
        }
        // Timeout is in milliseconds; with 0 or less the loop is skipped and the result only
        // reflects a reply already received.
        while (_now - _start < timeout) {
            _now = System.currentTimeMillis();
            if (_isDone) {
                break;
            }
            if (_now - _lastTimeSent > 100) {
            }
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                e.printStackTrace();
                // the interrupt ends the wait and stays set for the caller
                Thread.currentThread().interrupt();
                break;
            }
        }
        CommandControl.getInstance().unregisterResponseListener(this);
        // _isDone is never cleared, so a later call on the same instance returns 1 at once.
        return _isDone ? 1 : -1;
    }

    @Override
    public void onReceived(String response, long timeStamp) {
        if (response.contains(_waitPattern)) {
            _isDone = true;
            Log.d(_waitPattern, "Received duration:" + (_now - _start));
        }
    }
}
