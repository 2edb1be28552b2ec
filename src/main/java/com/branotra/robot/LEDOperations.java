/*
 * Sends an LED animation chosen by an operation code, building a short bracketed 'D' frame for
 * wink, blink or a return to normal.
 */
package com.branotra.robot;

public class LEDOperations implements ICommand {
     int _operation;
     String _name;
     int _extraParam;
	 public static final int kWink=1;
	 public static final int kBlink=2;
	 public static final int kChase=5;
	 public static final int kNormal = 8;
	 
	 public static final int kCloseLeft=6;
	 public static final int kCloseRight=7;
	 
	 // blink eye parameters;
	 public static final int kLEFT_EYE = 9; 
	 public static final int kRIGHT_EYE = 10;
	 public static final int kBOTHEYES = 11;
	
	 public static final int kNONE=-1;
	 
	 public LEDOperations(String name, int opearation, int extraParam)
	 {
		 _operation = opearation;
		 _name = name;
		 _extraParam = extraParam;
	 }
	 
	@Override
	public void execute() {
		
		// Only kWink, kBlink and kNormal send anything; any other code, such as kChase,
		// kCloseLeft, kCloseRight or kNONE, makes execute do nothing.
		if(_operation == kWink)
			wink();
		else if(_operation == kBlink)
			blink(_extraParam);
		else if(_operation == kNormal)
			normal();
		
	}
	
	private void wink()
	{
		//[DW10]
		byte [] rawPayload = { 0x5B,0x44, 'W',0x01,(byte)0x0A,0x5D };
		BluetoothChannel.getInstance().sendData(rawPayload);
		
	}
	
	private void blink(int eye)
	{
		//[DB10]
		byte [] rawPayload = { 0x5B,0x44,'B',0x0A,0,0x5D };
		 // The eye argument sets byte 4: 1 for left, 2 for right and 0 for both. Any other value
		 // leaves it at 0, the same as both eyes.
		 if(kLEFT_EYE == eye)
			 rawPayload[4]=(byte)0x01;
		 else if(kRIGHT_EYE == eye)
			 rawPayload[4]=(byte)0x02;
		 else if(kBOTHEYES == eye) 
			 rawPayload[4]=(byte)0x0;
		 
		 BluetoothChannel.getInstance().sendData(rawPayload);
		
	}
	
	private void normal()
	{
		//[DN]
		byte [] rawPayload = { 0x5B,0x44,'N',0,0x5D };
		BluetoothChannel.getInstance().sendData(rawPayload);
		
	}
}
