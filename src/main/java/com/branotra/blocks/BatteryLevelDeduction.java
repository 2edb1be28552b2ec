/*
 * Turns battery reply strings into a debounced Low, Medium or High level. Each deduce() call
 * parses one brain (BB=) or slave (RB=, R^B) reading, bins the larger of the two latest readings
 * against 715 and 735, and changes the reported level only once a bin has five hits. State
 * persists between calls until reset().
 */
package com.branotra.blocks;

import android.util.Log;

public class BatteryLevelDeduction {
    public final static int kBatteryLevel_ERROR = -1;
    public final static int kBatteryLevelUnknown = 0;
    public final static int kBatteryLevelLow = 1;
    public final static int kBatteryLevelMedium = 2;
    public final static int kBatteryLevelHigh = 3;
    /**
     * -1 means no reading yet, so the max in deduce() falls back to the other reading.
     */
    int brainReading = kBatteryLevel_ERROR;
    int slaveReading = kBatteryLevel_ERROR;
    int batteryLevel = kBatteryLevel_ERROR;
    int batterySlot = kBatteryLevel_ERROR;
    /**
     * Returned until a bin reaches five hits, so deduce() starts at Unknown.
     */
    int batteryLevelFinal = kBatteryLevelUnknown;
    /**
     * Hits for the low (<715), medium (715 to 735) and high (>735) bins, each capped at 5.
     */
    int[] batterySlotCount = new int[3];


    public int deduce(String resp) {
        int ret = kBatteryLevel_ERROR;
        if (resp.contains("BB=")) {
            int index = resp.indexOf("BB=");
            if (index == -1) {
                return ret;
            }
            resp = resp.substring(index + 3);
            // Throws NumberFormatException unless only an integer follows "BB="; the RB= branch
            // skips an empty remainder instead.
            brainReading = Integer.valueOf(resp);
        } else if (resp.contains("RB=")) {
            int index = resp.indexOf("RB=");
            if (index == -1) {
                return ret;
            }
            resp = resp.substring(index + 3);
            if (resp.length() > 0) {
                slaveReading = Integer.valueOf(resp);
            }
        } else if (resp.contains("R^B")) {
            slaveReading = 0;
        } else {
            return batteryLevelFinal;
        }

        if (brainReading == kBatteryLevel_ERROR && slaveReading == kBatteryLevel_ERROR) {
            ret = kBatteryLevelUnknown;
        } else {
            // A level is only accepted once its slot has been hit 5 times.
            int battery = brainReading > slaveReading ? brainReading : slaveReading;
            if (batteryLevel == kBatteryLevel_ERROR) {
                batteryLevel = battery;
            }
            if (battery == kBatteryLevel_ERROR) {
                // A combined value of -1 clears all bins, restarting the five-hit count.
                batterySlotCount[0] = batterySlotCount[1] = batterySlotCount[2] = 0;
            } else if (battery > kBatteryLevel_ERROR && battery < 715) {
                batterySlotCount[0]++;
                if (batterySlotCount[0] > 5) {
                    batterySlotCount[0] = 5;
                    batterySlotCount[1] = batterySlotCount[2] = 0;
                }
            } else if (battery >= 715 && battery <= 735) {
                batterySlotCount[1]++;
                if (batterySlotCount[1] > 5) {
                    batterySlotCount[1] = 5;
                    batterySlotCount[2] = batterySlotCount[0] = 0;
                }
            } else {
                batterySlotCount[2]++;
                if (batterySlotCount[2] > 5) {
                    batterySlotCount[2] = 5;
                    batterySlotCount[1] = batterySlotCount[0] = 0;
                }
            }
            // A count reaches 5 on its fifth hit, but rivals are zeroed only on the sixth, and low
            // beats medium beats high here. Example: five 700 readings give Low; the fifth 720
            // then leaves both counts at 5, so Low stays; the sixth 720 zeroes low and Medium is
            // reported.
            if (batterySlotCount[0] == 5 || batterySlotCount[1] == 5 || batterySlotCount[2] == 5) {
                Log.d("Battery", "Count 5");
                if (batterySlotCount[0] == 5) {
                    batteryLevelFinal = kBatteryLevelLow;
                } else if (batterySlotCount[1] == 5) {
                    batteryLevelFinal = kBatteryLevelMedium;
                } else {
                    batteryLevelFinal = kBatteryLevelHigh;
                }
            }
            ret = batteryLevelFinal;
        }
        return ret;
    }

    public void reset() {
        brainReading = kBatteryLevel_ERROR;
        slaveReading = kBatteryLevel_ERROR;
        batteryLevel = kBatteryLevel_ERROR;
        batteryLevelFinal = kBatteryLevelUnknown;
        batterySlotCount[0] = batterySlotCount[1] = batterySlotCount[2] = 0;
    }
}
