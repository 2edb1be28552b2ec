/*
 * Command that sends a speed change as two-byte packets, 'R' followed by a code letter. The code
 * is the speed added to 'A' forward or to 'I' reverse. Starting from speed 0, it first sends a
 * start letter, waits 400 ms, and steps down through even levels from 6 toward the target before
 * sending the final code.
 */
package com.branotra.robot;

import android.util.Log;

public class SpeedEvent implements ICommand 
{
	public int _newValue;
	public int _oldValue;
	public int _direction;
	
	public char oldValue;
	public char newValue;
	
	@Override
	public void execute() 
	{
			char dir = 'A';
			
			if(_direction==RobotState.REVERSE)
			{
				dir = 'I';
			}
			
			char oldChar = (char) (_oldValue + dir);
			char newChar = (char) (_newValue + dir);
			
			Log.d("Command", "oldValue :" + oldChar + " newValue:" + newChar);
			
			// Identical codes send nothing; for example, old 2 and new 2 in the same direction.
			if(oldChar==newChar)
			{
				return;
			}

			if(_oldValue==0)
			 {
				if(_direction==RobotState.REVERSE)
				 {
					this.sendPacket('Y');//BackWard Command
				 }
				else
				 {
					this.sendPacket('Z');//Forward Command
				 }
				
				try {
					Thread.sleep(400);
					
					int count = 6;
					
					// Ramp trace for forward target 3: count 6 sends 'G', count 4 sends 'E', and
					// count 2 stops the loop since 2 is not above 3.
					while(count > _newValue)
					{
						if(count==0 && dir=='I')
						{
							this.sendPacket('A');
						}
						
						this.sendPacket((char)(dir + count));
						
                        Thread.sleep(50);
						count-=2;
					}
					
				} catch (InterruptedException e) {
				
					e.printStackTrace();
				}
			}
			
			// At speed 0 both branches send 'A', since the forward code for level 0 is also 'A'.
			if(_newValue==0)
			{
				if(dir=='I')
				{
					this.sendPacket('A');//SLOW MOTION BACKWARD
				}
				else
				{
					this.sendPacket((char)(_newValue + dir) );
				}
			}
			else
			{
			   this.sendPacket((char)(_newValue + dir) );
			}
	    
	}

	/**
	 * Runs the same packet sequence as execute, step for step.
	 */
	public void executeOld()
	{
		char dir = 'A';

		if(_direction==RobotState.REVERSE)
		{
			dir = 'I';
		}

		char oldChar = (char) (_oldValue + dir);
		char newChar = (char) (_newValue + dir);

		Log.d("Command", "oldValue :" + oldChar + " newValue:" + newChar);

		if(oldChar==newChar)
		{
			return;
		}

		///Command format is "[A TO I] " for SPEED 0-7 In FWD  direction
		//and [I To Q] for SPEED 0-7 In REV Direction

		if(_oldValue==0)
		{
			if(_direction==RobotState.REVERSE)
			{
				this.sendPacket('Y');//BackWard Command
			}
			else
			{
				this.sendPacket('Z');//Forward Command
			}

			try {
				Thread.sleep(400);

				int count = 6;

				while(count > _newValue)
				{
					if(count==0 && dir=='I')
					{
						this.sendPacket('A');
					}

					this.sendPacket((char)(dir + count));

					Thread.sleep(50);
					count-=2;
				}

			} catch (InterruptedException e) {

				e.printStackTrace();
			}
		}

		if(_newValue==0)
		{
            if(dir=='I')
            {
                this.sendPacket('A');//SLOW MOTION BACKWARD
            }
            else
            {
                this.sendPacket((char)(_newValue + dir) );
            }
        }
        else
        {
            this.sendPacket((char)(_newValue + dir) );
        }
    }

		
	/**
	 * Prefixes the code with 'R' and returns whatever sendData returns.
	 */
	private long sendPacket(char ch)
	{
		//First character
	    byte[] bPackets = new byte[]{'R',(byte)ch};
	    
	    return BluetoothChannel.getInstance().sendData(bPackets);
	}
	
}
