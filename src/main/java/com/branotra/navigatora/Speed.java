/*
 * Mutable holder for two speed values, M1 and M2, each paired with an error value. The accessors
 * read and write the fields directly, and the no-argument constructor leaves all four at zero.
 */
package com.branotra.navigatora;

public class Speed {
	
	int _m1;
	
	int _m2;
	
	int _errM1;
	
	int _errM2;

	public Speed(){
		
	}
	
	public Speed(int m1, int m2, int errM1, int errM2){
		this._m1 = m1;
		this._m2 = m2;
		
		this._errM1 = errM1;
		this._errM2 = errM2;
	}
	
	public int getSpeedM1(){
		return this._m1;
	}

	public int getSpeedM2(){
		return this._m2;
	}
	
	public int getErrorM1(){
		return this._errM1;
	}
	
	public int getErrorM2(){
		return this._errM2;
	}
	
	public void setSpeedM1(int m1){
		this._m1 = m1;
	}
	
	public void setSpeedM2(int m2){
		this._m2 = m2;
	}

	public void setSpeedErrorM1(int m1){
		this._errM1 = m1;
	}
	
	public void setSpeedErrorM2(int m2){
		this._errM2 = m2;
	}
	
	
	public String toString(){
	return null;
		
	}
}
