/*
 * Base state for the robot singleton: speed level, direction, turn and turn angle, plus the
 * character codes these map to. getInstance lazily creates one Robot, so callers get the subclass.
 * Speed codes add the level to 'A' for forward and to 'I' for reverse. Turn codes pick the left,
 * right or a settable straight character depending on the turn and angle.
 */
package com.branotra.robot;

public class RobotState 
{
	/**
	 * The command constants are distinct bit values, 1, 2, 4 and 8, so they can be combined.
	 */
	public static final int CMD_SPEED_FWD_REV = 1;
	public static final int CMD_DIRECTION = 2;
	public static final int CMD_HEARTBEAT = 4;
	public static final int CMD_ENABLE_FEATURE = 8;

	private static Robot _instance;

    /**
     * Speed starts at level 4; set_currentSpeed applies no range limit, unlike increaseSpeed and
     * decreaseSpeed.
     */
    protected int _currentSpeed = 4;

	protected int _currentDirection = FORWARD;
	protected int _currentTurn = RobotState.STRAIGHT;

    protected boolean _stopped = true;
    protected boolean _obstacleSensor;

    protected char _angleStraightChar = STRAIGHT_CHAR;
    protected int _angle = 0;
	
	public static final int MAX_SPEED = 25;
	

	public class SensorName {

		public static final int OBJECT_SENSOR = 1;
    }
	
	public static final int FORWARD = 1;
	public static final int REVERSE = 2;
	public static final int STRAIGHT= 3;

	public static final int LEFT= 4;
	public static final int LEFT_1 = 5;
	public static final int LEFT_2 = 6;
	public static final int LEFT_3 = 7;
	
	public static final int RIGHT = 10;
	public static final int RIGHT_1 = 11;
	public static final int RIGHT_2 = 12;
	public static final int RIGHT_3 = 13;
	
	public static final char LEFT_CHAR =  'i'; 	
	public static final char STRAIGHT_CHAR = 'L';
	public static final char RIGHT_CHAR = ':';

	
	public RobotState()
	{
	}
	
    public int get_currentSpeed() 
    {
            return _currentSpeed;
	}

	public void set_currentSpeed(int currentSpeed) 
	{
		_currentSpeed = currentSpeed;
	}
	
	public void increaseSpeed()
	{		
		//Max value = 7
		_currentSpeed +=1;
		
		if(_currentSpeed > 7)
		{
			_currentSpeed = 7;
		}
	}

	public void decreaseSpeed()
	{
		//Min value = 0
		_currentSpeed -= 1;
		
		if(_currentSpeed < 0)
		{
			_currentSpeed = 0;
		}
	}

	public char getCurrentSpeedCode()
	{
		//'A'-based codes for forward, 'I'-based codes for reverse
		if(_currentDirection == RobotState.FORWARD)
		{
			// For example, forward speed 3 gives 'D', and forward MAX_SPEED 25 gives 'Z'.
			return (char)(_currentSpeed + 'A');
		}
		
		// In reverse, level 3 gives 'L', while MAX_SPEED maps to 'Y' instead of 'I' plus 25.
		if(_currentSpeed == MAX_SPEED)
		{
			return 'Y';
		}
		
		return (char)(_currentSpeed + 'I');
	}
		
	public int get_currentDirection() 
	{
		return _currentDirection;
	}
	
	public void setStraightAngle(char angle)
	{
		_angleStraightChar = angle;
	}

    public char getStraightAngle() {

        return _angleStraightChar;
    }

    public char get_currentTurnCode()
    {
        char result;

        // Only exact RIGHT and LEFT use the side characters, and only when the angle is non-zero;
        // LEFT_1 through RIGHT_3 and any zero angle give the straight character.
        if(_currentTurn == RobotState.RIGHT)
        {
            result = _angle==0?_angleStraightChar:RIGHT_CHAR;
        }
        else if(_currentTurn == RobotState.LEFT)
        {
            result = _angle==0?_angleStraightChar:LEFT_CHAR;
        }
        else
        {
            result = _angleStraightChar;
        }

        return result;
    }

    public void set_currentDirection(int currentDirection) 
	{
		_currentDirection = currentDirection;
	}
	
	boolean is_stopped() 
	{
		return _stopped;
	}

	public void set_stopped(boolean stopped) 
	{
		this._stopped = stopped;
		// Speed is zeroed whatever value is passed, including false.
		_currentSpeed = 0;
	}

	public static final Robot getInstance() 
	{
		// The Robot is created on the first call, and later calls return that same instance.
		if(_instance == null)
		{
			_instance = new Robot();
		}
		
		return _instance;
	}


	public int get_currentTurn() {
		return _currentTurn;
	}
 
    public int get_currentTurnAngle()
    {
    	return _angle;
    }

	public void set_currentTurn(int currentTurn) {
		this._currentTurn = currentTurn;
	}

    /**
     * Sets turn and angle together without sending any command.
     */
    public void set_currentTurn(int currentTurn,int angle) {
        this._currentTurn = currentTurn;
        this._angle = angle;
    }


}
