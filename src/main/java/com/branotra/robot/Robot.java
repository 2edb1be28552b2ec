/*
 * Holds the robot's live motion state on top of RobotState and turns each change into a command
 * submitted to CommandControl. Speed, direction and turn changes build an event through the
 * registered event factory, store the new value, then submit the event. start and stop open or
 * close the Bluetooth channel and notify every registered listener, and a failure is reported as
 * an ErrorEvent through onCommunicationError. A DistanceQuerySlave created with the object is
 * started and stopped on demand, and _distance holds the value ObjectSensorListener stores through
 * the singleton.
 */
package com.branotra.robot;

import android.util.Log;

import com.branotra.blocks.Speed;

import java.util.ArrayList;

public class Robot extends RobotState
{
    private int _distance;
    
    private Speed _speedLimit;

    private boolean _debug = false;


    /**
     * Listeners are kept in registration order; addListener skips one that is already present, so
     * each is notified at most once per event.
     */
    ArrayList<RobotStateListener> _listeners = new ArrayList<RobotStateListener>();

    /**
     * One poller is created with the Robot, and every start or stop call reuses this same
     * instance.
     */
    private DistanceQuerySlave _queryDistance = new DistanceQuerySlave();

    public void startDistanceMonitor()
    {
        _queryDistance.start();
    }

    public void stopDistanceMonitor()
    {
        _queryDistance.stop();
    }

    public void addListener(RobotStateListener listner)
    {
        if(!_listeners.contains(listner))
        {
            _listeners.add(listner);
        }
    }

    public void removeListener(RobotStateListener listener)
    {
        if(_listeners.contains(listener))
        {
            _listeners.remove(listener);
        }
    }

    public DistanceQuerySlave getDistanceQuerySlave()
    {
        return _queryDistance;
    }


	/**
	 * setSpeed and setDirection only store the value; unlike changeSpeed and changeDirection, they
	 * send no command.
	 */
	public void setSpeed(int level)
	{
		this.set_currentSpeed(level);
	}
	

	public int getSpeed()
	{
		return this.get_currentSpeed();
	}

	public void setDirection(int dir)
	{
		this.set_currentDirection(dir);
	}
	
	public int getDirection()
	{
		return get_currentDirection();
	}


	
	public void sync()
	{
		
	}

	
	public void changeSpeed(int newSpeed) 
	{
		// An unchanged speed sends nothing.
		if(_currentSpeed != newSpeed)
		{
			// A copy of the old speed is kept because _currentSpeed is overwritten before the
			// branch below picks the submit path.
			int currentSpeed = _currentSpeed;
			
			SpeedEvent event = ClassRegistry.getInstance().getEventFactory().createSpeedEvent();	
			event._newValue = newSpeed;
			event._oldValue = _currentSpeed;
			event._direction = _currentDirection;
	 

			_currentSpeed = newSpeed;

            // Starting from standstill uses executeNow, and any other change uses execute; for
            // example, 0 to 3 goes through executeNow and 3 to 5 through execute.
            if(currentSpeed==0)
            {
                CommandControl.getInstance().executeNow(event,true);
            }
            else
            {
                CommandControl.getInstance().execute(event, true);
            }
        }
	}

	public void changeDirection(int newDirection) 
	{
		if(_currentDirection != newDirection)
		{
		    DirectionEvent event = ClassRegistry.getInstance().getEventFactory().createDirectionEvent();
		
			// The event records the old direction and the current speed before the field changes.
			event._oldDirection = _currentDirection;
			event._newDirection= newDirection;
			event._speed = _currentSpeed;
			

			_currentDirection = newDirection;
		
		    CommandControl.getInstance().execute(event, true);
		}
		
	}

	public void turn(int newTurn, int angle)
	{
		Log.d("RobotState", "new Value:" + newTurn + " oldValue : " + _currentTurn);
		// Only a change of turn value triggers anything; turn(RIGHT, 0) followed by turn(RIGHT,
		// 30) leaves the angle at 0 and sends no second event.
		if(_currentTurn != newTurn)
		{
		  // The old code is read before _angle and _currentTurn change, because
		  // get_currentTurnCode depends on both of them.
		  char oldVal=  get_currentTurnCode();
		  _angle = angle;
		  _currentTurn = newTurn;
		  char newVal = get_currentTurnCode();
		  
	      TurnEvent event = ClassRegistry.getInstance().getEventFactory().createTurnEvent();
		
  	      event.oldValue = oldVal;
		  event.newValue = newVal;
		  
	      CommandControl.getInstance().execute(event, true);

		}
	}

	public boolean start() 
	{
		return start(false);
	}

	public boolean start(boolean useExistingConnection) 
	{
		boolean bRetVal = false;
		
		if(useExistingConnection)
		{
		  bRetVal = BluetoothChannel.getInstance().isConnected();
		}
		
		// With useExistingConnection false, open is always called; with true, open is called only
		// when the channel reports it is not connected.
		if(bRetVal == false || useExistingConnection==false)
		{
		   bRetVal = BluetoothChannel.getInstance().open();
		}
		
		// On success each listener gets onStart and the call returns true; otherwise each gets
		// onCommunicationError and the call returns false.
		if(bRetVal)
		{
			for (RobotStateListener listener : _listeners
					) {
				listener.onStart();
			}
			
			return true;
		}

		{
			ErrorEvent event = new ErrorEvent();
			event.ErrorMsg = "Falied to connect";
			
			for (RobotStateListener listener : _listeners
					) {
				listener.onCommunicationError(event);
			}					
			 
			return false;
		}

	}

	public boolean stop() 
	{
		return stop(true);
	}

	public boolean stop(boolean closeBluetooth)
	{
		//Close bluetooth connection

		for(RobotStateListener listener : _listeners
				)
		{
			// Listeners are stopped before the channel is closed.
			listener.onStop();
		}

        try {
            // Pauses 50 ms between the listener callbacks and the close; an interrupt is only
            // printed and the close still follows.
            Thread.sleep(50);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        if(closeBluetooth)
        {
            if(BluetoothChannel.getInstance().close())
            {
                return true;
            }

			ErrorEvent event = new ErrorEvent();
			event.ErrorMsg = "Falied to disconnect";

			for (RobotStateListener listener : _listeners
					) {
				listener.onCommunicationError(event);
			}

            return false;
        }

		// With closeBluetooth false the channel stays open and the call returns true.
		return true;
	}

	public void enableObstacleSensor()
	{
		// The event always carries old false and new true, whatever the flag held before;
		// disableObstacleSensor mirrors this.
		_obstacleSensor = true;
	    SensorStateEvent event = new SensorStateEvent();
		event._newValue = true;
		event._oldValue = false;

		event._sensorName = SensorName.OBJECT_SENSOR;
        CommandControl.getInstance().execute(event,true);
	}

	public void disableObstacleSensor()
	{
		_obstacleSensor = false;
		SensorStateEvent event = new SensorStateEvent();
		event._newValue = false;
		event._oldValue = true;
		event._sensorName = SensorName.OBJECT_SENSOR;
        CommandControl.getInstance().execute(event,true);
	}
	
	public void raiseError(int error)
	{
		
	}

    public int get_distance() {
        return _distance;
    }

    public void set_distance(int _distance) {
        this._distance = _distance;
    }

	public void showLED(LedMatrix mat)
	{
		CommandControl.getInstance().execute(new DisplayLEDCommand(mat), true);
	}

    public Speed get_speedLimit() {
        return _speedLimit;
    }

    public void set_speedLimit(Speed speed) {
        this._speedLimit = speed;
    }

    public boolean is_debug() {
        return _debug;
    }

    public void set_debug(boolean debug) {
        this._debug = debug;
    }
}
