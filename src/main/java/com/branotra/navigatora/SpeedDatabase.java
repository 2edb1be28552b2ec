/*
 * Fixed values: 20 speed levels spread across voltages 60 to 210.
 */
package com.branotra.navigatora;

public class SpeedDatabase {

	public static int getStartVoltage(){
		return 60;
	}
	
	public static int getEndVoltage(){
		return 210;
	}

	public static int getSpeedLevels(){
		return 20;
	}
	

}
