/*
 * Wraps one message string in a package-visible field that the constructor sets.
 */
package com.branotra.robot;

public class ResponseCode 
{
	String _msg;
	public ResponseCode(String msg)
	{
		_msg = msg;
	}
}
