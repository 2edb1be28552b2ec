/*
 * Links motor alignment to the robot's command and sensor layers. initialise registers this object
 * for responses keyed by "{" and starts the tacho sensor. After that, onReceived keeps the latest
 * speed pair and rotation pair parsed from incoming messages, and the getters read those cached
 * arrays, so they report whatever arrived last or the initial zeros. Speeds go out through the
 * dual motor singleton without blocking, and raw alignment commands go through CommandControl. The
 * initialise flag turns a repeated initialise or uninitialise into a no-op.
 */
package com.branotra.robot;

import com.branotra.blocks.MobileBitDualMotor;
import com.branotra.blocks.Speed;
import com.branotra.blocks.TacoSensor;
import com.branotra.blocks.iBrainMessage;

public class MotorAlignmentImpl implements Motor, IResponseListener
{

	TacoSensor _tacoSensor = new TacoSensor();
    /**
     * onReceived replaces this array wholesale with each parsed speed message, so it starts as two
     * zeros until the first one arrives.
     */
    int [] speeds = new int[2];
    float[] rotations ={.0f,.0f};
	boolean initialise = false;
	
	@Override
	public void initialise() 
	{
		if(!initialise)
		{
			// The response listener is registered before the sensor thread starts, so speed and
			// tacho messages can be cached from the first one received.
			CommandControl.getInstance().registerResponseListeners("{", this);
			
			//Safety delay to start sensor thread
			try 
			{
				// An interrupt during this 60 ms pause is only printed, and the sensor is started
				// anyway.
				Thread.sleep(60);
				
			}catch (InterruptedException e) 
			{
				e.printStackTrace();
			}
			
			_tacoSensor.start();
			
			_tacoSensor.resume();
			
			initialise = true;
		}
	}

	@Override
	public void uninitialise() 
	{
		if(initialise==true)
		{
			_tacoSensor.stop();
			
			CommandControl.getInstance().unregisterResponseListener(this);

			initialise = false;
		}
		
	}

	
	@Override
	public void sendSpeedAlign(int speed0, int speed1) 
	{
		Speed sp = new Speed(speed0,speed1);
		
		MobileBitDualMotor.getInstance().changeSpeedNonBlocking(sp);
	}

	@Override
	public int getSpeedAlign() 
	{
		// The null and length checks cover a parse result that replaced the array with something
		// other than a pair; in that case 0 is returned.
		if(speeds!=null && speeds.length==2)
		{
			return speeds[0];
		}
		
		return 0;
	}

	@Override
	public int getSpeed2Align() 
	{
		if(speeds!=null && speeds.length==2)
		{
			return speeds[1];
		}
		
		return 1;//non-zero default
	}

	@Override
	public int getRotAlign() 
	{
		// The float reading is truncated toward zero by the cast, so 3.7f is reported as 3.
		if(rotations.length==2)
		{
			return (int)rotations[0];
		}
		
		return 0;
	}

	@Override
	public int getRot2Align() 
	{
		if(rotations.length==2)
		{
			return (int)rotations[1];
		}
		
		return 0;
	}
	
	
	@Override
	public void alignmentDone(int fwd_delta, int bck_delta) {
		
	}

	@Override
	public void percentDone(int per) {
		
	}

	@Override
	public void onReceived(String response, long timeStamp) {
		// The two checks are independent, so one response may update both caches if both tests
		// accept it.
		if(iBrainMessage.isSpeedMessage(response))
		{
			speeds = iBrainMessage.parseSpeed(response);
		}
		
		if(iBrainMessage.isTacoMessage(response))
		{
			rotations = iBrainMessage.parseRotations(response);
		}
		
	}

	@Override
	public void sendAlignCommand(String cmd)
	{
		GenericCommand gcmd= new GenericCommand(cmd);
		
		// The command is handed to executeNow rather than execute, the queued path used by the
		// Robot methods.
		CommandControl.getInstance().executeNow(gcmd,true);
	}
}
