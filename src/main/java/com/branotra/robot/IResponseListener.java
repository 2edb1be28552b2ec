/*
 * Receives incoming response text with a duration; ConnectionMonitor, EnsureDeliveryBT and
 * InstalledComponents implement it.
 */
package com.branotra.robot;

public interface IResponseListener {
	void onReceived( String blueToothData, long duration);
}
