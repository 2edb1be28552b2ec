/*
 * Callbacks for incoming Bluetooth data and for channel error codes, each returning a boolean.
 */
package com.branotra.robot;

public interface IBlueToothReadListener {
	
	boolean onDataAvailable(byte[] data);
	boolean onError(int errcode);

}
