/*
 * Holds shared static drive settings: a table from speed level to motor value, and forward and
 * reverse difference values that MobileBitDualMotor.changeSpeed adds to one motor. Setters change
 * these for every later reader.
 */
package com.branotra.blocks;

/**
 * Static speed mapping and forward/reverse difference factors for the MobileBit drive.
 */
public class MobileBit{
	//Constants
	public static final int kNEUTRAL = -1;	
	public static final int kSPEED_0 = 0;
	public static final int kSPEED_1 = 1;
	public static final int kSPEED_2 = 2;
	public static final int kSPEED_3 = 3;

	public static final int kFORWARD = 1;
	public static final int kREVERSE = 2;
	public static final int kRIGHT_TURN = 3;
	public static final int kLEFT_TURN = 4;
	public static final int kSTRAIGHT = 5;
	private static int _fwdDiff = 0;
	private static int _revDiff = 0;
	
	/**
	 * Indexed by speed level. Levels 4 to 7 all give 125.
	 */
	static int[] _speedMapping ={
		0,//kSpeed0 - stop
		75,//kSpeed1,
		90,//kSpeed2,
		110,//kSpeed3,
		125,
		125,
		125,
		125
	};

	/**
	 * Returns -1 for a level outside 0..7, such as 8 or -1. The left and right variants below read
	 * the same table and return the same value.
	 */
	public static int getSpeedMapping(int refSpeed){
		int v = -1;
		if(refSpeed >= 0 && refSpeed < _speedMapping.length)
			v = _speedMapping[refSpeed];
		return v;
	}
	
	public static int getLeftSpeedMapping(int refSpeed){
		int v = -1;
		if(refSpeed >= 0 && refSpeed < _speedMapping.length)
			v = _speedMapping[refSpeed];
		return v;
	}
	
	public static int getRightSpeedMapping(int refSpeed){
		int v = -1;
		if(refSpeed >= 0 && refSpeed < _speedMapping.length)
			v = _speedMapping[refSpeed];
		return v;
	}
	
	/**
	 * Keys outside 0..7 are ignored silently, so the table never grows.
	 */
	public static void setSpeedValue(int key, int value){
		if(key >= 0 && key < _speedMapping.length)
			_speedMapping[key] = value;	
	}	
	
	public static int get_ForwardDiff() {
		return _fwdDiff;
	}
	
	public static void set_ForwardDiff(int forwardDiff) {
		_fwdDiff = forwardDiff;
	}	

	public static int get_ReverseDiff() {
		return _revDiff;
	}
	
	public static void set_ReverseDiff(int reverseDiff) {
		_revDiff = reverseDiff;
	}
}
