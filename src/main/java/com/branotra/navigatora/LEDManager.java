package com.branotra.navigatora;

import com.branotra.robot.CommandControl;
import com.branotra.robot.LEDColor;
import com.branotra.robot.LEDOperations;

/**
 * Caches the last LED state sent, so a repeated setColor sends no command.
 */
public class LEDManager {

    /*Current Color*/
    byte ledColor = LEDColor.kNONE;
    byte ledOperation = LEDOperations.kNormal;
    byte ledParam = LEDOperations.kNONE;

    /**
     * Sends only when the color changes. A changed color also sets ledOperation to kNONE, meaning no
     * blink pattern.
     */
    public void setColor(byte color){
        if(ledColor != color) {
            ledColor = color;
            ledOperation = LEDOperations.kNONE;
            CommandControl.getInstance().executeNow(new LEDColor(
                    "LedColor", ledColor, (byte) 3), false);
        }
    }

    /**
     * kBlink with the left or the right eye; these values go to the device as they are.
     */
    public void indicatorLeft(){
        ledParam = LEDOperations.kLEFT_EYE;
        ledOperation = LEDOperations.kBlink;
        CommandControl.getInstance().executeNow(new LEDOperations(
                "LedOp", LEDOperations.kBlink, LEDOperations.kLEFT_EYE), false);
    }

    public void indicatorRight(){

        ledParam = LEDOperations.kRIGHT_EYE;
        ledOperation = LEDOperations.kBlink;
        CommandControl.getInstance().executeNow(new LEDOperations(
                "LedOp", LEDOperations.kBlink, LEDOperations.kRIGHT_EYE), false);
    }

    /**
     * Resends the cached color, which replaces any running indicator operation.
     */
    public void switchIndictorOff(){
        ledOperation = LEDOperations.kNONE;
        CommandControl.getInstance().executeNow(new LEDColor(
                "LedColor", ledColor, (byte) 3), false);
    }
}
