package com.branotra.robot;

import android.os.Looper;
import android.util.Log;

import com.branotra.blocks.iBlockBTCom;
import com.branotra.blocks.iBlockBrainListener;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The robot library's serial link to the paired robot named by set_deviceName. It runs on the
 * blocks library's iBlockBTCom and hands each received frame to the registered listeners.
 */
public class BluetoothChannel implements iBlockBrainListener {
	private final static String TAG = "BluetoothChannel";
	private static BluetoothChannel _instance;

	private final iBlockBTCom _com = new iBlockBTCom(this);
	private final CopyOnWriteArrayList<IBlueToothReadListener> _listeners = new CopyOnWriteArrayList<IBlueToothReadListener>();
	private String _deviceName;
	private boolean _connected = false;

	/**
	 * setInstance replaces what this returns.
	 */
	public static final BluetoothChannel getInstance() {
		if (_instance == null) {
			_instance = new BluetoothChannel();
		}
		return _instance;
	}

	public static final void setInstance(BluetoothChannel channel) {
		_instance = channel;
	}

	/**
	 * Connects by name over the serial port profile and starts listening; false when it fails.
	 */
	public boolean open() {
		try {
			// iBlockBTCom's reader creates a Handler, which needs a Looper on the calling thread
			if (Looper.myLooper() == null)
				Looper.prepare();
			// set_deviceName must come first; the robot is found by that name.
			_connected = _com.connect(_deviceName);
			// Listening starts only on a link that connected.
			if (_connected)
				_com.startListening();
		} catch (Exception e) {
			Log.d(TAG, "open failed: " + e.getMessage());
			// Any exception during connect leaves the channel reported closed.
			_connected = false;
		}
		return _connected;
	}

	public boolean close() {
		// The flag is cleared before disconnect, so isConnected is false even if disconnect
		// throws.
		_connected = false;
		_com.disconnect();
		return true;
	}

	public boolean isConnected() {
		return _connected;
	}

	/**
	 * Returns the number of bytes written, or -1 when the link is not open.
	 */
	public long sendData(byte[] data) {
		try {
			// one char a byte, so the bytes reach the socket unchanged
			_com.sendCommand(new String(data, "ISO-8859-1"));
			// The count is the number of bytes handed over, not bytes confirmed by the robot.
			return data.length;
		} catch (Exception e) {
			Log.d(TAG, "send failed: " + e.getMessage());
			return -1;
		}
	}

	public long sendData(String data) {
		// Characters outside ASCII go out as the default charset's bytes, one char per byte.
		return sendData(data.getBytes());
	}

	public void addBluetoothListener(IBlueToothReadListener listener) {
		// A listener added twice is called once. The copy-on-write list lets listeners leave
		// during a dispatch.
		if (!_listeners.contains(listener))
			_listeners.add(listener);
	}

	public void removeBluetoothListener(IBlueToothReadListener listener) {
		_listeners.remove(listener);
	}

	@Override
	public void handleBrainMessage(String type, String data) {
		for (IBlueToothReadListener listener : _listeners) {
			// The frame type is not passed on; every listener gets the data in the default
			// charset.
			listener.onDataAvailable(data.getBytes());
		}
	}

	public String get_deviceName() {
		return _deviceName;
	}

	public void set_deviceName(String deviceName) {
		_deviceName = deviceName;
	}
}
