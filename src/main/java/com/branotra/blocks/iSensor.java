/*
 * Tracks which sensors are enabled on a device, sends bracketed text commands through an
 * iCommandSender, and turns incoming reply lines into readings for an iSensorListener. Enabling a
 * sensor sets its flag, may send a setup command, and starts a single background polling thread.
 * While not paused, that thread sends a read request for each enabled sensor, with
 * utils.mySleep(m_sensor_delay) after each one. Replies arrive separately through handleMessage,
 * which classifies each line with iBrainMessage, caches distance, speed and rotation values, and
 * forwards parsed data tagged with an iSensorListener type code. The enable flags, the pause flag
 * and the cached values are shared between the polling thread and callers.
 */
package com.branotra.blocks;

import android.util.Log;

import java.util.Locale;

public class iSensor {

	/**
	 * Last speeds from a speed reply, written by handleMessage.
	 */
	int m_speed = 0;
	int m_speed2 = 0;

	/**
	 * Read by the polling thread on each pass to choose which requests to send; reset clears all
	 * of them except gyro, which it turns on.
	 */
	boolean m_taco_sensor;
	boolean m_dist_sensor;
	boolean m_color_sensor;
	boolean m_gyro_sensor;

	
	boolean m_imode_sensor;
	/**
	 * Taco rotations after cal_rotations has divided them by m_num_face and rounded them to two
	 * decimals.
	 */
	float m_rot;
	float m_rot2;
	float m_snapshot_rot;
	float m_snapshot_rot2;
	private long m_snapshot_time;

	/**
	 * Last distance reply; a parsed -1 leaves it unchanged.
	 */
	int m_dist;
	float m_rps;
	float m_rps2;

	/**
	 * Letter used in taco commands: with "R", enableTaco sends "[R%T1%]" and a taco read sends
	 * "[R#]".
	 */
	String m_taco_char = "R";
	/**
	 * Chooses the digit 4 (true) or the letter form (false) in distance setup and read commands.
	 */
	boolean m_do_num = true;
	String m_error = "";

	iSensorListener m_listener = null;
	iCommandSender m_command = null;
	/**
	 * True while a polling thread should run; when it is cleared, the thread finishes its current
	 * pass and then exits.
	 */
	volatile boolean m_start_polling = false;
	boolean m_auto_push = false;
	int m_sensor_delay = 50;

	/**
	 * The current polling thread; a running thread that no longer matches this field stops
	 * looping.
	 */
	volatile Thread cmdThread;

	float m_debug = 0;
	/**
	 * Divisor used by cal_rotations; 0 leaves pulses unchanged.
	 */
	int m_num_face = 0;
	
	final int MIN_TIME = 10;
	final int MIN_RPS_DELTA = 1000;

	public iSensor(iSensorListener listener, iCommandSender command) {
		super();
		// The flags still hold their default false values here, so reset sends no disable
		// commands. It does turn gyro on.
		this.reset();
		this.m_listener = listener;
		this.m_command = command;
		// Polling sends nothing until resume(), enableTaco or a taco-enabled reply clears this.
		m_pause = true;
	}

	public void setDelay(int delay) {
		m_sensor_delay = delay;
	}
	
	
	public int getSpeed() {
		return m_speed;
	}
	public int get_speed2() {
		return m_speed2;
	}
	
	/**
	 * While true, the polling loop keeps running but sends no requests; a taco-disabled reply sets
	 * it.
	 */
	boolean m_pause = false;
	public void pause() {
		m_pause = true;
	}
	
	public void resume() {
		m_pause = false;
		
	}
	
	public int getDelay() {
		return m_sensor_delay;
	}
	
	public void setListener(iSensorListener listener) {
		this.m_listener = listener;
	}

	public iSensorListener getListener() {
		return this.m_listener;
	}
	

	/**
	 * The sign is always written: 50 gives "[R+50]", -30 gives "[R-30]", and 0 gives "[R+0]".
	 */
	public boolean setSpeed(int speed) {
		String cmd = "[R";
		cmd += (speed >= 0 ? "+" : "-");
		cmd += String.valueOf(Math.abs(speed));
		cmd += "]";
		return sendCommand(cmd);
	}
	
	/**
	 * Equal speeds use the single form; otherwise 40 and -20 give "[R3+40;-20]".
	 */
	public boolean setSpeed(int sp1, int sp2) {
		boolean ret = true;
		if (sp1 == sp2) 
			ret = setSpeed(sp1);
		else {
			String sp1_str = (sp1>=0) ? "+"+sp1 : String.valueOf(sp1);
			String cmd = "[R3"+sp1_str+";";
			cmd += (sp2>=0) ? "+"+sp2 : String.valueOf(sp2);
			cmd += "]";
			ret = sendCommand(cmd);
		}
		return ret;
	}
	
	
	/**
	 * Clears m_start_polling first so a running poll thread exits at its next loop check. Of the
	 * disables, only disableTaco sends a command. The pause flag is not touched.
	 */
	public void reset() {		
		m_start_polling = false;
		if (m_dist_sensor)
			disableDistance(false);
		if (m_taco_sensor)
			disableTaco();
		if (m_imode_sensor)
			disableDistance(true);
		
		utils.mySleep(10);
		
		m_dist_sensor = false;
		m_imode_sensor = false;
		m_taco_sensor = false;
		m_color_sensor = false;
		m_gyro_sensor = true;

		m_dist = 0;
		m_rot2 = m_rot = 0;
		m_rps = m_rps2 = 0;
		m_error = "";

		m_snapshot_time = 0;
		m_snapshot_rot = m_snapshot_rot2 = 0;
		m_speed = m_speed2 = 0;
	}

	public String error() {
		return m_error;
	}

	/**
	 * Returns false only when the sender throws; m_error is cleared first, so error() reflects the
	 * latest send only.
	 */
	private boolean sendCommand(String command) {
		boolean ret = true;
		m_error = "";
		try {
			m_command.sendCommand(command);
		} catch (Exception e) {
			ret = false;
			m_error = e.getMessage();
		}
		return ret;
	}

	private void sendData(boolean data, int type) {
		if (m_listener != null)
			m_listener.handleSensorData(data, type);
	}

	private void sendData(int data, int type) {
		if (m_listener != null)
			m_listener.handleSensorData(data, type);
	}


	private void sendData(float data, int type) {
		if (m_listener != null)
			m_listener.handleSensorData(data, type);
	}

	private void sendData(float[] data, int type) {
		if (m_listener != null)
			m_listener.handleSensorData(data, type);
	}

	/**
	 * Int arrays are widened so listeners receive them through the float[] callback.
	 */
	private void sendData(int[] data, int type) {
		float fdata[] = new float[data.length];
		for (int i = 0; i < data.length;i++)
			fdata[i] = data[i];
		sendData(fdata, type);
	}
	
	/**
	 * Sends no setup command; colour readings come only from the "[C#]" requests the loop sends.
	 */
	public void enableColor() {
		m_color_sensor = true;
		if (!m_start_polling)
			pollSensors();
	}

	/**
	 * Sends "[G@]" to enable or "[GS]" to disable; disabling does not stop a running poll thread.
	 */
	public void enableGyro(boolean en) {
		m_gyro_sensor = en;
		sendCommand(en ? "[G@]" : "[GS]");
		if (en && !m_start_polling)
			pollSensors();
		
	}
	
	public void setNumMode(boolean val) {
		m_do_num = val;
	}
	
	public void disableColor() {
		m_color_sensor = false;
	}

	
	public boolean  enableDistance(int delay, boolean imode) {
		boolean stat = true;
		if (delay == 0)
			stat = false;
		else {
			if (imode) {
				m_imode_sensor = true;
				String ret = "[I%C=" + delay + "]";
				stat = sendCommand(ret);
			} else {
				m_dist_sensor = true;
				String ret = m_do_num ? "[4%C=" + delay + "]" : "[S%C=" + delay
						+ "]";
				stat = sendCommand(ret);
			}
			if (stat && !m_start_polling)
				this.pollSensors();
		}
		return stat;
	}

	/**
	 * Only clears the flag: nothing goes to the device, and the loop stops requesting this reading
	 * on its next pass.
	 */
	public boolean disableDistance(boolean imode) {
		if (imode) {
			m_imode_sensor = false;
		} else
			m_dist_sensor = false;
		return true;
	}

	/**
	 * Sets the face count to 1, so cal_rotations only rounds values to two decimals. Clears the
	 * pause flag so polling sends requests.
	 */
	public boolean enableTaco(int num_faces, boolean start) {
		m_pause = false;
		m_taco_sensor = true;
		m_num_face = 1;
		String ret = "[" + m_taco_char + "%T1" + "%]";
		boolean stat = sendCommand(ret);
		if (stat && !m_start_polling)
			this.pollSensors();
		return stat;
	}

	public void setAutoPushMode(boolean flag) {
		m_auto_push = flag;
	}
	public boolean disableTaco()  {
		m_taco_sensor = false;
		String ret = "[" + m_taco_char + "%T0" + "%]";
		return sendCommand(ret);
	}
	
	public boolean readSensor(int type) {
		boolean ret = false;
		if ((type == iSensorListener.SONIC_SENSOR)
				|| (type == iSensorListener.SOUND_SENSOR)
				|| (type == iSensorListener.COLOR)
				|| (type == iSensorListener.I_SENSOR)
				|| (type == iSensorListener.TACO_SENSOR_ROT)) {
			String sensor_char = "?";
			if ((type >= 0) && (type <= iSensorListener.SOUND_SENSOR))
				sensor_char = m_do_num ? String
						.valueOf(iSensorListener.SOUND_SENSOR) : String
						.valueOf(iSensorListener.SENSORS.charAt(type));
			else if (type == iSensorListener.I_SENSOR)
				sensor_char = "I";
			// TACO_SENSOR_ROT is 1 and also falls in the range test above, so this override must
			// come after that branch.
			if (type == iSensorListener.TACO_SENSOR_ROT)
				sensor_char = String.valueOf(m_taco_char.charAt(0));
			else if (type == iSensorListener.COLOR)
				sensor_char = "C";
			String cmd = "[" + sensor_char + "#]";
			ret = sendCommand(cmd);
		}
		return ret;
	}

	/**
	 * Rotations scale linearly: 45 degrees at 1.2 per 90 gives "[FZR0.60]" with right_left false.
	 * The decimal separator is always a dot, whatever the default locale.
	 */
	public boolean executeTurn(int angle,boolean right_left,float rotations_for_90) {
		// Negative angles give negative rotations: -90 at 1.2 gives "[FZR-1.20]".
		float rotations = (angle*rotations_for_90)/90.0f;
		char right_left_char = right_left ? 'L':'R';
		String right_left_cmd = "[FZ" + right_left_char + String.format(Locale.US, "%.2f",rotations) + "]";
		boolean ret = sendCommand(right_left_cmd);
		return ret;
	}
	
	public int getDistance() {
		return m_dist;
	}

	public float getRotations() {
		return m_rot;
	}

	public float getRotations2() { return m_rot2;}
	public float getRps() {
		return m_rps;

	}

	/**
	 * Tests reply formats in a fixed order and acts on the first that fits. It returns true for
	 * consumed readings; taco status and meta-command replies return false even though they are
	 * acted on.
	 */
	public boolean handleMessage(String message) {
		boolean ret = false;
		if (iBrainMessage.isDistanceMessage(message)) {
			ret = true;
			int dist = iBrainMessage.parseDistance(message);
			Log.d("Distance::",message);
			if (dist != -1) {
				m_dist = dist;
				sendData(m_dist, iSensorListener.SONIC_SENSOR);
			}
		} else {
			float[] xy = iBrainMessage.parseXYMessage(message);
			if (xy != null) {
				sendData(xy, iSensorListener.XY);
				ret = true;
			} else
			if (iBrainMessage.isTacoEnabledMessage(message)) {
				m_pause = false;
				ret = false;
			} else
			if (iBrainMessage.isTacoDisabledMessage(message)) {
				m_pause = true;
				ret = false;
			} else
				if (iBrainMessage.isSpeedMessage(message)) {
					// A single value fills both sides, so "R=40" reports 40 for both SPEED and
					// SPEED2.
					int [] sp = iBrainMessage.parseSpeed(message);
					m_speed = sp[0];
					m_speed2 = sp[1];
					sendData(m_speed, iSensorListener.SPEED);
					sendData(m_speed2, iSensorListener.SPEED2);
					ret = true;
				} else
				if (iBrainMessage.isIRSensorMessage(message,false)) {
						// For "S#={89@R(0:0),103@L(0:0)}", parseIR puts the L-tagged value first,
						// giving 103, 89 and -99, where -99 marks a missing third field.
						int [] lr = iBrainMessage.parseIR(message,false);
						ret = true;
						if (lr != null) {
							xy = new float[] {lr[0],lr[1],lr[2]};
							sendData(xy, iSensorListener.IR);
						}
			} else 
				if (iBrainMessage.isIRSensorMessage(message,true)) {
					int [] lr = iBrainMessage.parseIR(message,true);
					ret = true;
					if (lr != null) {
						xy = new float[] {lr[0],lr[1],lr[2]};
						sendData(xy, iSensorListener.I_SENSOR);
					}
			} else
				if (iBrainMessage.isColorSensorMessage(message)) {
					// parseColor uses the same pattern just matched, so col is not null here.
					int [] col = iBrainMessage.parseColor(message);
					ret = true;
					xy = new float[]{col[0],col[1],col[2]};
					sendData(xy, iSensorListener.COLOR);
			
			} else {
					// Five signed integers after "BC" are forwarded as floats, yet the reply
					// counts as not consumed.
					int [] int_arr = iBrainMessage.parseMetaCommandMessage(message);
					if (int_arr != null) {
						ret = false;
						sendData(int_arr, iSensorListener.META_COMMAND);
					} else {
						// The array holds 1 for '=' or 0 for '~', then the digit after '@', then
						// the three comma-separated values.
						xy = iBrainMessage.parseGyroMessage(message);
						if (xy != null) {
							ret = true;
							sendData(xy, iSensorListener.GYRO_SENSOR);
						} else {
							// isTurnMessage adds one so that 0 can mean no match; a turn number n
							// is forwarded as n+1.
							int int_val = iBrainMessage.isTurnMessage(message);
							if (int_val != 0) {
								ret = true;
								sendData(int_val, iSensorListener.TURN_MESSAGE);
							} else
					   if (iBrainMessage.isTacoMessage(message)) {
						ret = true;
						float[] rot = iBrainMessage.parseRotations(message);
						m_rot = cal_rotations(rot[0]);
						m_rot2 = cal_rotations(rot[1]);
							sendData(rot, iSensorListener.TACO_SENSOR_ROT);
					    } 
				} 
			   }
			}
		}
		return ret;
	}

	/**
	 * Only one polling thread runs, guarded by m_start_polling and cmdThread: a thread that a later
	 * one has replaced ends. In auto-push mode the device is expected to send readings unprompted.
	 */
	void pollSensors() {
		
		if ((!m_start_polling) && (!m_auto_push)) {
			// The flag is set before the thread starts, so a second call meanwhile starts none.
			m_start_polling = true;
			cmdThread = new Thread(new Runnable() {
				@Override
				public void run() {
					while (!Thread.currentThread().isInterrupted()
							&& m_start_polling && cmdThread == Thread.currentThread()) {
						if ((m_dist_sensor || m_taco_sensor || m_color_sensor || m_imode_sensor || m_gyro_sensor)
							 && (!m_pause)) {
							
							// Each pass requests readings in a fixed order (gyro, taco, distance,
							// I, colour); the replies come back through handleMessage.
							if (m_gyro_sensor) {
								sendCommand("[G#]");
								utils.mySleep(m_sensor_delay);
							}
							
							if (m_taco_sensor) {
								readSensor(iSensorListener.TACO_SENSOR_ROT);
								utils.mySleep(m_sensor_delay);
							}
							if (m_dist_sensor) {
								readSensor(iSensorListener.SONIC_SENSOR);
								utils.mySleep(m_sensor_delay);
							}
							if (m_imode_sensor) {
								readSensor(iSensorListener.I_SENSOR);
								utils.mySleep(m_sensor_delay);
							}
							if (m_color_sensor) {
								readSensor(iSensorListener.COLOR);
								utils.mySleep(m_sensor_delay);
							}
						}
					}
					// Cleared on exit so a later enable can start a new thread, unless one already has.
					if (cmdThread == Thread.currentThread())
						m_start_polling = false;
				}
			});
			cmdThread.start();
		}
	}


	/**
	 * 7 pulses over 3 faces gives 2.3333, then Math.round(233.33) = 233 and 233/100 = 2.33.
	 */
	public float cal_rotations(float pulse) {
		if (m_num_face != 0) {
			float ret = pulse / m_num_face;
			int ret_i = Math.round(ret * 100);
			ret = ((float) ret_i) / 100;
			pulse = ret;
		}
		return pulse;
	}

	String toS(float f) {
		return String.valueOf(f);
	}

	String toS(int i) {
		return String.valueOf(i);
	}

}
