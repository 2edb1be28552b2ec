/*
 * Command type accepted wherever an ICommand is, whose execute performs no action.
 */
package com.branotra.robot;

public class StartEvent implements ICommand 
{
        
	@Override
	public void execute() 
	{
	}

}
