/*
 * A plain holder of an integer error code and its message text.
 */
package com.branotra.robot;

public class ErrorEvent {
	public int ErrorCode;
	public String ErrorMsg;
	
	public ErrorEvent()
	{
		
	}
	
	public ErrorEvent(int errno, String err)
	{
		this.ErrorCode = errno;
		this.ErrorMsg = err;
	}
}
