/*
 * Drives a motor through an iSensor. set_speed and start send speed and start requests,
 * TurnAngle_HW asks the sensor for a turn and waits for it to complete, and Move_rotation_Ex polls
 * the rotation count until a given distance is covered. Waits use volatile lock flags: a flag is
 * set before a hardware request and cleared by the Listener's sensor callbacks, by waitOnLock or
 * by unlock. m_cancelled, set by cancel, ends those waits and polling loops. installCruiseControl
 * runs MonitorMotion on its own thread, which restarts motion when the rotation count stalls,
 * until uninstallCruiseControl stops and joins it.
 */
package com.branotra.blocks;

import android.util.Log;

import java.util.Date;

public class iBlocksMotor implements iMotor{
	public static final int NUM_FACE = 4;
    public static final float  MIN_ROT = 0;
	
	final int START_SPEED = 55;
    final int DELTA_SPEED = 2;
    final int WAIT_TIME = 300;
    /**
     * Used as a waitOnLock count of 1 ms sleeps, so a turn waits at least about 5 s for
     * completion.
     */
    final int WAIT_TIME_TURN = 5000;
    final float FACTOR = 0.6f;
    final int MAX_START_SPEED = 120;
    final char SEP = '/';
	final float JUMP = 1.08f; 
	final String ME_STR = "IBMotor::";
	final int AUTO_DELAY = 200;
	final int MAX_TRIES = 3;
	final int RPS_WAIT_TIME = 200;
	final int MAX_ROT_CONST = 5;
	final int MOVE_ROT_SLEEP = 50;
	final int SAME_SPEED_DELAY = 50;
	/**
	 * Below this sensor speed, TurnAngle_HW moves the speed SPEED_JUMP_DELTA further from zero for
	 * the turn.
	 */
	final int TURN_ANGLE_MIN_SPEED = 50;
	final int SPEED_JUMP_DELTA = 6;
	 
	
    final int STRAIGHT_ANGLE = 78;
    final int RT_ANGLE = 56;
    final int LT_ANGLE = 100;
    final float ROT_ANGLE_90 = 2.25f;
    
    final int RPM_HI = 650;
    final int RPM_LO = 600; 
    
    int m_rt_angle = RT_ANGLE;
    int m_lt_angle = LT_ANGLE;
    float m_rt_rot = ROT_ANGLE_90;
    int m_straight_angle = STRAIGHT_ANGLE;
    iSensor m_sensor;
    
    
	iSensorListener m_save_listener;
	iDebug m_debug = null;

	MonitorMotion m_monitorMotion;
	Thread m_monitorMotionThread;
	 
	//interlock for async calls
	volatile boolean m_speedLock = false;
	volatile boolean m_rpsLock = false;
	volatile boolean m_rotLock = false;
	volatile boolean m_fmLock = false;//future motion lock
	boolean m_timeout = false;
	int m_speed = 0;

	/**
	 * Maps a sensor data type to its lock. Type 6 is the future-motion lock, and any other
	 * unlisted type sets nothing.
	 */
	void createLock(int type){
		switch(type){
		case iSensorListener.TACO_SENSOR_ROT:
			m_rotLock = true;
			break;
		case iSensorListener.TACO_SENSOR_RPM:
			m_rpsLock = true;
			break;
		case iSensorListener.SPEED:
			m_speedLock = true;
			break;
		case 6:
			m_fmLock = true;
			break;
		default:
			break;
		}
	}
	/**
	 * Clears the lock for one data type. Type 6 has no case, so m_fmLock is cleared only by a true
	 * boolean callback of type 6 or by unlock.
	 */
	void tryLock(int type){
		switch(type){
		case iSensorListener.TACO_SENSOR_ROT:
			m_rotLock = false;
			break;
		case iSensorListener.TACO_SENSOR_RPM:
			m_rpsLock = false;
			break;
		case iSensorListener.SPEED:
			m_speedLock = false;
			break;
		default:
			break;
		}
	}
	private boolean isLocked(){
		return m_speedLock || m_rotLock || m_rpsLock || m_fmLock;
	}
	private void unlock(){
		m_speedLock = false;
		m_rpsLock = false;
		m_rotLock = false;
		m_fmLock = false;
	}
	private void reset(){
	}
	
	
	/**
	 * Begins paused, so a first set_speed with a new magnitude does not call the sensor's resume.
	 */
	public iBlocksMotor(iSensor sensor){
		m_sensor = sensor;
		m_pause = true;
		m_auto_rpm_hi = RPM_HI;
		m_auto_rpm_lo = RPM_LO;
		
		m_mult = 1;
		m_cspeed = 0;
		m_nspeed = 0;
		m_crps = 0;
		m_nrps = 0;
		m_ctime_rate = 0;
		m_ntime_rate = 0;
		m_rot = 0;
		m_rot_constant = 0;
		
		m_from_start = false;
	}
	
	boolean m_fwdDirection = true;
	
	public boolean isFwdDirection(){
		return m_fwdDirection;
	}
	
	 boolean m_cancelled = false;

	@Override
	public void cancel() {
		m_cancelled = true;
	}
    public boolean isCancelled() {
		return m_cancelled;
	}
	public void clearCancelFlag(){
        m_cancelled = false;
	}
	/**
	 * m_speed keeps the magnitude while the sensor gets the signed value. Example: with m_speed 40
	 * and not paused, value -40 changes only the direction, while value 50 sets m_pause and calls
	 * resume before storing 50.
	 */
	@Override
	public boolean set_speed(int value) {
		if(value == 0){
			//handle stop
			Log.d("StartAlog", "Stop issued @ rot="+m_sensor.getRotations()+"@"+new Date().getTime());
			reset();
		}
		if(m_speed != Math.abs(value) && !m_pause){//value has sign
			Log.d(ME_STR, "Stopping AutoLoop::speed/old_speed::"+value + "/"+m_speed);
			m_pause = true;
			m_sensor.resume();	
		}
		m_speed = Math.abs(value);
	
		m_sensor.setSpeed(value);
		return true;
	}
	@Override
	public boolean set_speed(int speed1, int speed2) {
		return m_sensor.setSpeed(speed1, speed2);
	}
	/**
	 * TurnAngle_HW stores the signed sensor speed here, so this can be negative after a turn.
	 */
	public int get_speed() {//will not use sensor
		return m_speed;
	}

	/**
	 * A new StartSequence is built on each call; Move_rotation_Ex treats a result of 0 as a failed
	 * start.
	 */
	@Override
	public int start(boolean fwd,int speedFactor){
		m_fwdDirection = fwd;
		StartSequence start = new StartSequence(m_sensor);
		return start.startX(fwd,speedFactor);
	}
		
	/**
	 * Both bounds are inclusive, and the high bound comes first.
	 */
	boolean in_range(float val, float high, float low){
		return val<=high && val>=low;
	}

    float m_auto_rpm_hi;
    float m_auto_rpm_lo;
    boolean m_pause;
	int m_start_speed = START_SPEED;

	/**
	 * Both speeds 0 gives START_SPEED. Otherwise the speed steps by DELTA_SPEED: up when new_rps
	 * is above ave = (rps_high+rps_low)/2, down when below, unchanged when equal, and up when
	 * new_rps is 0. Example: limits 650 and 600 give ave 625, so new_speed 60 with new_rps 640
	 * returns 62, and with 610 returns 58.
	 */
	int get_new_speed_rate(int new_speed,int old_speed, int new_rps,int old_rps, int rps_high, int rps_low){
		int return_speed;
		if( new_speed == old_speed && old_speed == 0){
			return_speed = START_SPEED;
		}
		else {
			int ave_rps = (rps_high+rps_low)/2;
			int speed_multiplier = 0;
			if(new_rps > ave_rps){
				speed_multiplier = 1;
			}
			else if(new_rps < ave_rps){
				speed_multiplier = -1;
			}
			int d0 = new_speed - old_speed;  
			int t0 = new_rps - old_rps;
			boolean return_def;
			if( d0 != 0 && t0 != 0 ){  
				return_def = false;
			}
			else {
				return_def = true;
			}
			if( new_rps == 0){
				return_speed = new_speed + DELTA_SPEED;
			}
			else {
				return_speed = new_speed + (speed_multiplier * DELTA_SPEED);
			}
			// The proportional estimate |d0*goal_diff/t0| is only logged. It is computed only when
			// t0 is non-zero, which avoids dividing by zero.
			int goal_diff = ave_rps - new_rps;
			if(t0 != 0){
				int speed_delta = Math.abs((d0*goal_diff)/t0);
				int return_calc = new_speed + (speed_multiplier * speed_delta);
				Log.d(ME_STR, "AUTO_LOOP:: OLD/DEF/Calulated/RATE::"+new_speed+SEP+
						return_speed+SEP+return_calc+SEP+new_rps);
			}
			else {
				Log.d(ME_STR, "AUTO_LOOP:: OLD/DEF/Calulated/RATE::"+new_speed+SEP+
						return_speed+"/DBZ/"+new_rps);
			}
		}
        return return_speed;
	}

	String toS(float f){
		return String.valueOf(f);
	}

	String toS(int i){
		return String.valueOf(i);
	}

	/**
	 * run registers this object with the sensor and then sleeps in 1 ms steps until interrupted.
	 * Each callback releases the lock for its data type and forwards the value to m_save_listener,
	 * which must be set before data arrives.
	 */
	private class Listener implements Runnable,iSensorListener{
        public void run(){
            m_sensor.setListener(this);
            while(!Thread.currentThread().isInterrupted()){
                utils.mySleep(1);
            }
        }
        @Override
        public void handleSensorData(int data, int data_type) {
            // tryLock runs only while some lock is held, and it clears the one for this data type.
            if(isLocked())
                tryLock(data_type);

            Log.d(ME_STR, names[data_type]+"::"+data);
            m_save_listener.handleSensorData(data, data_type);
        }

		@Override
		public void handleSensorData(String data, int data_type) {
			m_save_listener.handleSensorData(data, data_type);
		}

		@Override
		public void handleSensorData(boolean data, int data_type) {
			// A true report of type 6 ends the future-motion wait in TurnAngle_HW.
			if( data && data_type == 6) { 
				m_fmLock = false;
			}
			m_save_listener.handleSensorData(data, data_type);
		}

		@Override
		public void handleSensorData(float data, int data_type) {
			if(isLocked())
				tryLock(data_type);
			m_save_listener.handleSensorData(data, data_type);
		}

		/**
		 * Array data is neither forwarded nor used to release locks.
		 */
		@Override
		public void handleSensorData(float[] data, int data_type) {
			
		}
     }
	Thread m_listenThread = null;
	Thread m_waitThread = null;
	Thread m_autoThread = null;
	
	/**
	 * The speed is raised for the turn and restored afterwards. Any negative speed is below the
	 * threshold and is pushed 6 further from zero, for example -30 to -36, while speeds 0 to 49
	 * gain 6, for example 30 to 36.
	 */
	@Override
	public boolean TurnAngle_HW(int angle, boolean right_left,float rotations_for_90){
		Log.d("rotations", "HW:Begin rotations:"+m_sensor.getRotations());
		m_speed = m_sensor.getSpeed();
		Log.d("rotations", "currentSpeed:"+m_sensor.getSpeed());
        boolean changed_speed = false;
		if(m_speed < TURN_ANGLE_MIN_SPEED){//bump speed if too slow
            changed_speed = true;
			if( m_speed < 0){
				m_sensor.setSpeed(m_speed - SPEED_JUMP_DELTA);
			}else{
				m_sensor.setSpeed(m_speed + SPEED_JUMP_DELTA);
			}
        }
		// The lock is set before executeTurn, so a completion callback that arrives during the
		// call still clears it and is not missed.
		createLock(6);
		boolean ret = m_sensor.executeTurn(angle, right_left, rotations_for_90);
		//wait for future motion closure or timeout
		waitOnLock(WAIT_TIME_TURN);
		
		if(changed_speed){
            m_sensor.setSpeed(m_speed);//restore speed
        }
        unlock();
		Log.d("rotations", "HW:Begin rotations:"+m_sensor.getRotations());
		return ret;
	}

	/**
	 * rotation_start is read before start, so rotations made while starting count toward n. The
	 * loop ends only when the count has moved n in either direction or cancel is called, and
	 * exceptions are logged and swallowed. Example: a start of 10.0 with n 2.25 ends at 12.25 or
	 * 7.75.
	 */
	public void Move_rotation_Ex(float n,boolean forward,boolean start,int speedFactor){
        final float rotation_start = m_sensor.getRotations();

        if(start && start(forward,speedFactor) == 0){
        	Log.d("rotations","start falied:");
        	return;
        }
        boolean rotation_complete = false;
        long stime = System.currentTimeMillis();
        try{
        	
            float rotation_current = m_sensor.getRotations();
            Log.d("rotations","move initial:"+rotation_start);
            while(!rotation_complete && !m_cancelled){
                rotation_current = m_sensor.getRotations();
                if(Math.abs(rotation_current - rotation_start) >= n){
                    rotation_complete = true;
                }else{
                    utils.mySleep(1);
                }
            }
            long time_taken = System.currentTimeMillis() - stime;
            Log.d("rotations","rotation:"+rotation_current);
            Log.d("rotations","move done::time::"+time_taken);
        }catch (Exception e){
              Log.d("rotations","move :"+e.getMessage());
        }

    }
    /**
     * Same polling as the overload above, but the motor is not started first.
     */
    public void Move_rotation_Ex(float n){

        final float rotation_start = m_sensor.getRotations();
        boolean rotation_complete = false;
        long stime = System.currentTimeMillis();
        try{
            float rotation_current = m_sensor.getRotations();
            Log.d("rotations","move initial:"+rotation_start);
            while(!rotation_complete && !m_cancelled){
                rotation_current = m_sensor.getRotations();
                if(Math.abs(rotation_current - rotation_start) >= n){
                    rotation_complete = true;
                }else{
                    utils.mySleep(1);
                }
            }
            long time_taken = System.currentTimeMillis() - stime;
            Log.d("rotations","rotation:"+rotation_current);
            Log.d("rotations","move done::time::"+time_taken);
        }catch (Exception e){
            Log.d("rotations","move :"+e.getMessage());
        }

    }
	boolean m_from_start = false;
	
	/**
	 * timeout counts 1 ms sleeps, so the wait lasts at least that many ms. Returns true when the
	 * locks cleared or a cancel was seen and false on timeout; every lock is cleared in both
	 * cases.
	 */
	boolean waitOnLock(int timeout){
		boolean timeout_cond = false;
		//wait for future motion closure or timeout
		int cnt = 0;
		while(isLocked() && !timeout_cond && !isCancelled()){
			utils.mySleep(1);
			if( ++cnt > timeout ){
				timeout_cond = true;
			}
		}
		Log.d("IBlocksMotor::wait_cnt:", String.valueOf(cnt));
		
		unlock();
		return !timeout_cond;
	}
	float m_rot = 0;
	int m_rot_constant = 0;
	int m_cspeed = 0;
	int m_nspeed = 0;
	float m_crps = 0;
	float m_nrps = 0;
	int m_ctime_rate = 0;
	int m_ntime_rate = 0;
	int m_mult = 1;
	
	/**
	 * Starts a monitor only when none is running, so repeated calls keep the running thread.
	 */
	void installCruiseControl(){ 
		 if(m_monitorMotionThread == null){
			 m_monitorMotion = new MonitorMotion();
			 m_monitorMotionThread = new Thread(m_monitorMotion);
			 m_monitorMotionThread.start();
		 }
	}
	
	/**
	 * cancel sets the loop flag, interrupt wakes the 10 ms sleep, and join waits for the thread to
	 * end, so no restart runs after this returns. Nulling the thread allows a later install.
	 */
	void uninstallCruiseControl(){
		
		 if(m_monitorMotionThread != null){
			 
			 m_monitorMotion.cancel();
			 
             m_monitorMotionThread.interrupt();
			 
			 try {
				m_monitorMotionThread.join();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		 
			 m_monitorMotionThread = null;
		 }
	}
	/**
	 * Restarts use the direction given by the sign of the sensor speed, with a speed factor of 2,
	 * and the check falls on every 16th 10 ms sleep, about every 160 ms.
	 */
	class MonitorMotion implements Runnable {
		
		float _oldRotation=0;
		boolean _bCancelled = false;
		public MonitorMotion(){
			
		}
		public void cancel(){
			_bCancelled = true;
		}
		public void run(){
			
			int counter = 0;
			
			_oldRotation = m_sensor.getRotations();
			while( ! _bCancelled){
				
				
				 try {
					Thread.sleep(10);
				} catch (InterruptedException e) {
					e.printStackTrace();
					// An interrupt during the sleep, as sent by uninstallCruiseControl, ends the
					// loop at once.
					_bCancelled = true;
					break;
				}
				
				//check motion every 16th tick
				if( counter == 15){
					counter = 0;
				}else{
					counter++;
					continue;
				}
			
				int speed = m_sensor.getSpeed();
				float newRotation = m_sensor.getRotations();
				//restart if the wheels have barely turned since the last check
				if( Math.abs(newRotation - _oldRotation) < .25f ){
					boolean forward = true;
					if (speed < 0){
						forward = false;
					}
					// Checked again before restarting, so an interrupt that lands outside the
					// sleep does not lead to a new start; Thread.interrupted also clears the
					// interrupt flag.
					if (Thread.interrupted()){
						Log.d("MonitorMotion","thread interrupted bailing out");
						break;
					}
					Log.d("MonitorMotion","Starting again,speed:"+speed);
					StartSequence starter = new StartSequence(m_sensor);
					starter.startX(forward,2);
				}
				// The baseline moves on every check, so a stall is judged per interval and not
				// from the first reading.
				_oldRotation = newRotation;
			}
			
		}
	}
	
	
}
