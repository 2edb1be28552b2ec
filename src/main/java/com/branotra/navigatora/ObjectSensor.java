/*
 * Reacts to distance replies shaped like "{40}": a reading above 70 while RobotState reports
 * forward sends two identical TurnEvents one second apart.
 */
package com.branotra.navigatora;

import com.branotra.robot.CommandControl;
import com.branotra.robot.IResponseListener;
import com.branotra.robot.RobotState;
import com.branotra.robot.TurnEvent;

public class ObjectSensor implements IResponseListener{

	@Override
	public void onReceived(String response, long receivedTime) {
		if (response.length() <= 2 || response.charAt(0) != '{' || response.charAt(response.length() - 1) != '}'){
			return; //If starting bracket not matching
		}
		
		String value = response.subSequence(1, response.length() - 1).toString(); //{40}
		
		// Non-digits between the braces make parseInt throw out of onReceived.
		int distance = Integer.parseInt(value);
		
		// The one-second sleep blocks the thread delivering the response.
		if (distance > 70 && RobotState.getInstance().get_currentDirection() == RobotState.FORWARD){
			TurnEvent evt = new TurnEvent();
			evt.oldValue = 'b';
			evt.newValue = 'u';			
			CommandControl.getInstance().executeNow(evt, true);						

			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			
			TurnEvent evt2 = new TurnEvent();
			evt2.oldValue = 'b';
			evt2.newValue = 'u';			
			CommandControl.getInstance().executeNow(evt2, true);
		}
	}	
}
