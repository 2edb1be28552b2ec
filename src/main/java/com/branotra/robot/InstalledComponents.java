/*
 * Finds out which hardware modules the robot reports by sending a "?" query and parsing the reply.
 * queryHardware registers this object as a response listener, sends the query, and polls until
 * onReceived has seen a reply that Parse accepts or the timeout passes. Parse sets a flag for each
 * module marked present, and it only ever sets flags to true.
 */
package com.branotra.robot;

public class InstalledComponents implements IResponseListener {

	boolean _musicBit=false;
	boolean _sonicSensor= false;
	boolean _lightSensor = false;
	boolean _displayBit = false;
	boolean _tacoSensor = false;
	boolean _rearDrive = false;
	boolean _frontDrive = false;

	boolean _isDone;


	public boolean isMusicBitInstalled() {
		return _musicBit;
	}


	public boolean Parse(String str)
	{
		boolean ret_value = false;

		if(str.length() <= 0)
			return false;

		if(!str.startsWith("@Brain"))
			return ret_value;

		// Everything before the first "RDr" is dropped, and a reply without it is rejected even if
		// it carries other keys.
		int posOfPayload = str.indexOf("RDr");

		if(posOfPayload != -1)
			str = str.substring(posOfPayload);
		else
			return ret_value;

		String[] mainSplit = str.split(";");
		int index = 0;
		for (String element : mainSplit) {
			String[] subSplit = element.split("=");
			if(subSplit.length == 2)
			{
				String val = subSplit[1];
				// A value of "0" marks a module present. Example: "@Brain RDr=0;FDr=1;Mu=0" sets
				// rear drive and music, leaves front drive unchanged and returns true. Pairs
				// without exactly one '=' are ignored.
				if(val.equals("0"))
				{
					if (subSplit[0].compareToIgnoreCase("RDr")==0) {
						_rearDrive = true;
					}
					else if (subSplit[0].compareToIgnoreCase("FDr")==0) {
						_frontDrive = true;
					}
					else if (subSplit[0].compareToIgnoreCase("Mu")==0) {
						_musicBit = true;
					}
					else if (subSplit[0].compareToIgnoreCase("SS")==0) {
						_sonicSensor = true;
					}
					else if (subSplit[0].compareToIgnoreCase("Ls")==0) {
						_lightSensor = true;
					}
					else if (subSplit[0].compareToIgnoreCase("Ds")==0) {
						_displayBit = true;
					}
					else if (subSplit[0].compareToIgnoreCase("Tc")==0) {
						_tacoSensor = true;
					}
				}
				index++;
			}
		}

		ret_value = true;
		return ret_value;
	}
	
	
	public boolean queryHardware(int timeout)
	{
		long time = System.currentTimeMillis();
		long now = System.currentTimeMillis();
		CommandControl.getInstance().registerResponseListeners("{",this);
		CommandControl.getInstance().executeNow(new GenericCommand("?"), true);
		
		// Checks the flag before each 10 ms sleep. _isDone is not cleared here, so after one
		// successful parse, later calls return true at the first check.
		while((now - time) <= timeout)
		{
			if(_isDone)
				break;
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			now = System.currentTimeMillis();
		}
		CommandControl.getInstance().unregisterResponseListener(this);
		return _isDone;
		
	}

	@Override
	public void onReceived(String blueToothData, long duration) {
		if(Parse(blueToothData))
			_isDone = true;
		
	}
}
