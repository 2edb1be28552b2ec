package com.branotra.blocks;

//inteface that the caller implments to inform subscribers of results
public interface iBlockBrainListener {
	/**
	 * Called once for each received frame. The Bluetooth link passes the same frame text in both
	 * arguments.
	 */
	public void handleBrainMessage(String type, String data);
}
