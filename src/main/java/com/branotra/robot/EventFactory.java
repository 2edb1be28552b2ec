/*
 * Creates new, unconfigured speed, direction and turn events, a fresh instance on each call.
 */
package com.branotra.robot;

public class EventFactory {

	SpeedEvent createSpeedEvent()
	{
		return new SpeedEvent();
	}
	
	DirectionEvent createDirectionEvent()
	{
		return new DirectionEvent();
	}
	
	TurnEvent createTurnEvent()
	{
		return new TurnEvent();
	}
}
