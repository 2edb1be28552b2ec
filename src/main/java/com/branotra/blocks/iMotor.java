/*
 * Declares motor control: starting with a direction and speed, changing one or two speeds,
 * cancelling, and turning by an angle.
 */
package com.branotra.blocks;

public interface iMotor {
    public int start(boolean forward, int speed);
    public boolean set_speed(int speed);
    public boolean set_speed(int speed,int speed2);
    public void cancel();
    public boolean TurnAngle_HW(int angle, boolean right_left,float rotations_for_90);
}
