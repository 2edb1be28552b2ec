/*
 * Keeps a queue of movement commands and one scheduler thread that, every _executionRate
 * milliseconds after a one-second delay, takes at most one queued command and executes the latest
 * one taken. Because _lastCmd stays set between ticks, the last command repeats on every tick
 * until another is queued. Commands enter through the repeat methods, and responses registered
 * under "{" are only logged.
 */
package com.branotra.navigatora;

import android.util.Log;

import com.branotra.blocks.MobileBit;
import com.branotra.robot.CommandControl;
import com.branotra.robot.ICommand;
import com.branotra.robot.IResponseListener;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class CommandDispatcher implements IResponseListener{
	private ScheduledExecutorService _scheduler = null;
	Runnable _repeater;
	ScheduledFuture<?> _schedularHandle;
	ArrayList<ICommand> _queue;
	int _executionRate;
	ICommand _lastCmd;
	public CommandDispatcher()
	{
		_queue = new ArrayList<ICommand>();
		_lastCmd = null;
		_executionRate = 20;
	}
	
	/*
	 * Sets up the scheduler and begins listening for commands.
	 */
	public void start(int executionRate)
	{
		CommandControl.getInstance().registerResponseListeners("{", this);
		_queue.clear();
		_lastCmd = null;
    	_executionRate = executionRate;    	
    	_scheduler = Executors.newScheduledThreadPool(1);
        _repeater = new Runnable() {
            public void run() { 
            	try {
                	// Taking one command per tick means commands queued faster than the rate run
                	// in order, each for at least one tick, with the final one repeating.
                	Iterator<ICommand> iterator = _queue.iterator();
                	while (iterator.hasNext()) {
                	  ICommand ic = iterator.next();
                	  iterator.remove();
                	  _lastCmd = ic;
                	  break; //only process one at a time
                	}
                	if(_lastCmd != null)
                	{
                		_lastCmd.execute();
                		Log.d("CommandRepeater", _lastCmd.toString());
                	}
				} catch (Exception e) {
					e.printStackTrace();
				}
            }
        };
        // The period is read only here, so a later setExecutionRate changes the schedule only from
        // the next start.
        _schedularHandle = _scheduler.scheduleAtFixedRate(_repeater, 1000, _executionRate, TimeUnit.MILLISECONDS);    			
	}
	
	public void stop()
	{
		CommandControl.getInstance().unregisterResponseListener(this);
		// The handle and the scheduler are created in start, so calling stop before start throws a
		// NullPointerException.
		_schedularHandle.cancel(true);
		_queue.clear();
		_lastCmd = null;
        // shutdownNow returns only tasks that never started, so the logged count is of those and
        // not of queued commands, which were cleared above.
        List<Runnable> tasks = _scheduler.shutdownNow();    			
        Log.d("CommandRepeater", "Number of pending commands" + tasks.size());
	}
	
	public void setExecutionRate(int rateInMilliSeconds)
	{
		_executionRate = rateInMilliSeconds;
	}

	public int getExecutionRate()
	{
		return _executionRate;
	}

	private void queueCommand(ICommand cmd)
	{
		_queue.add(cmd);
	}
	
	public void repeatForward(int speed)
	{
		queueCommand(new MoveForward(speed));
	}
	
	public void repeatReverse(int speed)
	{
		queueCommand(new MoveReverse(speed));
	}
	
	public void repeatLeft(int direction, int angle)
	{
		queueCommand(new LeftTurn(direction, angle));
	}
	
	public void repeatRight(int direction, int angle)
	{
		queueCommand(new RightTurn(direction, angle));
	}
	
	
	/*
	 * ICommand
	 */
	
	class MoveForward implements ICommand{
		int _speed;
		MoveForward(int speed){
			_speed = speed;
		}
		
		@Override
		public void execute() {
			NavigationController.changeSpeed(_speed, MobileBit.kFORWARD);
		}		
	}

	class MoveReverse implements ICommand{
		int _speed;
		MoveReverse(int speed){
			_speed = speed;
		}
		
		@Override
		public void execute() {
			NavigationController.changeSpeed(_speed, MobileBit.kREVERSE);
		}		
	}

	class LeftTurn implements ICommand{
		int _direction;
    	int _angle;
    	
    	LeftTurn(int direction, int angle){
    		_angle = angle;
    		_direction = direction;
    	}
		@Override
		public void execute() {
			// Left and right turns differ only in the turn constant passed; the first argument is
			// always 0.
			NavigationController.turn_s(0, _direction, _angle, MobileBit.kLEFT_TURN);
		}
		
	}

	class RightTurn implements ICommand{
		int _direction;
    	int _angle;
    	
    	RightTurn(int direction, int angle){
    		_angle = angle;
    		_direction = direction;
    	}
		@Override
		public void execute() {
			NavigationController.turn_s(0, _direction, _angle, MobileBit.kRIGHT_TURN);
		}
		
	}

	@Override
	public void onReceived(String response, long timeStamp) {
		Log.d("Hardware", response);
	}

}
