/*
 * Command that sends the fixed string "[R%T1%]" on the shared Bluetooth channel when executed.
 */
package com.branotra.blocks;

import com.branotra.robot.BluetoothChannel;
import com.branotra.robot.ICommand;

public class EnableTacoCommand implements ICommand {

    int _num_faces;
    int _percent;

    public EnableTacoCommand(int num_faces, int percent) {
        _num_faces = num_faces;
        _percent = percent;
    }

    @Override
    public void execute() {
        // ICmdLogger classifies a "[R%" command as GENERIC.
        String cmd = "[R%T1%]";
        BluetoothChannel.getInstance().sendData(cmd);
    }
}
