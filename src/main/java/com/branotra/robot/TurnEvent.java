/*
 * A command that sends newValue to the Bluetooth channel as an F frame; oldValue appears only in
 * toString().
 */
package com.branotra.robot;

public class TurnEvent implements ICommand {
    public char oldValue = '1';
    public char newValue = '1';
    @Override
    public void execute() {
        // The char is sent as its numeric code, so '1' becomes "[F49]".
        String send =String.format ("[F%d]",(int) newValue);
        BluetoothChannel.getInstance().sendData(send.getBytes());
    }
    @Override
    public String toString() {
        return super.toString() + String.valueOf(oldValue)
                + ":" + String.valueOf(newValue);
    }
}
