/*
 * Command that, when executed, writes the four bytes [R#] straight to the BluetoothChannel and
 * logs the send time to both the Android log and CustomLogger.
 */
package com.branotra.blocks;

import android.util.Log;

import com.branotra.robot.BluetoothChannel;
import com.branotra.robot.ICommand;

public class TacoQueryCommand implements ICommand
{

	@Override
	public void execute()
	{
		byte[] bytes = {'[','R','#',']'};
		BluetoothChannel.getInstance().sendData(bytes);
		Log.d("db", "T:"+System.currentTimeMillis()+":R#");
		CustomLogger.d("T:"+System.currentTimeMillis()+":R#");

	}
}
