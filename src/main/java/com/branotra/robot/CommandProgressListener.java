/*
 * Hook that ignores send events and logs an error for every command reported by onChannelError.
 */
package com.branotra.robot;

import android.util.Log;

public class CommandProgressListener implements ICommandControlHook {

	@Override
	public void beforeSendingData(ICommand cmd) {
	}
	@Override
	public void afterSendingData(ICommand cmd) {
	}
	@Override
	public void onChannelError(ICommand cmd) {
		Log.e("Command Ack","Failed "+cmd.toString());
	}
}
