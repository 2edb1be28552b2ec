/*
 * Sets the robot's LED color by sending one six-byte frame in a fixed format; the constants supply
 * color and eye-area values for the constructor.
 */
package com.branotra.robot;

public class LEDColor implements ICommand {

	public static final String kRED_STRING = "RED";
	public static final String kBLUE_STRING = "BLUE";
	public static final String kGREEN_STRING = "GREEN";
	public static final String kNOCOLOR_STRING = "NONE";
	
	public static final byte kRED = 0x0;
	public static final byte kGREEN = 0x1;
	public static final byte kBLUE = 0x2;
	public static final byte kNONE = 0x3;
	
	public static final byte FULL_EYE = (byte)0xFF;
	public static final byte EYE_BROWS = 0x4;
	
	byte _color;
	byte _eye;
	String _name;
	
	public LEDColor(String name, byte color, byte eye)
	{
		_name = name;
		_color=color;
		_eye=eye;
	}
	
	@Override
	public void execute() {
		
		// Only bytes 3 and 4 vary: the template's values there are replaced by the color and eye
		// arguments.
		byte [] rawPayload = { 0x5B,0x44,0x43,0x03,0x04,0x5D };
		rawPayload[3] = _color;
		rawPayload[4] = _eye;
		
		BluetoothChannel.getInstance().sendData(rawPayload);
	}
}
