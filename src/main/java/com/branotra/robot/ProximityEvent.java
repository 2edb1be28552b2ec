/*
 * Carries one distance value from a sensor response to RobotStateListener.onObjectDetected.
 */
package com.branotra.robot;

public class ProximityEvent {

    public int Distance;

}
