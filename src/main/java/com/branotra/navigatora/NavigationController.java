/*
 * Builds bracketed text commands for two sides, R1 and R2, from speed levels, turn requests and
 * raw voltages, and hands each one to the CommandControl singleton through executeNow. horn
 * instead writes its bytes straight to the BluetoothChannel singleton. issueCommand routes a
 * MotorState to changeSpeed or turn, and both map a speed level to a voltage through
 * calculateSpeed. Spins run StartSpin objects on new threads kept in the shared static fields spin
 * and thSpin. Some paths block the calling thread for 300 ms.
 */
package com.branotra.navigatora;

import android.util.Log;

import com.branotra.blocks.MobileBit;
import com.branotra.robot.BluetoothChannel;
import com.branotra.robot.CommandControl;
import com.branotra.robot.GenericCommand;

public class NavigationController {
	
	public static void setR2ErrorFactor(int err){
		_r2_err_factor = err;
	}
	
	/**
	 * Left and right turns reach turn only when the direction is not kNEUTRAL, so a neutral turn,
	 * or any other turn value, sends nothing.
	 */
	public static void issueCommand(MotorState ms) {
		Log.d("NavigationControl", ms.toString());

		if(ms.get_turnDirection() == MobileBit.kSTRAIGHT) {
			
			changeSpeed(ms.get_speed(), ms.get_direction()) ;
			
		}else if(ms.get_turnDirection() == MobileBit.kLEFT_TURN && ms.get_direction() != MobileBit.kNEUTRAL){
			
			turn(ms.get_speed(), ms.get_direction(), ms.get_angle(), ms.get_turnDirection());
			
		}else if(ms.get_turnDirection() == MobileBit.kRIGHT_TURN && ms.get_direction() != MobileBit.kNEUTRAL){
			
			turn(ms.get_speed(), ms.get_direction(), ms.get_angle(), ms.get_turnDirection());
		}
	}
	
	//-------------------------------------------------------------------------
	public static void spinLeft(MotorState ms){
		
		// A level of 0 or less keeps the magnitude at 0, and level 5 maps to 95. Going forward, R1
		// gets the negated speed and R2 the positive one; other directions swap them, and
		// spinRight mirrors both cases. Each call replaces spin and thSpin with a new StartSpin
		// and Thread.
		int speed = 0;
		if(ms.get_speed() > 0)
		  speed= calculateSpeed(ms.get_speed());
		
		if(speed > 255) speed = 255;

		int direction = ms.get_direction();
		int turnDirection = ms.get_turnDirection();
		
		if(direction == MobileBit.kFORWARD){
			spin = new StartSpin(direction, turnDirection, speed * -1, speed);
			thSpin = new Thread(spin);
		}
		else{
			spin = new StartSpin(direction, turnDirection, speed, speed * -1);
			thSpin = new Thread(spin);
		}
		
		thSpin.start();
	}
	
	public static void spinRight(MotorState ms){
		
		int speed = 0;
		if(ms.get_speed() > 0)
		  speed= calculateSpeed(ms.get_speed());
		
		if(speed > 255) speed = 255;
		
		int direction = ms.get_direction();
		int turnDirection = ms.get_turnDirection();
		
		if(direction == MobileBit.kFORWARD){
		
			spin = new StartSpin(direction, turnDirection, speed, speed * -1);
			thSpin = new Thread(spin);
		}
		else{
			spin = new StartSpin(direction, turnDirection, speed * -1, speed);
			thSpin = new Thread(spin);
		}
		
		thSpin.start();
	}
	
	/**
	 * Both this method and unSpin dereference spin, so a StartSpin must already be stored there. A
	 * new spin starts only after the current one reports it has executed.
	 */
	public static void spin(MotorState ms){
		if(spin.hasSpinExecuted()){
			if(ms.is_Leftspin()){
				spinLeft(ms);
			}else if(ms.is_Rightspin()){
				spinRight(ms);
			}
		}
	}
	
	
	/**
	 * If the current spin has not reported execution, the calling thread sleeps 300 ms before
	 * "[R3+0;+0]" is sent, and an interrupt skips the command entirely.
	 */
	public static void unSpin(){
		if(spin.hasSpinExecuted()){
			changeSpeedDifferntial_s(0, 0);
		}else{
			try {
				Thread.sleep(300);
				changeSpeedDifferntial_s(0, 0);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
	
	
	static Thread thSpin = null;
	
	static int _r2_err_factor = -5;
	//-------------------------------------------------------------------------
	//-------------------------------------------------------------------------
	static void turn(
			 int speedIndex,
			 int direction, 
			 int angle, 
			 int turnDirection) {
		
		// Level 0 leaves every voltage below at 0, and any angle other than 30, 60 or 90 sends
		// nothing. Example at angle 30, level 5: speed 95, min 57, max 104. The max uses 105% at
		// levels 1 and 2 and 100% in reverse.
		int speed = 0;
		if(speedIndex > 0)
		 speed = calculateSpeed(speedIndex);
		int max_volt=50, min_volt=0;
		int ERR_COMP= 0;
		
		if(angle == 30){
			min_volt = (speed * 60) / 100;
			max_volt = (speed * 110) / 100;
			if(speedIndex == 1 || speedIndex == 2){
				max_volt = (speed * 105) / 100;
			}
			if(direction == MobileBit.kREVERSE){
				max_volt = (speed * 100) / 100;
			}
			
			if(max_volt >= 255){
				max_volt = 255;
				min_volt = 150;
			}
			
			Log.d("Turn", "angle:" + angle + ":min:" + min_volt + ":max:" + max_volt);
			
		}else if(angle == 60 || angle == 90){
			min_volt = (speed * 50) / 100;
			max_volt = (speed * 130) / 100;
			if(speedIndex == 1 || speedIndex == 2){
				max_volt = (speed * 110) / 100;
			}
			if(direction == MobileBit.kREVERSE){
				max_volt = (speed * 110) / 100;
			}
			
			if(max_volt >= 255){
				max_volt = 255;
				min_volt = 100;
			}
			
			Log.d("Turn", "angle:" + angle + ":min:" + min_volt + ":max:" + max_volt);

		}else if(angle == 90){
			min_volt = 0;
			max_volt = (speed * 140) / 100;

			if(max_volt > 255) max_volt = 255;
			
			Log.d("Turn", "angle:" + angle + ":min:" + min_volt + ":max:" + max_volt);
		}

		
		// Right turns give R2 the larger voltage and left turns give it to R1. Forward and right,
		// the example is scaled to "[R3+51;+93]".
		if(angle == 60 || angle == 30 || angle == 90){
			if(turnDirection == MobileBit.kRIGHT_TURN){	
				changeSpeedDifferntial(direction, min_volt, max_volt + ERR_COMP);

				Log.d("Turn", "angle:" + angle + ":min:" + min_volt + ":max:" + max_volt + ERR_COMP);
			}

			if(turnDirection == MobileBit.kLEFT_TURN){
				changeSpeedDifferntial(direction, max_volt, min_volt);	

				Log.d("Turn", "angle:" + angle + ":min:" + min_volt + ERR_COMP + ":max:" + max_volt);
			}
		}
	}
	//--------------------------------------------------------------------------
	//--------------------------------------------------------------------------
	static void issueDirectionCommand(MotorState ms) {
		// changeSpeed(0) sends "[R+0]", the thread sleeps 300 ms, and then the requested level is
		// resent. An interrupt only shortens the pause, and kNEUTRAL sends nothing.
		if(ms.get_direction() == MobileBit.kREVERSE){
			//Stop, then restart
			changeSpeed(0, MobileBit.kREVERSE);
			try {
				Thread.sleep(300);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			changeSpeed(ms.get_speed(), MobileBit.kREVERSE);
		}else if(ms.get_direction() == MobileBit.kFORWARD){
			//Stop, then restart
			changeSpeed(0, MobileBit.kFORWARD);
			try {
				Thread.sleep(300);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			changeSpeed(ms.get_speed(), MobileBit.kFORWARD);			
		}
	}

	//--------------------------------------------------------------------------
	//--------------------------------------------------------------------------
	static void issueDirectionCommandWithoutStop(MotorState ms) {
		if(ms.get_direction() == MobileBit.kREVERSE){
			changeSpeed(ms.get_speed(), MobileBit.kREVERSE);
		}else if(ms.get_direction() == MobileBit.kFORWARD){
			changeSpeed(ms.get_speed(), MobileBit.kFORWARD);			
		}
	}

	
	static int hornCount = 0;
	/**
	 * hornCount tests its old value, so it runs 1 to 8 and resets to 0 on the ninth call.
	 */
	public static void horn() {
		BluetoothChannel btc = BluetoothChannel.getInstance();
		byte [] horn = new byte[]{'[','M','g', ']'};		
		btc.sendData(horn);
		
		if(hornCount++ > 7){
			hornCount = 0;
		}
	}

	/**
	 * Forward right gives R1 "+" and R2 "-", and forward left the opposite. Reverse flips both,
	 * and any value other than kLEFT_TURN counts as right.
	 */
	public static void spin(int direction, int turnDirection, int voltageR1, int voltageR2){
		
		String signR1 = "+", signR2="-";
		
		if(turnDirection == MobileBit.kLEFT_TURN){
			signR1 = "-";
			signR2 = "+";
		}
		
		//Back drive inverts the signs
		if(direction == MobileBit.kREVERSE){
			signR1 = "-";
			signR2 = "+";
			if(turnDirection == MobileBit.kLEFT_TURN){
				signR1 = "+";
				signR2 = "-";
			}
		}

		String changeSpeedCommand = "[R3" + signR1 + voltageR1 + ";" + signR2 + voltageR2 + "]";
		CommandControl.getInstance().executeNow(new GenericCommand(changeSpeedCommand), true);
	}
	
	
	//[R3+10;+10]
	public static boolean changeSpeedDifferntial(int direction, int voltageR1, int voltageR2){
		
		// Forward writes "+" and scales both values to 90% with integer division, so 100 and 50
		// become "[R3+90;+45]". Other directions write "-" unscaled.
		String signR1 = "-", signR2="-";
		
		
		if(direction == MobileBit.kFORWARD){
			signR1 = "+";
			signR2 = "+";
			voltageR1 = (voltageR1*90)/100;
			voltageR2 = (voltageR2*90)/100;
		}
		
		String changeSpeedCommand = "[R3" + signR1 + voltageR1 + ";" + signR2 + voltageR2 + "]";
		CommandControl.getInstance().executeNow(new GenericCommand(changeSpeedCommand), true);
		return false;
	}
	
	/**
	 * Each sign comes from its own value and the magnitude is written, so (-40, 40) becomes
	 * "[R3-40;+40]".
	 */
	public static boolean changeSpeedDifferntial_s(int voltageR1, int voltageR2){
		
		String signR1 = "+", signR2="+";
		
		if(voltageR1 < 0){
			signR1 = "-";
			voltageR1 = voltageR1 * -1;
		}
		if(voltageR2 < 0){
			signR2 = "-";
			voltageR2 = voltageR2 * -1;
		}
		
		String changeSpeedCommand = "[R3" + signR1 + voltageR1 + ";" + signR2 + voltageR2 + "]";
		CommandControl.getInstance().executeNow(new GenericCommand(changeSpeedCommand), true);
		return false;
	}
	
	static StartSpin spin = null;
	
	//Maps a speed level linearly onto the start..end voltage range
	private static int calculateSpeed(int speedIndex){
		
		// The step truncates: (210-60)/20 is 7, so level n gives 60 + 7n. Level 0 gives 60, level
		// 20 gives 200, and nothing here caps it.
		int vb = SpeedDatabase.getStartVoltage();
		int ve = SpeedDatabase.getEndVoltage();
		
		int levels =  SpeedDatabase.getSpeedLevels();
		
		int newSpeed = vb + ((ve-vb)/levels)*speedIndex;
		
		
		return newSpeed;
	}
	
	/**
	 * Both sides get the same value with "+" only for kFORWARD, so level 5 forward becomes
	 * "[R3+95;+95]".
	 */
	public static boolean changeSpeed(int speed, int direction){
		String sign = "-";
		
		if (speed == 0){
			String parkCommand = "[R+0]";
			CommandControl.getInstance().executeNow(new GenericCommand(parkCommand), true);
		}
		else{
			int newSpeed = calculateSpeed(speed);
			
			if(direction == MobileBit.kFORWARD){
				sign = "+";
			}
			
			if (newSpeed > 255) newSpeed = 255;
			
			int newSpeed2 = newSpeed;
		  
			String changeSpeedCommand = "[R3" + sign + newSpeed + ";" + sign + newSpeed2 + "]";
			CommandControl.getInstance().executeNow(new GenericCommand(changeSpeedCommand), true);
		}
		return true;
	}


	public static void turn_s(int speed, int direction, int angle, int turnDirection) {

		// Levels 1 and 2 read the tables (min 0 and max 45, then min 30 and max 60), and every
		// other level uses 30 and 75. These values skip calculateSpeed, so level 2 forward right
		// sends "[R3+27;+54]".
		int[] MIN_VOLTS = new int[3];
		MIN_VOLTS[0] = 0;
		MIN_VOLTS[1] = 0;
		MIN_VOLTS[2] = 30;
		
		
		int[] MAX_VOLTS = new int[3];
		MAX_VOLTS[0] = 0;
		MAX_VOLTS[1] = 45;
		MAX_VOLTS[2] = 60;

		int max_volt = 75, min_volt = 30;
		
		if(speed > 0 && speed < MIN_VOLTS.length){
			 min_volt = MIN_VOLTS[speed];
			 max_volt = MAX_VOLTS[speed];
		}
		
		if(turnDirection == MobileBit.kRIGHT_TURN){	
			changeSpeedDifferntial(direction, min_volt, max_volt);
		}

		if(turnDirection == MobileBit.kLEFT_TURN){	
			changeSpeedDifferntial(direction, max_volt, min_volt);
		}
	}
}
