/*
 * Tracks the latest distance reading taken from "{value@...}" responses while a DistanceQuerySlave
 * keeps polling. A reading counts as fresh for 200 ms after it arrives. start creates and starts
 * the poller and registers for "{" responses. stop must follow a start: it unregisters, stops the
 * poller and clears the timestamp so that isOk turns false. waitForReading checks isOk every 10 ms
 * until its time budget runs out.
 */
package com.branotra.robot;

public class ObstacleSensor implements IResponseListener
{
	int _distance;
	DistanceQuerySlave _querySlave;
	long _timeStamp;
	
	public boolean start() throws Exception
	{
		// A second start without an intervening stop throws a plain Exception.
		if(_querySlave != null)
		{
			throw new Exception();
		}
		
		_distance = 0; //Reading needs to be set to 0
		_querySlave = new DistanceQuerySlave();
		_querySlave.start();
		CommandControl.getInstance().registerResponseListeners("{", this);
		return true;
	}
	
	public boolean isOk()
	{
		boolean result = false;
		// A timestamp of 0 means no reading has arrived since start, or stop has cleared it.
		if(_timeStamp != 0)
		{
			long now = System.currentTimeMillis();
			
			// For example, a reading stamped at 1000 and checked at 1150 is 150 ms old, which is
			// within 200, so the result is true.
			if(Math.abs(now - _timeStamp) <= 200)
			{
				result = true;
			}
		}
		return result;
	}
	
	public boolean waitForReading(int msec)
	{
		boolean result = false,end = false;
		
        // With msec 95 the loop makes 9 checks about 10 ms apart. With msec below 10, iteration is
        // 0 and the call returns false without checking at all.
        int count = 0, iteration = msec/10;
		
		while(!end)
		{
			if(count++ >= iteration)
			{
				end = true;
			}
			else if(isOk())
			{
			  end = result = true;
			}
			else
			{
				 try 
				 {
						Thread.sleep(10);
				 } 
			     catch (InterruptedException e)
			     {
				    	 e.printStackTrace();
			     }
			}
		}
		
		return result;
	}
	
	public void stop()
	{
		CommandControl.getInstance().unregisterResponseListener(this);
		_querySlave.stop();
        _querySlave = null;
        _timeStamp = 0; //This is to make sure isOk() returns false.
        _distance = 0; //Just to reset reading value.  Invalid by itself 
	}
	
	
	@Override
	public void onReceived(String response, long timeStamp) {
		if(response.length() > 2 )
		    
        {
        	if( response.charAt(0)=='{' 
	                   && response.charAt(response.length()-1)=='}')
            {
            	// delim must be at least 2 so that at least one digit sits between "{" and "@";
            	// "{35@7}" yields 35, and everything after "@" is ignored.
            	int delim = response.indexOf('@');
            	if(delim !=-1 && delim >=2)
            	{
            		    String value = (String) response.subSequence(1, delim);
            			_distance = Integer.valueOf(value);
            			// Freshness uses the local clock at arrival, not the timeStamp parameter.
            			_timeStamp = System.currentTimeMillis();
            	}
            	            			
            }
		    
        }
	}

}
