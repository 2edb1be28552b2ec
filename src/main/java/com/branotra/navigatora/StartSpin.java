/*
 * Waits about 300 ms on its own thread, then makes one speed differential change through
 * NavigationController with the given minimum and maximum volts; hasSpinExecuted reports whether
 * that wait loop has ended.
 */
package com.branotra.navigatora;

import android.util.Log;

class StartSpin implements Runnable {
    boolean bContinue;
	int _direction;
	int _turnDirection;
	long _startTime;
	int _minVolt;
	int _maxVolt;
	StartSpin(int direction,  int turnDirection, int minvolt, int maxvolt) {
		bContinue = true;
		_startTime = System.currentTimeMillis();
		_direction = direction;
		_turnDirection = turnDirection;
		_minVolt = minvolt;
		_maxVolt = maxvolt;	
	}
	@Override
	public void run() {
		int count=0;
		while(bContinue){
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				e.printStackTrace();
				// An interrupt ends the wait without the speed change, so bContinue stays true and
				// hasSpinExecuted keeps returning false.
				break;
			}
			count++;
			// Thirty passes of a 10 ms sleep give a delay of about 300 ms before the speed change.
			if(count >= 30) {
        		/* 
        		 * increase speed now as we have started moving 
        		 */
        		Log.d("NavigationController", "Issuing Spin NOW");
        		NavigationController.changeSpeedDifferntial_s( _minVolt, _maxVolt);
        		bContinue = false;
			}
		}	
	}
	public boolean hasSpinExecuted() {
		return !bContinue ; 
	}
}
