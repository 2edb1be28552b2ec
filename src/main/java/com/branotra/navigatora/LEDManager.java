package com.branotra.navigatora;

import com.branotra.robot.CommandControl;
import com.branotra.robot.LEDColor;
import com.branotra.robot.LEDOperations;

/**
 * Caches the last LED state sent, so a repeated setColor sends no command.
 */
public class LEDManager {

    /*Current Color*/
    byte ledColor = 3;
    byte ledOperation = 8;
    byte ledParam = -1;

    /**
     * Sends only when the color changes. A changed color also sets ledOperation to -1, meaning no
     * blink pattern.
     */
    public void setColor(byte color){
        if(ledColor != color) {
            ledColor = color;
            ledOperation = -1;
            CommandControl.getInstance().executeNow(new LEDColor(
                    "LedColor", ledColor, (byte) 3), false);
        }
    }

    /**
     * Operation 2 with parameter 9 for left, 10 for right; these bytes go to the device as they
     * are.
     */
    public void indicatorLeft(){
        ledParam = 9;
        ledOperation = 2;
        CommandControl.getInstance().executeNow(new LEDOperations(
                "LedOp", 2, 9), false);
    }

    public void indicatorRight(){

        ledParam = 10;
        ledOperation = 2;
        CommandControl.getInstance().executeNow(new LEDOperations(
                "LedOp", 2, 10), false);
    }

    /**
     * Resends the cached color, which replaces any running indicator operation.
     */
    public void switchIndictorOff(){
        ledOperation = -1;
        CommandControl.getInstance().executeNow(new LEDColor(
                "LedColor", ledColor, (byte) 3), false);
    }
}
