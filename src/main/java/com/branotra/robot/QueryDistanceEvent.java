/*
 * Command that writes a fixed byte array to the Bluetooth channel and then logs the current
 * wall-clock time in milliseconds.
 */
package com.branotra.robot;

import com.branotra.blocks.CustomLogger;

public class QueryDistanceEvent implements ICommand 
{
	@Override
	public void execute() 
	{
		BluetoothChannel.getInstance().sendData(new byte[]{});
		CustomLogger.d(""+System.currentTimeMillis()+"");
	}
}
