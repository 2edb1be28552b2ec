/*
 * Command that switches the obstacle sensor by sending one of two fixed strings over Bluetooth,
 * chosen by _newValue.
 */
package com.branotra.robot;

public class SensorStateEvent implements ICommand 
{
	public boolean _newValue;
	public boolean _oldValue;
	public int _sensorName;
	
	@Override
	public void execute() 
	{
		if(_newValue)
		{
			BluetoothChannel.getInstance().sendData("");//enable sensor
		}
		else
		{
			BluetoothChannel.getInstance().sendData("%0?%");//disable sensor
		}
	}	
}
