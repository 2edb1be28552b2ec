package com.branotra.robot;

import android.util.Log;

import java.util.ArrayList;

/**
 * Reference-counts Bluetooth connections per device name, so several listeners share one channel.
 * The channel closes when the last one releases it.
 */
public class ConnectionManager implements ConnectionMonitor.IDropConnectionListener {
	private static ConnectionManager _instance;
	//List of all the connection listeners. with their listening devices. incase some one deregisters
	//automatically disconnect from the device and call other registered listener
	ArrayList<ListenerData> m_connectionListeners;
	ArrayList<ConnectionData > m_connections; //it may happen that more than one components want to consume the connection of the same resource
											  //so just to ensure that only needed command, and handshake happens amongst all of them.
	                                        //only one connection
	ConnectionMonitor _monitorBluetoothConnection;
	private final String SYNC_LISTENER = "SYNC";
	boolean m_connectionInProgress;
	Thread m_connectionThread;
	Connect m_tryingConnection;
	public ConnectionManager() {
		m_connectionListeners = new ArrayList<ListenerData>();
		m_connections = new ArrayList<ConnectionData >();
		m_connectionInProgress = false;
		m_connectionThread = null;
		m_tryingConnection = null;
	}

	class ConnectionData
	{
		public static final int kUnknown = -1;
		public static final int kConnected = 1;
		public static final int kConnecting = 2;
		ConnectionMonitor _monitorBluetoothConnection;
		ConnectionData()
		{
			
		}
		ConnectionData(String deviceName,BluetoothChannel channel)
		{
			_deviceName = deviceName;
			_channel = channel;
			_connectionCount = 0;
			_connectionStatus = kUnknown;
		}
		String _deviceName;
		BluetoothChannel _channel;
		int _connectionCount;
		int _connectionStatus;
		Connect _connect;
	}
	class ListenerData
	{
		ListenerData()
		{
			
		}
		ListenerData(String deviceName,IConnectionEvent listener)
		{
			_deviceName = deviceName;
			_listener = listener;
		}
		String _deviceName;
		IConnectionEvent _listener;
	}
	/**
	 * Returns -1 if this listener object is already registered on any device, so no second count
	 * is taken. Otherwise returns 0.
	 */
	public long useConnection(String deviceName, IConnectionEvent eventListener) {
		long retVal = 0;
		Log.d("CM","useConnection"+ eventListener);
		synchronized (SYNC_LISTENER) {
			for(int i=0;i<m_connectionListeners.size();i++){
				if(m_connectionListeners.get(i)._listener == eventListener)
					return -1;
			}
		}
		handleConnection(deviceName,eventListener);
		return retVal;
	}
	/**
	 * Decrements the device's count. At zero, a connected channel is torn down, and the device's
	 * pending attempt is cancelled.
	 */
	public void releaseConnection(String deviceName, IConnectionEvent eventListener) {
		Log.d("CM","releaseConnection"+ eventListener);
		synchronized (SYNC_LISTENER) {
			for(int i=0;i<m_connectionListeners.size();i++){
				if(m_connectionListeners.get(i)._listener == eventListener)
				{
					m_connectionListeners.remove(i);
					break;
				}
			}
			for(int i=0;i<m_connections.size();i++)
			{
				if(m_connections.get(i)._deviceName.equals(deviceName))
				{
					m_connections.get(i)._connectionCount--;
					if(m_connections.get(i)._connectionCount == 0)
					{
						if(m_connections.get(i)._connectionStatus == ConnectionData.kConnected)
						{
							m_connections.get(i)._monitorBluetoothConnection.stop();
							CommandControl.getInstance().stopMsgService();
							m_connections.get(i)._channel.close();
							m_connections.remove(i);
						}
						else
						{
							m_connections.get(i)._connect.cancel();
						}
					}
					break;
				}
			}
		}
	}
	public void reset() {
		synchronized(SYNC_LISTENER) {
			// Devices with a positive count are torn down before all state is cleared: a connected
			// one as releaseConnection does, a pending attempt by cancelling it.
			m_connectionListeners.removeAll(m_connectionListeners);
			for(int i=0;i<m_connections.size();i++)
			{
				if(m_connections.get(i)._connectionCount > 0) {
					if(m_connections.get(i)._connectionStatus == ConnectionData.kConnected) {
						m_connections.get(i)._monitorBluetoothConnection.stop();
						CommandControl.getInstance().stopMsgService();
						m_connections.get(i)._channel.close();
					}
					else
						m_connections.get(i)._connect.cancel();
				}	
			}
			m_connections.removeAll(m_connections);
		}
	}
	private void handleConnection(String deviceName, IConnectionEvent eventListener) {
		//check if the connection exists already
		//if yes, just increment count
		//else create a brand new one
		synchronized(SYNC_LISTENER) {
			for(int i=0;i<m_connections.size();i++)
			{
				if(m_connections.get(i)._deviceName.equals(deviceName))
				{
					// An existing, connected device is announced on a new thread, so the callback
					// runs outside SYNC_LISTENER. A device still connecting notifies its listeners
					// once Connect finishes; an attempt cancelled meanwhile goes on for the new user.
					if(m_connections.get(i)._connectionStatus == ConnectionData.kConnected) {
						m_connectionListeners.add(new ListenerData(deviceName,eventListener));
						m_connections.get(i)._connectionCount++;
						Thread th = new Thread(new NotifyConnection(deviceName,eventListener));
						th.start();//call queue event
					}
					else {
						m_connectionListeners.add(new ListenerData(deviceName,eventListener));
						m_connections.get(i)._connectionCount++;
						m_connections.get(i)._connect._cancel = false;
					}
					return;
				}
			}
			 // A new device starts with a count of 1 and kConnecting. The connection attempt runs
			 // on its own thread.
			 m_connectionListeners.add(new ListenerData(deviceName,eventListener));
			ConnectionData data = new ConnectionData();
			data._deviceName = deviceName;
			data._connectionCount ++;
			data._connectionStatus = ConnectionData.kConnecting;
			m_connections.add(data);
			m_tryingConnection = new Connect(data);
			data._connect = m_tryingConnection;
			m_connectionThread = new Thread(m_tryingConnection);
			m_connectionThread.start();
		}
	}
	class NotifyConnection implements Runnable {
		String _devName;
		IConnectionEvent _listener;
		NotifyConnection(String deviceName,IConnectionEvent eventListener) {
			_devName = deviceName;
			_listener = eventListener;
		}
		public void run() {
			_listener.onConnected(_devName);
		}
	}
	class Connect implements Runnable {
		ConnectionData _data;
		boolean _cancel;
		Connect(ConnectionData data) {
			_data = data;
			_cancel = false;
		}
		/**
		 * Makes up to two open attempts 500 ms apart. Cancellation is checked between the attempts
		 * and after success, under SYNC_LISTENER, where it is set and cleared.
		 */
		public void run() {
			_data._channel = new BluetoothChannel();
			_data._channel.set_deviceName(_data._deviceName);
			if(_data._channel.open() == false) {// Move to handler or messages -async 
				Log.d("NConnect","Failed first attempt");
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				synchronized (SYNC_LISTENER) {
					if(_cancel == true) {
						removeFromConnections();
						for(int i=0;i<m_connectionListeners.size();i++) {
							if(m_connectionListeners.get(i)._deviceName.equals(_data._deviceName)) {
								m_connectionListeners.get(i)._listener.onCancelled(_data._deviceName);
							}
						}
						return;
					}
				}
				if(_data._channel.open() == false) {// Move to handler or messages -async
					Log.d("NConnect","Failed second attempt");
					synchronized (SYNC_LISTENER) {
						if(_cancel == false)
						{
							// Loops backward because matching listeners are removed while
							// iterating. On cancel, listeners are notified but kept.
							for(int i=m_connectionListeners.size()-1;i>-1;i--) {
								if(m_connectionListeners.get(i)._deviceName.equals(_data._deviceName)) {
									m_connectionListeners.get(i)._listener.onFailedToConnect(_data._deviceName);
									m_connectionListeners.remove(i);
								}
							}
						}
						else {
							for(int i=0;i<m_connectionListeners.size();i++) {
								if(m_connectionListeners.get(i)._deviceName.equals(_data._deviceName)) {
									m_connectionListeners.get(i)._listener.onCancelled(_data._deviceName);
								}
							}
						}
						removeFromConnections();
					}
					return;
				}
					
			}
			// A cancel after a successful open closes the channel, and no listener is told.
			synchronized(SYNC_LISTENER) {
				if(_cancel == true) {
					_data._channel.close();
					removeFromConnections();
				}
				else {
					Log.d("NConnect","Connected");
					_data._connectionStatus = ConnectionData.kConnected;
					connectInternals(_data);
				}
			}
		}
		public void cancel() {
			_cancel = true;
		}
		void removeFromConnections() {
			for(int i=m_connections.size()-1;i>=0;i--)
			{
				if(m_connections.get(i) == _data)
				{
					m_connections.remove(i);
				}
			}
		}
	}
	/**
	 * Makes this channel the global BluetoothChannel before starting CommandControl, so queued
	 * commands go to this device.
	 */
	private void connectInternals(ConnectionData data) {
		//begin device connection
		
		BluetoothChannel.setInstance(data._channel);
		CommandControl.getInstance().startMsgService();	//Begin consuming data
		data._monitorBluetoothConnection = new ConnectionMonitor(this);
		data._monitorBluetoothConnection.start();
		
		//Call the listener
		for(int i=0;i<m_connectionListeners.size();i++) {
			if(m_connectionListeners.get(i)._deviceName.equals(data._deviceName)) {
				m_connectionListeners.get(i)._listener.onConnected(data._deviceName);
			}
		}
	}
	/**
	 * Uses the current global channel's device name, so it assumes the dropped connection is the
	 * most recently connected one.
	 */
	public void onConnectionDropped() {
		//for every registered listener
		// 1. call the listener
		// 2. remove the listener
		synchronized(SYNC_LISTENER) {
			String devName = BluetoothChannel.getInstance().get_deviceName();
			Log.d("NConnect","Lost Connection:"+devName);
			for(int i=m_connectionListeners.size()-1;i>=0;i--) {
				if(m_connectionListeners.get(i)._deviceName.equals(devName)) {
					m_connectionListeners.get(i)._listener.onConnectionDropped(devName);
					m_connectionListeners.remove(i);
				}
			}

			for(int i=m_connections.size()-1;i>=0;i--)
			{
				if(m_connections.get(i)._deviceName.equals(devName))
				{
					m_connections.get(i)._monitorBluetoothConnection.stop();
					CommandControl.getInstance().stopMsgService();
					m_connections.get(i)._channel.close();
					m_connections.remove(i);
				}
			}
		}

	}
	public final static ConnectionManager getInstance() {
		if(_instance == null) {
			_instance = new ConnectionManager();
		}
		return _instance;
	}
	
	public boolean isConnected(String deviceName) {
		synchronized(SYNC_LISTENER) {
			for(int i=m_connections.size()-1;i>=0;i--)
			{
				if(m_connections.get(i)._deviceName.equals(deviceName))
				{
					return true;
				}
			}
			return false;
		}
	}
}
