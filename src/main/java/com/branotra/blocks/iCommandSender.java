/*
 * Sends one command string to the device; iSensor treats any exception thrown here as a failed
 * send.
 */
package com.branotra.blocks;

public interface  iCommandSender {
    public boolean sendCommand(String cmd_str) throws Exception;
}
