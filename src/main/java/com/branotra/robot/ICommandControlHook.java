package com.branotra.robot;

/**
 * Callbacks before and after a command is sent, and on a channel error for that command.
 */
public interface ICommandControlHook {

	void beforeSendingData(ICommand command);
	void afterSendingData(ICommand command);
	void onChannelError(ICommand command);

}
