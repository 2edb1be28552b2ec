package com.branotra.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import java.io.IOException;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * STAND-IN FOR THE ROBOT (the iBrain with its rear drive), which is a device and is not rebuilt.
 * It is paired with Robolectric's Bluetooth adapter, reads the frames that the app writes to the
 * RFCOMM socket and answers as ../shared/PROTOCOL.md lists, from its own small state: two wheel
 * speeds and two rotation counters that rise by |speed| counts a second while a wheel turns. It
 * has no sensors of its own: a distance or battery reading that nothing asks for is sent with
 * send().
 */
public class StandInRobot {
	public static final String NAME = "IBLOCKS-1";
	static final UUID SERIAL_UUID = UUID.fromString("00001101-0000-1000-8000-00805f9b34fb");
	static final Pattern SPEEDS = Pattern.compile("\\[R3([+-]\\d+);([+-]\\d+)\\]");
	static final Pattern SPEED = Pattern.compile("\\[R([+-]\\d+)\\]");
	static final Pattern TURN = Pattern.compile("\\[RZ(\\d+)([+-]\\d+)([+-]\\d+)([+-]\\d+)([+-]\\d+)\\]");

	public final BluetoothDevice device;
	final PipedInputStream _fromApp;
	final PipedOutputStream _toApp;
	final List<String> _frames = new ArrayList<String>();
	final Thread _thread;
	volatile boolean _running = true;
	volatile boolean _silent = false;
	volatile int _battery = 750;

	int _speed1, _speed2;
	double _count1, _count2;
	// turn state as [RZ?] reports it: 0 none, 1 running, 2 ended
	int _turn = 0;
	int _turnRotations, _post1, _post2;
	double _turnFrom1, _turnFrom2;

	StringBuilder _frame = null;
	StringBuilder _loose = new StringBuilder();

	/**
	 * Pairs a robot with this name with the default adapter, switched on, and starts listening.
	 */
	public StandInRobot(String name, String address) {
		device = pair(name, address);
		try {
			// Robolectric hands every caller the same socket: its sink is what the app writes
			BluetoothSocket socket = device.createRfcommSocketToServiceRecord(SERIAL_UUID);
			_fromApp = shadowOf(socket).getOutputStreamSink();
			_toApp = shadowOf(socket).getInputStreamFeeder();
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		_thread = new Thread(new Runnable() {
			public void run() {
				listen();
			}
		}, "StandInRobot");
		_thread.setDaemon(true);
		_thread.start();
	}

	public StandInRobot() {
		this(NAME, "00:11:22:33:44:55");
	}

	/** Adds a bonded device with this name to the default adapter, and switches the adapter on. */
	public static BluetoothDevice pair(String name, String address) {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		shadowOf(adapter).setEnabled(true);
		BluetoothDevice device = adapter.getRemoteDevice(address);
		shadowOf(device).setName(name);
		shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED);
		Set<BluetoothDevice> bonded = new HashSet<BluetoothDevice>(adapter.getBondedDevices());
		bonded.add(device);
		shadowOf(adapter).setBondedDevices(bonded);
		return device;
	}

	public void close() {
		_running = false;
	}

	/** A silent robot reads on but answers nothing, as one whose link has gone. */
	public void setSilent(boolean silent) {
		_silent = silent;
	}

	/** The level that [BB] and [RB] report. */
	public void setBattery(int level) {
		_battery = level;
	}

	public List<String> frames() {
		synchronized (_frames) {
			return new ArrayList<String>(_frames);
		}
	}

	public void clearFrames() {
		synchronized (_frames) {
			_frames.clear();
		}
	}

	/** Waits up to ms for a frame equal to the given one; false when none came. */
	public boolean waitFor(String frame, long ms) {
		long end = System.currentTimeMillis() + ms;
		while (!frames().contains(frame)) {
			if (System.currentTimeMillis() > end)
				return false;
			sleep(5);
		}
		return true;
	}

	/** Sends a frame of the robot's own, such as a distance reading "{80}". */
	public void send(String frame) {
		try {
			synchronized (_toApp) {
				_toApp.write(("[" + frame + "]").getBytes("ISO-8859-1"));
				_toApp.flush();
			}
		} catch (IOException e) {
			// nobody is listening on the app's side
		}
	}

	void listen() {
		long last = System.nanoTime();
		byte[] buffer = new byte[1024];
		while (_running) {
			try {
				int n = Math.min(_fromApp.available(), buffer.length);
				if (n > 0) {
					n = _fromApp.read(buffer, 0, n);
					for (int i = 0; i < n; i++)
						take((char) (buffer[i] & 0xFF));
				} else {
					sleep(2);
				}
			} catch (IOException e) {
				sleep(2);
			}
			long now = System.nanoTime();
			turnWheels((now - last) / 1e9);
			last = now;
		}
	}

	/** Splits the bytes into frames: [..] whole, and ?, R plus one char and %..% outside brackets. */
	void take(char c) {
		if (_frame != null) {
			_frame.append(c);
			if (c == ']') {
				received(_frame.toString());
				_frame = null;
			}
		} else if (c == '[') {
			_frame = new StringBuilder("[");
		} else {
			_loose.append(c);
			String s = _loose.toString();
			if (s.equals("?") || (s.charAt(0) == 'R' && s.length() == 2)
					|| (s.charAt(0) == '%' && s.length() > 1 && c == '%')
					|| (s.charAt(0) != 'R' && s.charAt(0) != '%')) {
				received(s);
				_loose = new StringBuilder();
			}
		}
	}

	synchronized void turnWheels(double seconds) {
		_count1 += Math.abs(_speed1) * seconds;
		_count2 += Math.abs(_speed2) * seconds;
		if (_turn == 1 && (_count1 - _turnFrom1 >= _turnRotations || _count2 - _turnFrom2 >= _turnRotations)) {
			_speed1 = _post1;
			_speed2 = _post2;
			_turn = 2;
			reply("RZ2");
		}
	}

	synchronized void received(String frame) {
		synchronized (_frames) {
			_frames.add(frame);
		}
		Matcher m;
		if (frame.equals("[B#]")) {
			reply("B.0^");
		} else if ((m = SPEEDS.matcher(frame)).matches()) {
			setSpeeds(Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)));
		} else if ((m = SPEED.matcher(frame)).matches()) {
			setSpeeds(Integer.parseInt(m.group(1)), Integer.parseInt(m.group(1)));
		} else if (frame.equals("[R#]")) {
			reply("R#={" + (int) _count1 + "," + (int) _count2 + ",#}");
		} else if (frame.equals("[R@]")) {
			_count1 = _count2 = 0;
			reply("R@=");
		} else if (frame.equals("[R%T1%]") || frame.equals("[R%T0%]")) {
			// R=T1%: iBrainMessage reads the digit of a reply that goes on past it
			reply("R=" + frame.substring(3, 6));
		} else if (frame.equals("[RZ?]")) {
			reply("RZ" + _turn);
		} else if ((m = TURN.matcher(frame)).matches()) {
			// [RZ<rotations><wheel 2><wheel 1><after 1><after 2>]: ends when a wheel has turned enough
			_turnRotations = Integer.parseInt(m.group(1));
			_speed2 = Integer.parseInt(m.group(2));
			_speed1 = Integer.parseInt(m.group(3));
			_post1 = Integer.parseInt(m.group(4));
			_post2 = Integer.parseInt(m.group(5));
			_turnFrom1 = _count1;
			_turnFrom2 = _count2;
			_turn = 1;
			reply("RZ1");
		} else if (frame.equals("[BB]") || frame.equals("[RB]")) {
			reply(frame.substring(1, 3) + "=" + _battery);
		} else if (frame.equals("?")) {
			reply("@Brain$Date;RDr=0;FDr=0;Mu=0;SS=0;Ls=0;Ds=0;Tc=0");
		}
	}

	void setSpeeds(int speed1, int speed2) {
		_speed1 = speed1;
		_speed2 = speed2;
		reply("R=" + speed1 + ";" + speed2);
	}

	void reply(String frame) {
		if (!_silent)
			send(frame);
	}

	static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
