/*
 * Notifications about the connection outcome for a named device: connected, failed, cancelled,
 * disconnected and dropped.
 */
package com.branotra.robot;

public interface IConnectionEvent {

	public void onFailedToConnect(String deviceName);
	public void onDisconnected(String deviceName);
	public void onCancelled(String  deviceName);
	public void onConnected(String  deviceName);
	public void onConnectionDropped(String deviceName);
}
