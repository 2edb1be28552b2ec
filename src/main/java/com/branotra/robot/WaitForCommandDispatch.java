/*
 * Dispatches a command through CommandControl with this object as its hook and waits up to a time
 * limit for afterSendingData to report that same command instance as sent.
 */
package com.branotra.robot;

public class WaitForCommandDispatch implements ICommandControlHook {
    boolean _isDone = false;
    ICommand _cmd;
    @Override
    public void beforeSendingData(ICommand cmd) {

    }

    @Override
    public void afterSendingData(ICommand cmd) {
        if (_cmd == cmd)
            _isDone = true;
    }

    @Override
    public void onChannelError(ICommand cmd) {

    }
    public boolean waitCmd(ICommand cmd, int milliSecond) {
        _cmd = cmd;
        CommandControl.getInstance().executeNow(cmd,this);
        return waitTime(milliSecond);
    }
    /**
     * Sleeps before each check, so even an already-finished dispatch waits about 10 ms; returns
     * false once the deadline passes.
     */
    public boolean waitTime(int milliSecond) {
        long now = System.currentTimeMillis();
        long timeElapsed = now;
        long timeIntervalToWait = timeElapsed + milliSecond;
        boolean ret = false;
        while(timeElapsed < timeIntervalToWait) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            timeElapsed = System.currentTimeMillis();
            if (this._isDone) {
                ret = true;
                break;
            }
        }
        return ret;
    }
    /**
     * Must be called before reusing an instance, since a true _isDone would make the next wait
     * succeed on its first check.
     */
    public void reset() {
        _isDone = false;
    }
}
