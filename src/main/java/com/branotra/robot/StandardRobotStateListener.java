/*
 * Default listener that ties robot start and stop to the message service. onStart starts
 * CommandControl's message service and a BluetoothMonitor registered for all responses, and onStop
 * stops the monitor and then the service. Communication errors are forwarded to an optional
 * IRobotErrorListener. The move, turn and object callbacks return false without acting.
 */
package com.branotra.robot;

public class StandardRobotStateListener implements RobotStateListener
{
	private BluetoothMonitor _bluetoothMonitor;

	private IRobotErrorListener _errorListener;

	@Override
	public boolean onMove(SpeedEvent event) 
	{
		return false;
	}

	@Override
	public boolean onTurn(TurnEvent event) 
	{
		return false;
	}

	@Override
	public boolean onStart() 
	{
		CommandControl.getInstance().startMsgService();
		// A new monitor is built on each start with this listener and registered under the "all"
		// key before it is started.
		_bluetoothMonitor = new BluetoothMonitor(this);
		CommandControl.getInstance().registerResponseListeners("all", _bluetoothMonitor);

		_bluetoothMonitor.start();

		return false;
	}

	@Override
	public boolean onStop() 
	{
		// The null check covers onStop being called before any onStart.
		if(_bluetoothMonitor!=null)
		{
			_bluetoothMonitor.stop();
		}
		CommandControl.getInstance().stopMsgService();	

		return false;
	}
		

	@Override
	public boolean onCommunicationError(ErrorEvent event)
	{
		// With no error listener set, the error event is dropped.
		if(_errorListener!=null)
		{
			_errorListener.onError(event);
		}
		
		return false;
	}

	public IRobotErrorListener get_errorListener() 
	{
		return _errorListener;
	}

	public void set_errorListener(IRobotErrorListener _errorListener)
	{
		this._errorListener = _errorListener;
	}

	@Override
	public boolean onSensorState(SensorStateEvent event) 
	{

		return true;
	}

    @Override
    public boolean onObjectDetected(ProximityEvent ev) {
        return false;
    }
}
