/*
 * Holds the robot's drive settings (direction, turn direction, speed, angle, two rotation values,
 * left and right spin flags and a timestamp) as plain fields, shared through a lazily created
 * instance. The spin setters keep the two spin flags exclusive, toString renders a compact log
 * line using MobileBit constants, and clone copies every field into a fresh object, so a snapshot
 * does not change when the shared one is updated.
 */
package com.branotra.navigatora;

import com.branotra.blocks.MobileBit;

public class MotorState {

    private int _direction;
    private int _turnDirection;
    private int _speed;
    private int _angle;
    private int _rot1, _rot2;
    private boolean _spinLeft, _spinRight;
    private long _timeStamp;

    public int get_direction() {
        return _direction;
    }

    public void set_direction(int direction) {
        this._direction = direction;
    }

    public int get_turnDirection() {
        return _turnDirection;
    }

    public void set_turnDirection(int turnDirection) {
        this._turnDirection = turnDirection;
    }

    public int get_speed() {
        return _speed;
    }

    public void set_speed(int speed) {
        this._speed = speed;
    }

    public int get_angle() {
        return _angle;
    }

    public int get_rot1() {
        return _rot1;
    }

    public int get_rot2() {
        return _rot2;
    }

    public void set_angle(int _angle) {
        this._angle = _angle;
    }
    public void set_rot1(int rot) {
        this._rot1 = rot;
    }
    public void set_rot2(int rot) {
        this._rot2 = rot;
    }

    static MotorState _instance = null;
    public static MotorState getInstance(){
        if(_instance == null){
            _instance = new MotorState();
        }
        return _instance;
    }

    public void resetSpin(){
        _spinRight = false;
        _spinLeft = false;
    }
    public boolean is_spin(){
        return _spinLeft || _spinRight;
    }

    public boolean is_Leftspin(){
        return _spinLeft;
    }

    public boolean is_Rightspin(){
        return _spinRight;
    }

    /**
     * Setting one spin side clears the other, so at most one flag is true; set_spinLeft(false) or
     * set_spinRight(false) clears both.
     */
    public void set_spinLeft(boolean spin){
        _spinLeft = spin;
        _spinRight = false;
    }

    public void set_spinRight(boolean spin){
        _spinLeft = false;
        _spinRight = spin;
    }

    @Override
    public String toString(){
        String str = "Dir:";
        str += _direction == MobileBit.kFORWARD ? "Fwd" : "Rev";
        str += ":Turn:";
        // Any turn value other than the two MobileBit turn constants prints as ST, and any
        // direction other than kFORWARD prints as Rev.
        str += _turnDirection == MobileBit.kRIGHT_TURN ? "RT" : (_turnDirection == MobileBit.kLEFT_TURN ?"LT" : "ST");
        str += ":Angle:" + _angle;
        str += ":Speed:" + _speed;
        str += ":SpinLeft:" + _spinLeft;
        str += ":SpinRight:" + _spinRight;
        str += ":Rot1:" + _rot1;
        str += ":Rot2:" + _rot2;
        str += ":TS:" + _timeStamp;
        return str;
    }

    public long get_timeStamp() {
        return _timeStamp;
    }

    public void set_timeStamp(long _timeStamp) {
        this._timeStamp = _timeStamp;
    }

    @Override
    public MotorState clone(){
        MotorState ms = new MotorState();
        ms._angle = _angle;
        ms._direction = _direction;

        ms._speed = _speed;
        ms._spinLeft = _spinLeft;
        ms._spinRight = _spinRight;

        ms._turnDirection = _turnDirection;
        ms._timeStamp = _timeStamp;
        ms._rot1 = _rot1 ;
        ms._rot2 = _rot2;

        return ms;
    }
}
