/*
 * Wraps a raw string command and sends its bytes over the Bluetooth channel when executed.
 */
package com.branotra.robot;

public class GenericCommand implements ICommand {
	String _cmd;
	public GenericCommand(String cmd)
	{
		_cmd = cmd;
		
	}
	
	@Override
	public void execute() {
		
		// getBytes encodes the string with the platform's default charset.
		BluetoothChannel.getInstance().sendData(_cmd.getBytes());
		
	}

	public String toString()
	{
		String str = "GenericCommand:" + this._cmd;
		return str;
		
	}
}
