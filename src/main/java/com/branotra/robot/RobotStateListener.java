/*
 * Callbacks that Robot and the sensor listeners invoke on start, stop, communication errors,
 * sensor state and object detection. Robot's start and stop ignore the boolean each callback
 * returns.
 */
package com.branotra.robot;

public interface RobotStateListener 
{
	public boolean onMove(SpeedEvent event);
	public boolean onTurn(TurnEvent event);
	public boolean onStart();
	public boolean onStop();
    public boolean onCommunicationError(ErrorEvent event);
    public boolean onSensorState(SensorStateEvent event);
    public boolean onObjectDetected(ProximityEvent ev);
}
