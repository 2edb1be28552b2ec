/*
 * Calibrates the speed offset between the two wheels of a Motor by repeating short fixed-rotation
 * moves and correcting speeds from the difference in their rotation counts. start() drives the
 * loop: each turn sends a move command, polls the rotation counters until the wheels have moved
 * and settled, adjusts the two speeds from the count difference, and records the resulting speed
 * difference in a forward or backward histogram. When the turns end or stop() sets m_stopped, the
 * count-weighted averages of those histograms become the forward and backward offsets passed to
 * Motor.alignmentDone. Progress, the stop flag and the histograms are shared fields that
 * resetAlign clears at each start.
 */
package com.branotra.robot;

import android.util.Log;
import android.util.SparseArray;

import com.branotra.blocks.utils;

import java.util.ArrayList;

public class wheelAlign {
	private Motor m_xface=null;
	private AlignDebug m_debug=null;
	
	final int m_min_done_count=24;
	/**
	 * Deadband: a rotation difference whose magnitude is at most this value leaves the speeds
	 * unchanged.
	 */
	int m_min_delta=2; 
	int start_speed=90;
	int MAX_ITER=5;
	/**
	 * Rotation count placed in each move command; set through setMaxFrames.
	 */
	int m_min_frame=60;
	int m_max_turns=10;
	int MAX_LOOPS=3;
	boolean m_do_back=true;
	
	
	final int SMALL=5;
	final int MID=8;
	final int LARGE=10;
	final int DEF_ALIGN_SPEED_DELTA_BIG=5;
	final int DEF_ALIGN_SPEED_DELTA_SMALL=2;
	
	
	int big_delta=DEF_ALIGN_SPEED_DELTA_BIG;
	int small_delta=DEF_ALIGN_SPEED_DELTA_SMALL;
	int very_big_delta=10;
	int m_speed_delta=0;		// Set by Align
	int m_speed_delta_bck=0;	// Set by BackAlign
	boolean m_stopped=false;
	int m_prog=0;	 	// Progress of alignment in percent
	boolean m_doing_align=false;
	
	String tag="WHEEL_ALIGN::";
	
	private boolean m_done=true;
	
	
	// Smart algorithm variables
	ArrayList<Integer> m_sdeltas=new ArrayList<Integer>();
	ArrayList<Integer> m_tdeltas=new ArrayList<Integer>();
	/**
	 * Histograms keyed by speed difference, valued by how many turns ended with that difference;
	 * forward and backward turns are kept apart.
	 */
	SparseArray<Integer> m_fwd_hash=new SparseArray<Integer>();
	SparseArray<Integer> m_bck_hash=new SparseArray<Integer>();
	
	public wheelAlign(Motor m){
		m_xface=m;
	
	}
	
	private void sendSpeed(int sp0, int sp1){
		m_xface.sendSpeedAlign(sp0, sp1);
	}
	private int get_speed2(){ 		
		return m_xface.getSpeed2Align();		
	}
	private int getSpeed(){ 		
		return m_xface.getSpeedAlign();		
	}
	
	private void sendSpeed(int sp1,int sp2,boolean fwd1,boolean fwd2){		
		if (!fwd1)sp1=-sp1;
		if (!fwd2)sp2=-sp2;
		m_xface.sendSpeedAlign(sp1, sp2);
	}
	
	/**
	 * Returns 0 when the two deltas differ in sign. Otherwise it returns the larger step when newd
	 * keeps over 80% of old's magnitude, else small_delta. Example: old=5, newd=4 tests 4 > 4.0,
	 * which is false, so small_delta.
	 */
	private int get_new_align_delta(int newd, int old,int old_speed_delta){
		int ret=0;
		boolean same_trend=newd*old>=0;
		if (same_trend) {
			if (Math.abs(newd)>0.8*Math.abs(old))ret= Math.max(small_delta, big_delta);
			else 
				ret= small_delta;
		}
		
		Log.d(tag, "OLD->NEW::"+old+"->"+newd+",SP0->SP1::"+old_speed_delta+"->" +ret);
		return ret;		
	}
	
	/**
	 * With sendstop, zero speeds are sent first and the method blocks until both reported speeds
	 * read 0.
	 */
	private void stopMotion(boolean sendstop){
	
		int t0=m_xface.getRotAlign();
		int t1=m_xface.getRot2Align();
		int s0=m_xface.getRotAlign();
		int s1=m_xface.getRot2Align();
		
		if (sendstop){
			sendSpeed(0,0,true,true);		
			while (getSpeed() !=0 || get_speed2() !=0 ) {
				utils.mySleep(100);		
			}
		}
		
		if (m_xface.getRotAlign()>t0 || m_xface.getRot2Align() >t1){
		}
		
		t0=m_xface.getRotAlign();
		t1=m_xface.getRot2Align();
		
		// Motion is detected only as an increase in either rotation counter. After that,
		// not_moving_count grows each 100 ms poll and resets whenever a counter changed since the
		// previous poll, so the loop exits after three unchanged polls in a row, or as soon as
		// m_stopped is set.
		int not_moving_count=0;
		int time_taken=0;
		boolean moved=false;
		
		// Wait until motion has started and then stayed still for three polls
		while ((!moved || not_moving_count <3) && !m_stopped){
			utils.mySleep(100);
			time_taken+=100;
			int t0_i=m_xface.getRotAlign();
			int t1_i=m_xface.getRot2Align();
			moved=moved || t0_i >t0 || t1_i >t1;
			if (moved){
				not_moving_count++;
				boolean moving= (m_xface.getRotAlign()>t0 || m_xface.getRot2Align()>t1);
				t0=m_xface.getRotAlign();
				t1=m_xface.getRot2Align();
				if (moving) not_moving_count=0;
				String msg_i=String.format("Stop-L::C[%d,%d],O[%d,%d]@%d",m_xface.getRotAlign(),m_xface.getRot2Align()
														,t0,t1,not_moving_count);
				Log.d(tag, msg_i);
			}
		}
		String msg=String.format("Stop::[%d,%d]",m_xface.getRotAlign()-s0,m_xface.getRot2Align()-s1);
		Log.d(tag,msg);		
	}
	
	void setAlignProgress(int i){
		m_prog=i;
		Log.d(tag,"::"+i);
	}
	
	/**
	 * Positive tdelta means wheel 0 turned further, so wheel 0 is slowed unless that would take it
	 * below base0, in which case wheel 1 is sped up instead; non-positive tdelta mirrors this.
	 * Speeds that start at base therefore never drop below it. Example: base 90, speeds [90,92],
	 * sdelta 2: tdelta 5 gives 88<90, so [90,94]; tdelta -5 gives 90, not below 90, so [90,90].
	 */
	private int[] getNewSpeeds(int base0,int base1,int cur_speed0,int cur_speed1,int sdelta,int tdelta){
			
		int new_sp0=cur_speed0;
		int new_sp1=cur_speed1;
		if (tdelta>0) {
			if (cur_speed0-sdelta < base0)
				new_sp1+=sdelta;
			else
				new_sp0-=sdelta;
		}
		else{
			if (cur_speed1-sdelta < base1) {
				new_sp0+=sdelta;
			}
			else
				new_sp1-=sdelta;			
		}
		int[] ret={new_sp0,new_sp1};
		String str=String.format("[%d,%d]->[%d,%d] Base][%d,%d], Delta=%d,Speed_Delta=%d",cur_speed0,cur_speed1,ret[0],ret[1],base0,base1,tdelta,sdelta);
		Log.d(tag,"New_Speed::"+str);
		return ret;
	}

	
	/**
	 * Count-weighted mean of the speed differences stored as keys, truncated by integer division;
	 * an empty histogram yields 0. Example: {2:3, 4:1} gives sum 10 over 4 samples, so 2.
	 */
	int average(SparseArray<Integer> hash){
		int sum=0;
		int samples=0;
		for (int i=0;i<hash.size();i++)	{
			int speed=hash.keyAt(i);
			int sample_i=hash.get(speed);
			samples+=sample_i;
			sum+=(hash.get(speed)*speed);
		}
		int i=samples>0 ? sum/samples : 0;
		String str=String.format("Sum=%d,Num=%d,Avg=%d",sum,samples,i);
		logMessage("AVERAGE::",str);
		return i;
	}
	
	/**
	 * The final turn speeds are only logged; the reported offsets come from the histogram
	 * averages. Progress becomes 100 only when the run was not aborted, and m_doing_align is
	 * cleared before the Motor is notified.
	 */
	void sendFinalResult(int f0,int f1,int b0, int b1){
		boolean debug=true;
		if (debug && m_tdeltas.size()>0) {
			String str="SPEED ";
			int samples=0;
			for (int i=0;i<m_fwd_hash.size();i++) {
				int speed=m_fwd_hash.keyAt(i);
				int sample_i=m_fwd_hash.get(speed);
				samples+= sample_i;
				String str_i=String.format(",%d(%d)", speed,sample_i);
				str+=str_i;
			}
			str+="{"+average(m_fwd_hash)+"}"; 

			logMessage("FINAL",str);
			
		}
		
		m_speed_delta=average(m_fwd_hash);
		m_speed_delta_bck=average(m_bck_hash);
		
		String res=String.format("F[%d,%d],B[%d,%d]", f0,f1,b0,b1);
		if (m_stopped){
			Log.d("ALIGN::Aborted::", res);
		}
		else {
			Log.d("ALIGN::Done", res);
		}
		
		if (!m_stopped)setAlignProgress(100);
		m_doing_align=false;
		
		m_xface.alignmentDone(m_speed_delta,m_speed_delta_bck);
		
	}
	
	/**
	 * SparseArray.append with a key already present replaces its value, so each call raises that
	 * difference's count by one.
	 */
	void hashSpeed(int val,boolean fwd){
		if (fwd){
			Integer v=m_fwd_hash.get(val);
			if (v!=null) v++;
			else v=1;
			m_fwd_hash.append( val, v);
		}
		else {
			Integer v=m_bck_hash.get(val);
			if (v!=null) v++;
			else v=1;
			m_bck_hash.append( val, v);
		}
		
	}
	
	/**
	 * Pauses 5 s when backward moves are off and 1 s otherwise.
	 */
	void sleepBetween(boolean do_back){
		Log.d(tag, "START2:: Sleeping between motions");
		if (!do_back)utils.mySleep(5000);
		else utils.mySleep(1000);
	}
	
	/**
	 * Setting m_stopped ends the polling loop in stopMotion and the turn loop in start, and blocks
	 * further move commands.
	 */
	void sendStopCommand(){
		m_stopped=true;
		m_xface.sendSpeedAlign(0,0);
	}
	
	/**
	 * The command puts sp1 before sp0 and uses one sign for both wheels. Example: rot 60, forward,
	 * sp0 90, sp1 92 gives "[RZ60+92+90+0+0]".
	 */
	void sendMoveCommand(int sp0,int sp1, int rot,boolean fwd){
		if (m_stopped) return;
		String cmd="[RZ"+rot;
		char sign=(fwd ? '+':'-');
		cmd+=sign;
		cmd+=sp1;
		cmd+=sign;
		cmd+=sp0;
		cmd+="+0+0]";
		logMessage("SendCommand", cmd);
		m_xface.sendAlignCommand(cmd);
		
	}
	
	/**
	 * Once the motion has settled, logs the counter change since r0 and r1.
	 */
	void waitForStop(int r0, int r1,int max_rot){
		stopMotion(false);
		int lr0=m_xface.getRotAlign();
		int lr1=m_xface.getRot2Align();
		
		String msg=String.format("[%d,%d]->[%d,%d](%d,%d)", r0,r1,lr0,lr1,lr0-r0,lr1-r1);
		logMessage("WAITFOR_STOP", msg);
	}
	
	/**
	 * The correction size depends on the difference between the wheels' counter changes: below
	 * SMALL uses small_delta, below MID uses big_delta, and otherwise very_big_delta. Example:
	 * counts advancing 66 and 60 give delta 6, so big_delta. Call this only after the motion has
	 * settled, so the end counts are final.
	 */
	int[] computeNewSpeeds(int base,int s0, int s1, int r0,int r1){
		int[] ret={s0,s1};
		int end_r0=m_xface.getRotAlign();
		int end_r1=m_xface.getRot2Align();
		int delta0=end_r0-r0;
		int delta1=end_r1-r1;
		int delta=delta0-delta1;
		int sdelta=0;

		if (Math.abs(delta) >m_min_delta) {
			// Larger rotation difference gets a larger speed correction
			if (Math.abs(delta)<SMALL)sdelta=small_delta;
			else if (Math.abs(delta) <MID) sdelta=big_delta;
			else sdelta=very_big_delta;
			ret= getNewSpeeds(base,base,s0, s1, sdelta, delta);
		}
		String msg=String.format("B[%d,%d], C[%d,%d] TD=%d,SD=%d, NS=[%d,%d]",base,base,s0,s1,delta,sdelta,ret[0],ret[1]);
		logMessage("GETNEWSPEEDS", msg);
		return ret;
	}
	
	void logMessage(String func, String msg){
		Log.d(tag,func+"::"+msg);
		if (m_debug!=null)m_debug.setText(msg);
	}
	
	/**
	 * denom is 2*m_max_turns+1, so progress inside the loop stays below 100: with 10 turns and
	 * backward moves it peaks at 20*100/21 = 95. Without backward moves it stops at 47 until
	 * sendFinalResult sets 100.
	 */
	public void start(){
		resetAlign();
		int f0=start_speed,f1=start_speed,b0=start_speed,b1=start_speed;
		int prog=0;
		int denom=m_max_turns*2+1;
		
		for (int i=0;i<m_max_turns && !m_stopped;i++){
			
			// Forward Move
			int r0=m_xface.getRotAlign();
			int r1=m_xface.getRot2Align();
			sendMoveCommand(f0, f1, m_min_frame, true);
			waitForStop(r0, r1, m_min_frame);
			int[] ret=computeNewSpeeds(start_speed,f0, f1, r0, r1);
			int end_r0=m_xface.getRotAlign();
			int end_r1=m_xface.getRot2Align();
			// Recomputes the difference computeNewSpeeds used. Index i equals the list size
			// because resetAlign cleared the lists. m_sdeltas holds the speed difference before
			// this turn's correction, while the histogram gets it after.
			int tdelta=(end_r0-r0)-(end_r1-r1);
			
			m_tdeltas.add(i, tdelta);
			m_sdeltas.add(i,f1-f0);
			f0=ret[0]; f1=ret[1];
			hashSpeed(f1-f0, true);
			
			sleepBetween(m_do_back);
			
			Log.d(tag, "PROGRESS_FWD::"+(++prog)+"("+2*m_max_turns+")");
			setAlignProgress(prog*100/denom);
			
			// Backward Move			
			if (m_do_back && !m_stopped){
				r0=m_xface.getRotAlign();
				r1=m_xface.getRot2Align();
				sendMoveCommand(b0, b1, m_min_frame, false);
				waitForStop(r0, r1, m_min_frame);
				ret=computeNewSpeeds(start_speed, b0, b1, r0, r1);
				// Swapped order
				b0=ret[0]; b1=ret[1];
				// The backward key is b0-b1, the reverse sign of the forward key f1-f0.
				hashSpeed(b0-b1, false);
				sleepBetween(true);
				Log.d(tag, "PROGRESS_BCK::"+(++prog)+"("+2*m_max_turns+")");
				setAlignProgress(prog*100/denom);
			}
		}
		
		sendFinalResult(f0, f1, b0, b1);
		
	}

	public void resetAlign(){
		m_doing_align=true;
		m_stopped=false;
		m_speed_delta=0;
		m_speed_delta_bck=0;
		m_prog=0;
		m_sdeltas.clear();
		m_tdeltas.clear();
		m_bck_hash.clear();
		m_fwd_hash.clear();
	}
	public boolean is_done(){
		return m_done;
	}
	void set_done(boolean done){
		m_done=done;	
	}
	
	public boolean isRunningAlign(){
		return m_doing_align;
	}
	
	public int getForwardAlign(){
		return this.m_speed_delta;
	}
	
	public int getBackWardAlign(){
		return this.m_speed_delta_bck;
	}
	public int getProgress(){
		return m_prog;
	}
	
	public void stop(){
		sendStopCommand();
	}
	/**
	 * This is also the base below which getNewSpeeds never lowers a wheel; it takes effect at the
	 * next start.
	 */
	public void setStartSpeed(int s){
		start_speed=s;
		
	}
	public void setMaxTurns(int t){
		m_max_turns=t;
	}

	public void setMinDelta(int d){
		m_min_delta=d;
	}
	public void setDebug(AlignDebug d){
		m_debug=d;
	}
	public void setMaxFrames(int f){
		m_min_frame=f;
	}
	public void doBackAlign(boolean s){
		m_do_back=s;
	}


}
