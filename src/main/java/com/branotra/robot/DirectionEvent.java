/*
 * Drives the robot by sending a timed series of two-byte packets over the Bluetooth channel, each
 * one an 'R' followed by a command character. A non-zero speed is preceded by a stop character and
 * a direction character. The speed itself is then sent twice, as an offset from a forward or a
 * reverse base letter. Each method blocks the calling thread for up to 500 ms of sleeps.
 */
package com.branotra.robot;

public class DirectionEvent implements ICommand {

	public int _oldDirection;
	public int _newDirection;
	public int _speed;
	


	public void executeOld() {
	char dir  = 'A';
	
	try{
		if(_newDirection ==2)
			dir  = 'I'; // reverse
		
		if(_speed != 0)
		{
			sendPacket('A');
			Thread.sleep(200);
			if(_newDirection ==2)
				sendPacket('Y');
			else
				sendPacket('Z');
			Thread.sleep(200);
		}
			
		if(_speed == 0)
		{	
			sendPacket('A');
			Thread.sleep(100);
			sendPacket('A');
		}
		else
		{
			//Set new direction
			sendPacket((char) (_speed + dir));
			Thread.sleep(100);
			sendPacket((char)(_speed + dir));
		}
	}
		catch(InterruptedException e)
		{
			e.printStackTrace();
		}
	}

/**
 * Same sequence as executeOld, with 'A' and 'I' as the base chars of forward and reverse speeds.
 */
public void execute() {
	char dir  = 'A';
	
	try{
		if(_newDirection ==2)
			dir  = 'I'; // reverse
		
		// Example: speed 3 forward sends 'A', 'Z', then 'D' ('A' + 3) twice; speed 3 in reverse
		// sends 'A', 'Y', then 'L' ('I' + 3) twice. An interrupt during a sleep ends the sequence,
		// so the later packets are not sent.
		if(_speed != 0)
		{
			sendPacket('A');
			Thread.sleep(200);
			if(_newDirection ==2)
				sendPacket('Y');
			else
				sendPacket('Z');
			Thread.sleep(200);
		}
			
		if(_speed == 0)
		{	
			sendPacket('A');
			Thread.sleep(100);
			sendPacket('A');
		}
		else
		{
			//Set new direction
			sendPacket((char) (_speed + dir));
			Thread.sleep(100);
			sendPacket((char)(_speed + dir));
		}
	}
		catch(InterruptedException e)
		{
			e.printStackTrace();
		}
	}
	

	private long sendPacket(char c) {
			byte[] data = new byte[2];
			data[0] = 'R';
			// The cast keeps only the low 8 bits of the character.
			data[1] = (byte) c;
		return BluetoothChannel.getInstance().sendData(data);
	}

	public String toString()
	{
		StringBuilder str = new StringBuilder();
		str.append(super.toString());
		str.append(String.valueOf(this._oldDirection));
		str.append(":");
		str.append(String.valueOf(this._newDirection));
		str.append(":");
		str.append(String.valueOf(this._speed));
		return str.toString();
	}
}
