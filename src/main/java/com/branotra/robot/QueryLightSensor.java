/*
 * Command whose execute writes a fixed byte array to the Bluetooth channel singleton.
 */
package com.branotra.robot;

public class QueryLightSensor implements ICommand 
{
	@Override
	public void execute() 
	{
		BluetoothChannel.getInstance().sendData(new byte[]{});
	}
}
