/*
 * Carries a motor speed either as one level or as separate left and right values. A level of -1
 * selects the per-side values; any other level makes both getters return MobileBit.getSpeedMapping
 * of that level.
 */
package com.branotra.blocks;

public class Speed {

	int _leftSpeed;
	int _rightSpeed;
	int _speedLevel;
	
	/**
	 * The level stays 0 here, so both getters map level 0.
	 */
	public Speed()
	{
		
	}
	
	public Speed(int speedLevel)
	{
		_speedLevel = speedLevel;
	}
	
	public Speed(int leftSpeed, int rightSpeed)
	{
		_rightSpeed = rightSpeed;
		_leftSpeed = leftSpeed;
		_speedLevel = -1;
	}
	
	public int get_leftSpeed() {
		if(_speedLevel != -1)
			return MobileBit.getSpeedMapping(_speedLevel);
		
		return _leftSpeed;
	}
	
	public void set_leftSpeed(int leftSpeed) {
		this._leftSpeed = leftSpeed;
	}
	
	public int get_rightSpeed() {
		if(_speedLevel != -1)
			return MobileBit.getSpeedMapping(_speedLevel);

		return _rightSpeed;
	}
	
	public void set_rightSpeed(int rightSpeed) {
		this._rightSpeed = rightSpeed;
	}

	public int get_speedLevel() {
		return _speedLevel;
	}
	
	public void set_speedLevel(int speedLevel) {
		this._speedLevel = speedLevel;
	}
}
