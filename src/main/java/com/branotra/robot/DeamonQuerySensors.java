/*
 * Polls a list of sensor commands one at a time on a fixed schedule, so each interval carries at
 * most one query. add and remove edit the list. start schedules a task that sends the next command
 * through CommandControl.executeLow and advances a shared index. stop cancels that task but keeps
 * the executor, so start can schedule again.
 */
package com.branotra.robot;

import java.util.ArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class DeamonQuerySensors {
	
	ScheduledFuture<?> _schedularHandle;
	private final ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(1);
	int _indexLastQuery = 0;
	int _timeInterval = 50;
	ArrayList<ICommand> _sensors = new ArrayList<ICommand>();
	
    Runnable _sensorBeat;
    public DeamonQuerySensors(int timeinterval)
    {
    	this._timeInterval = timeinterval;
    }
    
    public void add(ICommand command)
    {
    	_sensors.add(command);
    }
    
    public void remove(ICommand command)
    {
    	_sensors.remove(command);
    }
    
    public void start()
    {
    	 _sensorBeat = new Runnable() {
			public void run() {
				try{
					// After the last command, one tick sends nothing and resets the index to 0.
					// With three sensors at 50 ms, sends happen at 100, 150 and 200 ms, none at
					// 250, and the next cycle starts at 300, so each sensor is queried every n + 1
					// intervals. If remove shrinks the list below the index, this branch also
					// restarts from 0.
					if(_indexLastQuery < _sensors.size())
					{
						ICommand cmd =  _sensors.get(_indexLastQuery);
		 	        	CommandControl.getInstance().executeLow(cmd, true);
		 	        	_indexLastQuery ++;
					}
					else
						_indexLastQuery = 0;
				}
				catch(Exception e){
					e.printStackTrace();
				}
		     }
		};

	 	_schedularHandle = scheduler.scheduleAtFixedRate(_sensorBeat,100, _timeInterval,TimeUnit.MILLISECONDS);
    }
    
    public void stop()
    {
    	if(_schedularHandle != null)
    		_schedularHandle.cancel(false);
    }
}
