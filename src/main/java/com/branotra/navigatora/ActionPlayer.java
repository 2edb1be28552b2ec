/*
 * Replays a recorded list of MotorState snapshots on a background thread, driving the robot
 * through NavigationController calls. play repeats the states forward with the recorded time gaps,
 * and playReverse without a sensor walks them backwards with forward and reverse swapped.
 * playReverseWithTaco, which playMirror and playReverse with a sensor also reach, ends each
 * movement step when the sensor's rotation counts reach the recorded change rather than after a
 * fixed time. All replays share _playingThread, so only one runs at a time, and they share the
 * volatile _cancelled flag that stop sets; each replay that finishes its loop or breaks out of it
 * reports to the activity through onPlayBackComplete.
 */
package com.branotra.navigatora;

import android.util.Log;

import com.branotra.blocks.MobileBit;
import com.branotra.blocks.TacoSensor;
import com.branotra.blocks.utils;

import java.util.ArrayList;

public class ActionPlayer {
	MainActivity _activity;
	Thread _playingThread;
	/**
	 * Floor in milliseconds for the sensor step timeout: a step is abandoned only once its wait
	 * exceeds both this and twice its recorded duration.
	 */
	final long MIN_STEP_TIMEOUT = 2000;
	/**
	 * Written by stop on the caller's thread and read by the worker loops, hence volatile; each
	 * play method clears it on entry.
	 */
	volatile boolean _cancelled = false;
	public ActionPlayer(MainActivity act)
	{
		_activity = act;
	}
	
	/**
	 * Plays the given commands list with same speeds.
	 */
	public void play(final ArrayList<MotorState> commands)
	{
		this._cancelled = false;
		if(commands.size() == 0)
			return;
		
		// A replay that is still running makes this call do nothing; the new list is dropped, not
		// queued.
		if(_playingThread != null && _playingThread.isAlive())
			return;

		_playingThread = new Thread(new Runnable() {
			
			@Override
			public void run() {
				// The first state goes through the one-argument execute, which always issues a
				// direction command because there is no earlier state to compare with.
				MotorState ms = commands.get(0);
				Log.d("Play", ms.toString());
				execute(ms);
				for(int i = 1; i < commands.size(); i++)
				{
					MotorState t = commands.get(i);
					
					// The wait is the recorded gap to the next state, counted in 1 ms sleeps: for
					// stamps 0, 500 and 1200 the loop sleeps 500 times, then 700 times, so real
					// time runs at least that long.
					long needToWait = t.get_timeStamp() - ms.get_timeStamp();
					// stop interrupts this thread; the catch swallows the interrupt without
					// counting down, and the loop then exits because _cancelled is already set.
					while(needToWait > 0 && !_cancelled)
					{
						try {
							Thread.sleep(1);
							needToWait--;
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					if(_cancelled){
						break;
					}
					// The previous state is passed so execute can choose between a direction
					// command and a plain command.
					execute(t, ms);
					ms = t;
				}
				onPlayBackComplete();
			}
		});
		_playingThread.start();
	}
	
	void onPlayBackComplete()
	{
		_activity.onPlayBackComplete();
	}

	public void playMirror(final ArrayList<MotorState> commands, TacoSensor sensor) {
		playReverseWithTaco(commands, sensor, true, true);
	}
	
	public void playReverse(final ArrayList<MotorState> commands, TacoSensor sensor, boolean reverse)
	{
		// A non-null sensor hands over to sensor-based replay; only the path below uses timing
		// alone.
		if(sensor != null)
		{
			playReverseWithTaco(commands, sensor, reverse, false);
			return;
		}
		this._cancelled = false;
		if(commands.size() == 0)
			return;
		
		if(_playingThread != null && _playingThread.isAlive())
			return;

		_playingThread = new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					Thread.sleep(10);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				
				MotorState ms;
				ArrayList<MotorState> revcmds = new ArrayList<MotorState>();
				
				// Builds reversed clones with forward and reverse swapped, so the caller's list is
				// left as it was; any other direction value is copied unchanged.
				for(int i = commands.size() - 1; i >= 0; i--)
				{
					ms = commands.get(i).clone();
					
					if(ms.get_direction() == MobileBit.kFORWARD)
					{
						ms.set_direction(MobileBit.kREVERSE);
					}
					else if(ms.get_direction() == MobileBit.kREVERSE)
					{
						ms.set_direction(MobileBit.kFORWARD);
					}
					revcmds.add(ms);
				}
				
				ms = revcmds.get(0);
				for(int i = 1; i < revcmds.size(); i++)
				{
					MotorState t = revcmds.get(i);
					Log.d("Play_time::", t.toString());
					execute(t, ms);
					// Here the command is sent first and then held for the gap back to the earlier
					// recorded state; ms carries the later stamp, so for stamps 1200 then 500 the
					// hold is 700 ms.
					long needToWait = ms.get_timeStamp() - t.get_timeStamp();
					while(needToWait > 0 && !_cancelled)
					{
						utils.mySleep(1);
						needToWait--;
					}
					ms = t;
					if(_cancelled){
						break;
					}
				}
				onPlayBackComplete();
			}
		});
		_playingThread.start();
	}
	
	/**
	 * Decides whether the robot has covered a sensor step. Unless turn is 5 with no spin, it
	 * compares the difference between the two wheels' progress with the required difference,
	 * negating both when mirror is set. With turn 4 the step ends once the current difference
	 * reaches the required one from below; otherwise it ends once the difference falls to it.
	 * Example: drot1 40 and drot2 10 require 30, and with turn 4, progress of 32 and 1 (difference
	 * 31) completes the step. In the remaining case only wheel one's progress is checked against
	 * drot1.
	 */
	private boolean doneReplayStep(int drot1, int drot2, int rot1, int rot2, int turn, boolean spin, TacoSensor sensor, boolean mirror)
	{
		boolean ret;
		
		if(turn != 5 || spin)
		{
			int drot = drot1 - drot2;
			int crot = rot1 - rot2;
			if(mirror)
			{
				drot = -drot;
				crot = -crot;
			}
	
			Log.d("Play_Taco::", "Replay Step Diff::req/current::" + drot + "/" + crot + " r1/r2::" + sensor.getRawRotations1() + "/" + sensor.getRawRotations2());
			if(turn == 4)
			{
				if(crot >= drot)
					ret = true;
				else
					ret = false;
			}
			else
			{
				if(crot <= drot)
					ret = true;
				else
					ret = false;
			}
		}
		else
		{
			Log.d("Play_Taco::", "Replay Step::required/current::" + drot1 + "/" + rot1 + " r1/r2::" + sensor.getRawRotations1() + "/" + sensor.getRawRotations2());
			if(rot1 >= drot1)
				ret = true;
			else
				ret = false;			
		}
		return ret;
	}
		
	/**
	 * Builds the sequence for sensor replay. Without reverse it returns the caller's own list, not
	 * a copy, so later changes to its states reach the caller. With reverse it returns clones in
	 * backward order: forward and reverse are swapped, or, with mirror, left and right turns are
	 * swapped and the direction is kept.
	 */
	private ArrayList<MotorState> getPlayCommands(ArrayList<MotorState> cmds, boolean reverse, boolean mirror) {
		MotorState ms;
		ArrayList<MotorState> revcmds = new ArrayList<MotorState>();
		
		if(!reverse)
		{
			revcmds = cmds;			
		}
		else
		{
			for(int i = cmds.size() - 1; i >= 0; i--)
			{
				ms = cmds.get(i).clone();
				
				if(!mirror){
					if(ms.get_direction() == MobileBit.kFORWARD)
					{
						ms.set_direction(MobileBit.kREVERSE);
					}
					else if(ms.get_direction() == MobileBit.kREVERSE)
					{
						ms.set_direction(MobileBit.kFORWARD);
					}
				}
				else
				{
					if(ms.get_turnDirection() == MobileBit.kRIGHT_TURN)
					{
						ms.set_turnDirection(MobileBit.kLEFT_TURN);
					}
					else if(ms.get_turnDirection() == MobileBit.kLEFT_TURN)
					{
						ms.set_turnDirection(MobileBit.kRIGHT_TURN);
					}			
				}
				revcmds.add(ms);
			}
		}
		return revcmds;
	}
	
	public void playReverseWithTaco(final ArrayList<MotorState> commands, final TacoSensor sensor, final boolean reverse, final boolean mirror)
	{
		if(sensor == null){
			return;
		}
		this._cancelled = false;
		if(commands.size() == 0)
			return;
		
		if(_playingThread != null && _playingThread.isAlive())
			return;

		_playingThread = new Thread(new Runnable() {
			
			@Override
			public void run() {
				utils.mySleep(10);				
				ArrayList<MotorState> revcmds = getPlayCommands(commands, reverse, mirror);
				// The two dumps only write the recorded and planned steps to the log and change no
				// state.
				dumpRecordedSequence(commands);
				dumpPlaySequence(revcmds, sensor.getRawRotations1(), sensor.getRawRotations2());

				Log.d("Play_Taco::", "Taco Mode Started:Rev/Mirror::"+reverse+"/"+mirror + sensor.getRawRotations1() + "/" + sensor.getRawRotations2());
				// old_r1 and old_r2 total the rotation the recording asked for, while current_r1
				// and current_r2 hold the starting counts, so the final log can set requested
				// rotation against measured rotation.
				int old_r1 = 0;
				int old_r2 = 0;
				
				int current_r1 = sensor.getRawRotations1();
				int current_r2 = sensor.getRawRotations2();
				MotorState ms = revcmds.get(0);  //get first
				// sr1 and sr2 are the baseline counts that each step's progress is measured from;
				// they move forward after every movement step.
				int sr1 = sensor.getRawRotations1();
				int sr2 = sensor.getRawRotations2();
				
				for(int i = 1; i < revcmds.size(); i++)
				{
					MotorState t = revcmds.get(i);
					// In forward play the loop pairs entries i-1 and i, so t is the earlier state
					// to issue and ms the later one; in reverse the list is already backwards and
					// t follows ms. In both cases t is the earlier recording, so ms minus t below
					// is the recorded change across the step.
					if(!reverse)
					{
						t = revcmds.get(i-1);
						ms = revcmds.get(i);	
					}
					
					Log.d("Play_Taco::", "@" + i + ms.toString() + "-->" + t.toString());
					/**
					 * A step only waits when the bot is not spinning and
					 * either has zero speed or no rotation change.
					 */
					boolean no_movement = t.get_rot1()== ms.get_rot1() && t.get_rot2() == ms.get_rot2(); 
					boolean zero_speed = t.get_speed() == 0;
					boolean is_just_wait = !t.is_spin() && (zero_speed || no_movement);
					long time_delay = Math.abs(t.get_timeStamp() - ms.get_timeStamp());

					if(!is_just_wait)	//Not a "wait" step
					{
						// When replaying backwards, a reverse-direction step runs one speed unit
						// slower but never below 1; the change lands on the clone in the reversed
						// list.
						if(reverse && t.get_direction() == MobileBit.kREVERSE)
						{
							if(t.get_speed() > 1)
								t.set_speed(t.get_speed() - 1);
						}
						execute(t, ms);
						// For a step recorded from 100 to 140 on wheel one, drot1 is 40; in the
						// check on wheel one alone, the step ends when the sensor has moved 40
						// past sr1.
						int drot1 = ms.get_rot1() - t.get_rot1();  //make drot positive
						int drot2 = ms.get_rot2() - t.get_rot2();
						boolean done = false;
						boolean do_time = true;
						int r1 = 0;
						int r2 = 0;
						
						// last1 and last2 start at the baseline, so readings that have not yet
						// changed are skipped without calling doneReplayStep.
						int last1 = sr1;
						int last2 = sr2;

						old_r1 += drot1;
						old_r2 += drot2;
						
						Log.d("Play_Taco_Step::Start::", "@ " + i + "=>" + dumpStep(t, ms) + "::" + sr1 + "/" + sr2);
						long time_taken = 0;
						while(!done && !_cancelled)				
						{
							utils.mySleep(10);
							time_taken += 10;
							// The timeout needs both limits: a 300 ms step is abandoned after 2010
							// ms because of the 2000 ms floor, and a 1500 ms step after 3010 ms.
							// On timeout the robot is stopped and the whole replay is cancelled.
							if(do_time && time_taken > 2*time_delay && time_taken > MIN_STEP_TIMEOUT)
							{
								Log.d("Play_Taco::", "Taco not working. Terminating replay");
								//step not completed in time; a copy is stopped, as forward play steps
								//through the caller's own recorded states
								t = t.clone();
								t.set_speed(0);  // stop the bot
								execute(t, ms);
								_cancelled = true;
								break;
							}
							
							r1 = sensor.getRawRotations1();
							r2 = sensor.getRawRotations2();
							// Completion is re-checked only when a count changes, so a sensor that
							// stops reporting leaves the loop to the timeout.
							if(r1 == last1 && r2 == last2)
							{
								continue;
							}
							last1 = r1;
							last2 = r2;
								
							done = doneReplayStep(drot1, drot2, r1 - sr1, r2 - sr2, t.get_turnDirection(), t.is_spin(), sensor, mirror);
						}
						// The next step measures from the last reading seen here, so any overshoot
						// past this step's target does not count toward the next step.
						sr1 = last1;
						sr2 = last2;

						Log.d("Play_Taco_Step::End::", "@ " + i + "=>" + r1 + "/" + r2);
						ms = t;
						if(_cancelled)
						{
							break;
						}
					}
					else
					{
						//wait step, if any.
						Log.d("Play_Taco::", "@"+i+"Zero Speed wait::" + time_delay + "," + t.get_timeStamp() + ".." + ms.get_timeStamp());
						execute(t, ms);
						// Wait steps are timed rather than measured: the state is issued and the
						// thread sleeps the full recorded gap.
						utils.mySleep(time_delay);
						ms = t;
					}
				}
				current_r1 = sensor.getRawRotations1() - current_r1;
				current_r2 = sensor.getRawRotations2() - current_r2;
				Log.d("Play_Taco::over", "Rec1/Play1::Rec2/Play2::" + old_r1 + "/" + current_r1 + 
									"::" + old_r2 + "/" + current_r2);
				onPlayBackComplete();
			}
		});
		_playingThread.start();
	}
	
	public void stop()
	{
		// Setting the flag first makes the loops stop at their next check; the interrupt wakes a
		// sleeping thread, and the join waits at most 200 ms, so playback may still be ending when
		// this returns.
		_cancelled = true;
		try{
			if(_playingThread != null)
			{
				_playingThread.interrupt();
				_playingThread.join(200);
			}
		}catch(InterruptedException ex)
		{
			Log.e("ActionPlayer", "Failed to stop the playback");
			ex.printStackTrace();
		}
	}
	
	public boolean isPlaying()
	{
		return _playingThread != null && _playingThread.isAlive();
	}
	
	void execute(MotorState newMS, MotorState oldMS)
	{
		// A change of direction from the previous state sends a direction command, or spinLeft for
		// a spin state; an unchanged direction sends a plain command, or spinRight for a spin.
		if(newMS.get_direction() != oldMS.get_direction())
		{
			Log.d("Play",newMS.toString());
			if(newMS.is_spin()){
				NavigationController.spinLeft(newMS);
			}else{
				NavigationController.issueDirectionCommand(newMS);
			}
		}
		else
		{
			Log.d("Play", newMS.toString());
			if(newMS.is_spin()){
				NavigationController.spinRight(newMS);
			}else{
				NavigationController.issueCommand(newMS);
			}
		}
	}
	
	void execute(MotorState ms)
	{
		NavigationController.issueDirectionCommand(ms);
	}

	void executeReverse(MotorState newMS, MotorState oldMS)
	{
		// Only when the direction differs from the previous state is a clone sent with its
		// direction flipped; otherwise the state is sent as it is.
		if(newMS.get_direction() != oldMS.get_direction())
		{
			MotorState t = newMS.clone();
			if(t.get_direction() == MobileBit.kFORWARD)
			{
				t.set_direction(MobileBit.kREVERSE);
			}
			else
			{
				t.set_direction(MobileBit.kFORWARD);
			}
			NavigationController.issueDirectionCommand(t);
		}
		else
		{
			NavigationController.issueCommand(newMS);
		}
	}
	
	void executeReverse(MotorState ms)
	{
		// Flips the passed state itself, not a clone, and treats any direction other than forward
		// as reverse.
		if(ms.get_direction() == MobileBit.kFORWARD)
		{
			ms.set_direction(MobileBit.kREVERSE);
		}
		else
		{
			ms.set_direction(MobileBit.kFORWARD);
		}
		NavigationController.issueDirectionCommand(ms);
	}

	/**
	 * Logs the planned steps with running expected counts: from 0/0, steps of 40/35 and then 20/25
	 * print 40/35 and then 60/60. Wait steps print only their length and do not move the reference
	 * state on.
	 */
	void dumpPlaySequence(ArrayList<MotorState> cmds, int sr1, int sr2)
	{
		if(cmds.isEmpty())
			return;
		
		MotorState to = cmds.get(0);
		Log.d("Play_Dump_Seq::", "Start::r1/r2::" + sr1 + "/" + sr2);
		int r1 = sr1;
		int r2 = sr2;
		
		for(int i = 1; i < cmds.size(); i++)
		{
			MotorState from = cmds.get(i);

			boolean no_movement = from.get_rot1()== to.get_rot1() && from.get_rot2() == to.get_rot2(); 
			boolean zero_speed = from.get_speed() == 0;
			boolean is_just_wait = !from.is_spin() && (zero_speed || no_movement);
			
			if(is_just_wait){
				long needToWait = Math.abs(from.get_timeStamp() - to.get_timeStamp());
				Log.d("Play_Dump_Seq::", "Wait::" + needToWait);
			}
			else
			{
				String dump = this.dumpStep(from, to);
				r1 += to.get_rot1() - from.get_rot1();
				r2 += to.get_rot2() - from.get_rot2();
				Log.d("Play_Dump_Seq::", "@" + i + "=>" + dump + ", Exp::r1/r2::" + r1 + "/" + r2);
				to = from;
			}
		}
		Log.d("Play_Dump_Seq::", "Done");
	}

	/**
	 * Logs each adjacent pair in recorded order; a list with fewer than two states has no pairs
	 * and prints nothing.
	 */
	void dumpRecordedSequence(ArrayList<MotorState> cmds)
	{
		if(cmds.size() < 2)
			return;
		Log.d("Play_Dump_Record::", "Start");

		for(int i = 0; i < cmds.size()-1; i++){
			MotorState start_i = cmds.get(i);
			MotorState end_i = cmds.get(i+1);
			
			String dump = this.dumpStep(start_i, end_i);
			Log.d("Play_Dump_Record::", "@" + i + "=>" + dump);
		}
		Log.d("Play_Dump_Record::", "Done");
	}
	
	String dumpStep(MotorState from, MotorState to)
	{
		// Describes one step by its start state; the rotation deltas are to minus from, and turn
		// details appear only when the start state is not straight.
		int drot1 = to.get_rot1() - from.get_rot1();
		int drot2 = to.get_rot2() - from.get_rot2();
		int drot = drot1 - drot2;
		long time = to.get_timeStamp() - from.get_timeStamp();

		String dump = "Dir::" + ((from.get_direction() == MobileBit.kFORWARD) ? "Fwd" : "Bck");
		if(from.is_spin())
		{
			dump += "Spin::True";
		}
		dump += (",Speed::" + from.get_speed());
		dump += (", time::" + time);
		
		if(from.get_turnDirection() != MobileBit.kSTRAIGHT)
		{
			dump += ", " + "Turning::";
			dump +=((from.get_turnDirection() == MobileBit.kRIGHT_TURN)? "Right" : "Left");
			dump += ", Angle::" + from.get_angle() + ", delta_rot::" + drot;
		}
		dump += ", Drot1::" + drot1;
		dump += ", Drot2::" + drot2;
		return dump;
	}
}
