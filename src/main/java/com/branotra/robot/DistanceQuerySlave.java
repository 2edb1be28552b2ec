/*
 * Keeps distance readings flowing by sending a new QueryDistanceEvent through
 * CommandControl.executeNow once at start and then every 60 ms. Each tick builds a fresh event.
 * stop cancels the schedule without interrupting a send in progress, and the executor is kept, so
 * start can schedule again.
 */
package com.branotra.robot;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class DistanceQuerySlave {
	

	ScheduledFuture<?> _schedularHandle;
	private final ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(1);
    Runnable _sensorBeat;
   
    public void start()
    {
    	
    	//All kickoff
    	QueryDistanceEvent event = new QueryDistanceEvent();
        CommandControl.getInstance().executeNow(event, true);
        
    	 _sensorBeat = new Runnable() {
			public void run() {
				try{
					QueryDistanceEvent event = new QueryDistanceEvent();
	                CommandControl.getInstance().executeNow(event, true);
				}
				catch(Exception e){
					e.printStackTrace();
				}
		     }
		};
    
	 	// The first tick comes 1 ms after start, right behind the immediate query sent above.
	 	_schedularHandle =this.scheduler.scheduleAtFixedRate(_sensorBeat, 1, 60, TimeUnit.MILLISECONDS);
	    
    }
    
    public void stop()
    {
    	if(_schedularHandle != null)
    		_schedularHandle.cancel(false);
    }
}
