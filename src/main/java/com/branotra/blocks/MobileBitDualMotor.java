package com.branotra.blocks;

import android.util.Log;

import com.branotra.robot.CommandControl;
import com.branotra.robot.CommandProgressListener;
import com.branotra.robot.GenericCommand;
import com.branotra.robot.IResponseListener;

/**
 * Singleton abstraction of the robot's dual motor drive.
 * Issues move, turn, speed and stop commands through CommandControl and tracks progress with the taco sensor.
 */
public class MobileBitDualMotor implements IResponseListener{
	
	static MobileBitDualMotor _instance = null;
	
	long _rotationTimeStamp;
	int _turnAngle;
	int _turnDirection;
	/**
	 * Private constructor to prevent the direct instantiation
	 * The MobileBit is singleton
	 */
	private MobileBitDualMotor(){}
	
	private String _v1 = "100";//R2 - left
	private String _v2 = "001";//R3 - right
	
	private String _postTurnV1 = "+000";//R2 - left
	private String _postTurnV2 = "+000";//R3 - right


	private String _90rots = "11";
	private String _180rots = "22";
	private String _270rots = "33";
	private String _360rots = "44";
	
	Speed _speed = new Speed();
	volatile boolean _cancelled = false;
	
	
	/**
	 * Move with stop at the end of move completion
	 * The stop command is mandatory
	 * parameters - direction, speed and rotation
	 * @return result of the command
	 */
	public boolean moveWithStop(int direction, Speed speed, float distance) throws TacoException {
		boolean retVal = false;
		try {
			retVal = move(direction, speed, distance);
		} finally {
			// sent even when the move throws, so the motors never keep running
			stop();
		}
		return retVal;
	}
	
	TacoSensor _tacoSensor = new TacoSensor();
	
	/**
	 * Move Distance, in rotations
	 * Taco progress is checked while executing the Move command
	 * The rotations are measured in 100th of a rotation
	 * @return result of the command
	 */
	public boolean move(int direction, Speed speed, float rotations) throws TacoException {
		
		boolean retVal = false;
		_cancelled = false;
		
		try{
			_tacoSensor.resume();
		}catch(Exception ex){
			ex.printStackTrace();
			return retVal; 
		}
		
		if(!_tacoSensor.waitForFreshReading(1000)){
			_tacoSensor.pause();
			throw new TacoException("Failed to get any Taco reading for a second");
		}
		
		//if physical condition exists, where the rear driver has had a re-start, the application has to be exitied.
		//it cannot proceed as it will loose track of its state and relative position.
		if(isRearDriveReset()){
			_tacoSensor.pause();
			throw new TacoException("Detected Rear Drive reset");
		}
		
		// getRotations(true) reads getRotations2 and false reads getRotations, so "first" here is
		// the second taco counter.
		float currentRotation = getRotations(true); 
		float currentRotation_sec = getRotations(false);
		
			
		Log.d("rotations", "first:"+currentRotation);
		
		//This block of code executes for directional change
		if(direction != this._currentdirection){
			//perform a hard stop before changing direction
			logForTesting(direction, "Halt");
			waitForCompleteHalt(true);
			
			this._currentdirection = direction;
			//read the rotations after change of direction
			currentRotation = getRotations(true);
			currentRotation_sec = getRotations(false);
			Log.d("rotations", "second:"+currentRotation);
		}		
		
		//change speed
		this.changeSpeed(speed);
		
		logForTesting(direction, "Start");
		
		//Issue command
		retVal = moveInternal(currentRotation, currentRotation_sec, rotations, true);
		
		logForTesting(direction, "Done");
		
		//Pause Taco sensor..should be resumed upon next move
		_tacoSensor.pause();
		
		return retVal;
	}
	
	private void logForTesting(int direction, String op){
		if(direction == MobileBit.kFORWARD){
			CustomLogger.d("M:"+System.currentTimeMillis()+":F:"+op+":"+_tacoSensor.getRawRotations1()+":"+_tacoSensor.getRawRotations2());
		}else{
			CustomLogger.d("M:"+System.currentTimeMillis()+":R:"+op+":"+_tacoSensor.getRawRotations1()+":"+_tacoSensor.getRawRotations2());
		}		
	}
	
	private float getRotations(boolean bUseTacoOne) {
		return bUseTacoOne?_tacoSensor.getRotations2():_tacoSensor.getRotations();
	}

	private boolean moveInternal( float currentRotation, float currentRotation_sec, float rotationToMove, boolean bUseTacoOne) {		
		//locals
		int rotation_start = (int) (currentRotation * 100);
		int rotation_start_sec = (int) (currentRotation_sec * 100);
		//
		int target_rotation = rotation_start + (int) (rotationToMove * 100);
		int target_rotation_sec = rotation_start_sec + (int) (rotationToMove * 100);
		
		boolean rotation_complete = false;
		int rotation_current = 0;
		int rotation_sec_initial = 0;
		long stime = System.currentTimeMillis();
		
		try{
			rotation_current = (int) (getRotations(true) * 100 );
			rotation_sec_initial = (int) (this.getRotations(false) * 100 );
		
			Log.d("rotations", "move initial:"+rotation_start );
			Log.d("rotations", "rotation_to_move:"+rotationToMove);

			
			// Exits on completion, a thread interrupt or cancel(). An interrupt or cancel still
			// returns true, because only taco failure or reset returns false.
			while(!rotation_complete && !Thread.interrupted() && !this._cancelled){
				//Did the taco respond in last 500 milli seconds
				
				if(! _tacoSensor.waitForFreshReading(500)){
					Log.e("Taco", "Taco not responding for more than 500 ms");
					CustomLogger.e("Taco:_tacoSensor.isOk() Failed:" + String.valueOf(System.currentTimeMillis()));
					return false;
				}
				
				//if physical condition exists, where the rear driver has had a re-start, the application has to be exitied.
				//it cannot proceed as it will loose track of its state and relative position.
				if(this.isRearDriveReset()){
					Log.e("Taco", "Taco has been reset");
					return false;
				}
				
				//read the current rotations of both sensors
				rotation_current = (int)(getRotations(true) * 100) ;
				int rotation_current_sec = (int)(getRotations(false) * 100 );
				
				//complete once either sensor reaches its target
				if(rotation_current >= target_rotation || rotation_current_sec >= target_rotation_sec){
					rotation_complete = true;					
				}else{
					Thread.sleep(1);
				}					
			}

			long time_taken = System.currentTimeMillis() - stime;
			Log.d("rotations", "rotation:" + rotation_current);
			Log.d("rotations", "move done::time::" + time_taken );
			return true;
			
		}catch(Exception ex){
			Log.d("rotations", "move :" + ex.getMessage());
		}
		
		return false;
	}
	
	/**
	 * Move without specifying the rotation factor
	 * Further speed is also supported.
	 * @return result of the command
	 */
    public boolean move(int direction,Speed speed){
    	
    	//wait for complete halt to proceed only if there is a change of direction 
    	//the underlying controller does not like to change directions
    	if(_currentdirection != direction && _speed.get_speedLevel() != 0){
    		
    		_tacoSensor.resume();
    		
    		waitForCompleteHalt(true);
    		
    		_tacoSensor.pause();
    	}
    	
    	_currentdirection = direction;

    	changeSpeed(speed);	        
	 
    	return true;
    }
        
    /**
     * helper function to insert padding in the speed value
     */
    private String insertSpeedPadding(String s){
    	//Build the command string
        if(s.length() == 1)
        	s = "00"+s;
        else if(s.length() == 2)
        	s = "0"+s;
                
        return s;
    }
    
    /**
     * helper function to insert padding in the rotation value
     */
    private String insertRotationPadding(String s){
    	//Build the command string
        if(s.length() == 1)
        	s = "0"+s;
        
        return s;
    }
    /**
     * Turn representation with Speed and direction parameters 
     * @return result of the command
     */
    public boolean turn(int moveDirection, Speed turnSpeed, int turnDirection, int rotation) throws TacoException {
    	boolean bRetVal = false;
    	_cancelled = false;    	    	    
    	                
    	// The halt and taco check run only when moving; from standstill the turn is issued without
    	// checking that the taco is alive.
    	if(_speed.get_speedLevel() != 0){
    		
    		try{
    			_tacoSensor.resume();
    		}catch(Exception ex){
    			ex.printStackTrace();
    			return bRetVal;
    		}
    		
    		//the command will fail, if there is no reading from taco for past 1 second
    		if(!_tacoSensor.waitForFreshReading(1000)){
				_tacoSensor.pause();
				throw new TacoException("Failed to get any Taco reading for a second");
			}			
    		//wait for complete stop
    		waitForCompleteHalt(true);
    	}
    	  	    	
        String r1Voltage = String.valueOf(turnSpeed.get_leftSpeed());
        String r2Voltage = String.valueOf(turnSpeed.get_rightSpeed());
        
        String rotation_to_take = String.valueOf(rotation);
         
        // Left turns swap the two speeds, so the right-hand value goes to the first voltage slot.
        if(turnDirection == MobileBit.kLEFT_TURN){//This line helps the speed vector is set and dervied logically
        	r1Voltage = String.valueOf(turnSpeed.get_rightSpeed());
        	r2Voltage = String.valueOf(turnSpeed.get_leftSpeed());
        }             

    	//Build the command string
        r1Voltage = insertSpeedPadding(r1Voltage);
        r2Voltage = insertSpeedPadding(r2Voltage);
        
        //Build the command string
        rotation_to_take = insertRotationPadding(rotation_to_take);
                
        bRetVal = issueNewTurn(moveDirection, rotation_to_take, r1Voltage, r2Voltage, this._postTurnV1, this._postTurnV2);
        
        if(! bRetVal)
        	Log.d("Turn", "*** Turn Failed ***");
        else
        	Log.d("Turn", "*** Turn succeded ***");

		_tacoSensor.pause();
    	
        return bRetVal; 

    }
    
    /**
     * Turn representation with fixed angle and direction
     * @return result of the command
     */
    public boolean turn(int moveDirection, int angle, int turnDirection) throws TacoException {
    	boolean bRetVal = false;
    	_cancelled = false;
    	                
    	if(_speed.get_speedLevel() != 0){
    		
    		try{
    			_tacoSensor.resume();
    		}catch(Exception ex){
    			ex.printStackTrace();
    			return bRetVal;
    		}    		
    		
    		if(!_tacoSensor.waitForFreshReading(1000)){
				_tacoSensor.pause();
				throw new TacoException("Failed to get any Taco reading for a second");
			}
    		
    		//wait for complete stop
    		waitForCompleteHalt(true);
    	}    	

        String r1Voltage = _v1;
        String r2Voltage = _v2;
        // Angles other than 180, 270 or 360 all fall back to the 90-degree rotation count.
        String rotation_to_take = _90rots;
        
        if(angle == 180)
        	rotation_to_take = _180rots;
        else if(angle == 270)
        	rotation_to_take = _270rots;
        else if(angle == 360)
        	rotation_to_take = _360rots;

        // Note the swap is on right turns here, the opposite of the speed-based turn.
        if(turnDirection == MobileBit.kRIGHT_TURN){//This line helps the speed vector is set and dervied logically
        	r1Voltage = _v2;
        	r2Voltage = _v1;
        }             

        bRetVal = issueNewTurn(moveDirection, rotation_to_take, r1Voltage, r2Voltage, this._postTurnV1, this._postTurnV2);
        
        if(! bRetVal)
        	Log.d("Turn", "*** Turn Failed ***");
        else
        	Log.d("Turn", "*** Turn succeded ***");

		_tacoSensor.pause();
		
        return bRetVal; 
    }    
    
    /**
     * Issues the RZ turn command and waits for its start and end responses.
     * Use postTurnV1 and postTurnV2 to balance the vector for a good straight line motion
     */
    boolean issueNewTurn(int moveDirection, String rotation, String vR1, String vR2, String postTurnV1, String postTurnV2){
        
        String sign = "-";
        if(moveDirection == MobileBit.kFORWARD)
        	sign = "+";
        
        //Format is - [RZ<rotation><sign><vR2><sign><vR1><postTurnV1><postTurnV2>]
        String cmd = "[RZ"+rotation+sign+vR2+sign+vR1+postTurnV1 + postTurnV2+ "]";
        CommandControl.getInstance().executeNow(new GenericCommand(cmd), true);
        
        WaitForTurnCompletion turnCompletion = new WaitForTurnCompletion();
        // The listener is registered after the command is sent; waitForStart polls with [RZ?] so a
        // missed first response can still be caught.
        CommandControl.getInstance().registerResponseListeners("{", turnCompletion);
        boolean bRetVal = false;
        
        if(turnCompletion.waitForStart(500)){
        	Log.d("Turn", "Start Suceeded");
        	if(turnCompletion.waitForEnd(10000)){
        		Log.d("Turn", "Complete");
        		bRetVal = true;
        	}//end if                	
        }//end if                
        CommandControl.getInstance().unregisterResponseListener(turnCompletion);
        
        return bRetVal;
        
    }
    
    class WaitForTurnCompletion implements IResponseListener{
    	
    	volatile boolean _isStartDone = false;
    	volatile boolean _isEndDone = false;
    	
    	@Override
    	public void onReceived(String response, long timeStamp){
    		Log.d("WaitForTurnCompletion", response);
    		// RZ1 marks the start; an end (RZ2 or RZ0) is accepted only after a start has been
    		// seen, so a stale end cannot complete the wait early.
    		if(response.contains("RZ1")){
    			_isStartDone = true;
    		}else if(_isStartDone && (response.contains("RZ2") || response.contains("RZ0"))){
    			_isEndDone = true;
    		}
    	}
    	
    	boolean isStartDone(){
    		return _isStartDone;
    	}
    	
    	boolean isEndDone(){
    		return _isEndDone;
    	}
    	
    	boolean waitForStart(long milliSecond){
    		
    		boolean started = false;
    		
    		long now = System.currentTimeMillis();
    		long timeElapsed = now;
    		long timeIntervalToWait = now + milliSecond;
    		
    		while(timeElapsed < timeIntervalToWait){    		
    			 
    			try {
    				Thread.sleep(50);
    				CommandControl.getInstance().executeLow(new GenericCommand("[RZ?]"), true);
    				// cancel() ends the wait early with false, unless the flag was already set on
    				// that same pass.
    				if(_cancelled)
    					break;
    				
    			} catch (InterruptedException e) {
    				e.printStackTrace();
    			}
    			
    			timeElapsed = System.currentTimeMillis();
    			
    			if(_isStartDone){
    				started = true;
    				break;
    			}
    		}
    		
    		return started;
    	}
    	
    	boolean waitForEnd(long milliSecond){
    		boolean ended = false;
    		
    		long now = System.currentTimeMillis();
    		long timeElapsed = now;
    		long timeIntervalToWait = now + milliSecond;
    		
    		while(timeElapsed < timeIntervalToWait){    		
    			 
    			try {
    				Thread.sleep(50);
    				CommandControl.getInstance().executeLow(new GenericCommand("[RZ?]"), true);
    				if(_cancelled)
    					break;
    			} catch (InterruptedException e) {
    				e.printStackTrace();
    			}
    			
    			timeElapsed = System.currentTimeMillis();
    			
    			if(_isEndDone){
    				ended = true;
    				break;
    			}
    		}    		
    		
    		return ended;
    	}
    	
    }
        
    /**
     * This function waits for the motors to complete halt
     * it does so by looking and comparing the rotation values for its sensor
     */
    void waitForCompleteHalt(boolean useTacoOne){
    		    	    		    
	    	try {

	    		int currentrotation_1 = (int)(getRotations(useTacoOne) * 100);
	    		int currentrotation_2 = (int)(getRotations(!useTacoOne) * 100);
	    		
	    		Log.d("rotations", "final:currentRotations:"+currentrotation_1+":"+currentrotation_2);    	
	    		
	    		stop();
	        	//wait for 0.2 seconds to allow the taco sensor to freeze
    			Thread.sleep(200);
	        	//read the current rotation value immediately
	    		int newrotation_1 = (int) (getRotations(useTacoOne) * 100);
	    		int newrotation_2 = (int) (getRotations(!useTacoOne) * 100);
	    	        			
	    		long time = System.currentTimeMillis();
	    		Log.d("rotations", "final:newRotations:"+newrotation_1+":"+newrotation_2);    	
	    		
				// Loops only while both sensors still change between samples; as soon as either
				// reading repeats, the motors are taken as halted.
				while(currentrotation_1 != newrotation_1 && currentrotation_2 != newrotation_2 ){
					Thread.sleep(300);
					int temp_1 = (int) (getRotations(useTacoOne) * 100);
					int temp_2 = (int) (getRotations(!useTacoOne) * 100);
					Log.d("rotations", "newrotation" + temp_1+":"+temp_2);
					currentrotation_1 = newrotation_1;
					newrotation_1 = temp_1;
					currentrotation_2 = newrotation_2;
					newrotation_2 = temp_2;
										
					long now = System.currentTimeMillis();
					
					// Bounds the wait at about 2 seconds after the first sample, or earlier on a
					// drive reset, so a motor that keeps turning cannot hang the caller.
					if(now - time > 2000 || isRearDriveReset()){
						Log.e("Speed", "Failed to stop even after 2 seconds");
						CustomLogger.e("Failed to stop even after two seconds");
						break;
					}
				}
			} catch (InterruptedException ex) {
				ex.printStackTrace();
				// kept, so that the move loop that follows sees the interrupt and ends
				Thread.currentThread().interrupt();
			}				    	
    	}
    	
    int _currentdirection = MobileBit.kFORWARD;

	/**
	 * Starting at -10 rather than 0 keeps a first raw reading of 0 from looking lower than the
	 * previous one, which would be read as a reset.
	 */
	int _last_rotation_1 = -10;//will start the rotation counter at -10
	int _last_rotation_2 = -10;//this is to avoid a conclusion that the rear drive has been reset when the initial count is recieved as zero
	
    /**
     * Each call consumes a reading: it compares against the values stored by the previous call and
     * then replaces them. Two calls in a row therefore compare different pairs.
     */
    public boolean isRearDriveReset(){
    	
    	//slot the old readings, that are already compared
    	int old_rotation_1 = _last_rotation_1;
    	int old_rotation_2 = _last_rotation_2;
    	
    	//take a new reading for the rotation counts; normally a positive integer value is returned here
    	_last_rotation_1 = _tacoSensor.getRawRotations1();
    	_last_rotation_2 = _tacoSensor.getRawRotations2();
    	
    	// A counter going backwards, e.g. old 120 and new 3, means the rear drive restarted; a raw
    	// -1 on either sensor counts as reset too.
    	boolean result = _last_rotation_1 == -1
    						|| _last_rotation_2 == -1 
    						|| old_rotation_1 > _last_rotation_1 
    						|| old_rotation_2 > _last_rotation_2;
    	//if last_rotation < old rotation then definitely the drive has been reset
    	//a raw reading of -1 is also treated as a reset
    	
    	return result;
    }    
    
    /**
     * Stop without changing the speed level
     */
    public void stop(){    	
    	CommandControl
    		.getInstance()
    		.executeNowAndEnsureDelivery(
    				new GenericCommand("[R+0]"), 
    				"R=0", 
    				200, 
    				new CommandProgressListener());    	
    }

    /**
     * Change the speed level and ensure the command is delivered
     */
    public boolean changeSpeed(Speed speed){    	
    	
    	int speedCode2 = speed.get_leftSpeed();
    	int speedCode3 = speed.get_rightSpeed();
    	boolean bRetVal = true;
    	
        if(speed.get_speedLevel() != MobileBit.kNEUTRAL){
            //apply the difference factor for reverse & forward
	        if (speedCode3 != 0 && this._currentdirection == MobileBit.kREVERSE) {
	            int diff = MobileBit.get_ReverseDiff();
	            // Positive reverse diff raises the left value, negative raises the right. For
	            // example, diff -5 with 90;90 gives 90;95.
	            if (diff > 0) //left motor value is adjusted up by diff
	                speedCode2 += diff;
	            else //right motor value is adjusted up by -diff
	            	speedCode3 += (diff * -1);
	        }
	        
	        if (speedCode3 != 0 && this._currentdirection == MobileBit.kFORWARD) {//forward
	            int diff = MobileBit.get_ForwardDiff();
	            // Forward uses the opposite sides: positive diff raises the right value, negative
	            // raises the left. For example, diff 5 with 90;90 gives 90;95.
	            if (diff > 0) //right motor value is adjusted up by diff
	                speedCode3 += diff;
	            else //left motor value is adjusted up by -diff
	            	speedCode2 += (diff * -1);
	        }
        }
        
        String expectedResponse = "R=";
        String sign = "-";
        if(this._currentdirection == MobileBit.kFORWARD)
        	sign = "+";
                    
        // A left code of -1 (unmapped level) sends nothing and leaves _speed unchanged, returning
        // false.
        if(speedCode2 != -1){
        	String cmd = "[R3"+sign+speedCode2+";"+sign+speedCode3+"]";
        	
        	// This is a reference comparison, which works only because sign is always one of the
        	// two literals assigned above.
        	if(sign == "-"){
                expectedResponse += sign +speedCode2 + ";" + sign + speedCode3;    	        	
        	}else
                expectedResponse += speedCode2 + ";" + speedCode3;
        	
        	// Speed level 0 always expects "R=0;0", whatever the adjusted codes are, since the
        	// controller reports a stop without the sign.
        	if(speed.get_speedLevel() == 0)
        		expectedResponse = "R=0;0"; 

        	CommandControl
        		.getInstance()
        		.executeNowAndEnsureDelivery(
        				new GenericCommand(cmd),
        				expectedResponse, 
        				400,
        				new CommandProgressListener());
        	
            // _speed is recorded before delivery is known; the result of ensure-delivery is not
            // checked here.
            _speed = speed;
        }else
        	bRetVal = false;
    	
    	return bRetVal;
    }

    /**
     * Change the speed level without waiting for delivery
     */
    public boolean changeSpeedNonBlocking(Speed speed){    	
    	
    	int speedCode2 = speed.get_leftSpeed();
    	int speedCode3 = speed.get_rightSpeed();
    	boolean bRetVal = true;

        String expectedResponse = "R=";
        String sign = "-";
        if(this._currentdirection == MobileBit.kFORWARD)
        	sign = "+";
                    
        if(speedCode2 != -1){
        	String cmd = "[R3"+sign+speedCode2+";"+sign+speedCode3+"]";
        	
        	if(sign == "-"){
                expectedResponse += sign +speedCode2 + ";" + sign + speedCode3;    	        	
        	}else
                expectedResponse += speedCode2 + ";" + speedCode3;
        	
        	if(speed.get_speedLevel() == 0)
        		expectedResponse = "R=0;0"; 

        	CommandControl
        		.getInstance()
        		.executeNow(new GenericCommand(cmd), true);
        	
            _speed = speed;
        }else
        	bRetVal = false;
    	
    	return bRetVal;
    }    
    
    public void cancel(){
    	_cancelled = true;
    }	
			    
    boolean _initialised = false;	
    public boolean initialise() throws Exception {
    	
    	boolean result = true;
    	// Repeat calls do nothing once initialised; the reset counters and taco reset happen only
    	// on the first successful pass.
    	if(!_initialised){
    		
    		_last_rotation_1 = -10;
    		_last_rotation_2 = -10;    		
    		_tacoSensor.reset();
    		//wait for sometime the port to be initialised in the hardware
    		try {
    			Thread.sleep(60);
    		} catch (InterruptedException e) {
    			e.printStackTrace();
    		}
    		
    		// If hardware enable fails, _initialised stays false so a later call retries the full
    		// sequence.
    		if(_tacoSensor.enableInHardware()){    		
    			//wait for sometime for the taco service to stabilise
    			try {
    				Thread.sleep(60);
    			} catch (InterruptedException e) {
    				e.printStackTrace();
    			}
    			startTacoPollService();
    			_initialised = true;
    		}else
    			result = false;
    	}
		
		return result;
	}
  
	public boolean uninitialise(){
		_initialised = false;
		stopTacoPollService();
		
		return true;
	}
	
	public boolean isInitialised(){
		return _initialised;
	}
		
	public boolean startTacoPollService() throws Exception{
		return _tacoSensor.start();
	}
	
	public void stopTacoPollService(){
		_tacoSensor.stop();
	}
	
	public void resumeTaco(){
		_tacoSensor.resume();
	}

	public void pauseTaco(){
		_tacoSensor.pause();
	}
	    
	//Getter/Setters	
	public Speed get_speed() {
		return this._speed;
	}
	
	public int get_direction() {
		return this._currentdirection;
	}
	
	public int get_turnAngle(){
		return _turnAngle;
	}
	
	public int get_turnDirection(){
		return _turnDirection;
	}
	
	public TacoSensor getTacoSensor() {
		return _tacoSensor;
	}	
		    
    /**
     * Lazy creation is unsynchronised, so the first call should come from a single thread.
     */
    public static MobileBitDualMotor getInstance(){
    	if(_instance == null)
    		 _instance = new MobileBitDualMotor();
        return _instance;
    }

	@Override
	public void onReceived(String response, long timeStamp) {
	}

	public String get_v1() {
		return _v1;
	}

	public void set_v1(String v1) {
		this._v1 = v1;
	}

	public String get_v2() {
		return _v2;
	}

	public void set_v2(String v2) {
		this._v2 = v2;
	}

	public String get_90rots() {
		return _90rots;
	}

	public void set_90rots(String rots90) {
		this._90rots = rots90;
	}

	public String get_180rots() {
		return _180rots;
	}

	public void set_180rots(String rots180) {
		this._180rots = rots180;
	}

	public String get_270rots() {
		return _270rots;
	}

	public void set_270rots(String rots270) {
		this._270rots = rots270;
	}

	public String get_360rots() {
		return _360rots;
	}

	public void set_360rots(String rots360) {
		this._360rots = rots360;
	}

	public String get_postTurnV1() {
		return _postTurnV1;
	}


	public void set_postTurnV1(String v1) {
		this._postTurnV1 = v1;
	}


	public String get_postTurnV2() {
		return _postTurnV2;
	}


	public void set_postTurnV2(String v2) {
		this._postTurnV2 = v2;
	}
}
