/*
 * Turns braced numeric responses such as "{42}" into proximity events. The text between the braces
 * is parsed as an integer, and when it is non-zero it is sent to the state listener and stored as
 * the robot singleton's distance.
 */
package com.branotra.robot;

public class ObjectSensorListener implements IResponseListener
{
	RobotStateListener _robotStateListener;
	
	public ObjectSensorListener(RobotStateListener robotStateListener)
	{
		_robotStateListener = robotStateListener;
	}
	@Override
	public void onReceived(String response, long timeStamp) 
	{
		// Requiring length above 2 keeps at least one character between the braces.
		if(response.length() > 2 && response.charAt(0)=='{' 
		     && response.charAt(response.length()-1)=='}')
		{
			String value = (String) response.subSequence(1, response.length()-1);
			
			// Integer.valueOf throws NumberFormatException for non-digit content such as "{4x}".
			int iVal = Integer.valueOf(value);
			
			// Zero readings are dropped and raise no event.
			if(iVal != 0)
			{
				ProximityEvent event = new ProximityEvent();
				event.Distance = iVal;
				_robotStateListener.onObjectDetected(event);
				RobotState.getInstance().set_distance(iVal);
			}
		}
	}
}
