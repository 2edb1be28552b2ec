/*
 * Talks to a paired Bluetooth device over an RFCOMM serial-port socket. connect finds the bonded
 * device by name, and openBT opens the socket and its two streams. sendCommand writes text
 * commands at least CMD_DELAY ms apart, and startListening runs a reader thread that splits
 * incoming bytes into messages and hands each one to the log, the optional ILogger and the
 * listener. The volatile m_start_listen flag is shared by callers and the reader. connect must
 * succeed before sendCommand or startListening, since both use the open streams.
 */
package com.branotra.blocks;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Handler;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Set;
import java.util.UUID;

public class iBlockBTCom implements iCommandSender {
	BluetoothAdapter mBluetoothAdapter;
	BluetoothSocket mmSocket;
	BluetoothDevice mmDevice;
	//serial port profile UUID
	UUID SERIAL_UUID =  UUID.fromString("00001101-0000-1000-8000-00805f9b34fb");

	OutputStream mmOutputStream;
	InputStream mmInputStream;
    
	iBlockBrainListener m_listener = null;
	
	/**
	 * The reader thread checks this on each pass. It is cleared by stopListening, by disconnect,
	 * by an IOException in the reader, or when the reader exits.
	 */
	volatile boolean m_start_listen = false;
	/**
	 * Count of bytes of the message being assembled in the reader's buffer. As a field it survives
	 * between reads, so a message split across packets is joined.
	 */
	int readBufferPosition = 0;
	
    ILogger m_logger = null;
    /**
     * Time in ms of the last write, which CMD_DELAY uses to space commands.
     */
    long m_last_cmd = 0;
	final int CMD_DELAY = 40;
	
	String m_tag = "BTCOM";

    public iBlockBTCom(iBlockBrainListener listener){
        m_listener = listener;
    }
   
    public void setTag(String tag){
    	m_tag = tag;
    }
    /**
     * Starts a reader only when none is flagged as running, so repeated calls while listening
     * start no second thread. stopListening only clears the flag, and the reader ends on its next
     * loop check.
     */
    public void startListening() throws IOException{
    	if(!m_start_listen){
    		m_start_listen = true;
    		beginListenForData();
    	}
    }
    public void stopListening(){
    	m_start_listen = false;
    }
    public void setLogger(ILogger logger){
        m_logger = logger;
    }

    /**
     * Lists the names of bonded devices, not of devices in range. An empty list means there is no
     * adapter or nothing is paired, and the adapter is not checked for being enabled.
     */
    public ArrayList<String> getBTDevices(){
        ArrayList<String> ret = new ArrayList<String>();
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if(mBluetoothAdapter == null)
            return ret;
        Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices();
        if(pairedDevices.size() > 0){
            for(BluetoothDevice device : pairedDevices){
                String name = device.getName();
                ret.add(name);
            }
        }
        return ret;
    }
    /**
     * Throws RuntimeException when there is no adapter, Bluetooth is off, or no paired device has
     * exactly this name; with several matches the first one iterated wins. Returns openBT's
     * result, so false means a socket was already open and nothing was done.
     */
    public boolean connect(String  name) throws RuntimeException{
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if(mBluetoothAdapter == null){
            throw new RuntimeException("No BlueTooth Adapter Available");
        }
        if(!mBluetoothAdapter.isEnabled()){
            throw new RuntimeException("BlueTooth is not enabled");
        }
        Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices();
        // Looked up afresh on each call, so a name that no paired device has is never taken for
        // the device of an earlier connect.
        mmDevice = null;
        if(pairedDevices.size() > 0){
            for(BluetoothDevice device : pairedDevices){
                String deviceName = device.getName();
                if(deviceName.equals(name)){
                    mmDevice = device;
                    break;
                }
            }
        }
        if(mmDevice == null){
            String message = "Cannot find Device::"+name;
            throw new RuntimeException(message);
        } 
        return openBT();
    }
    /**
     * Clearing the flag and sleeping 10 ms first gives the reader a chance to leave its loop
     * before its stream is closed. Close errors are ignored, and nulling mmSocket lets openBT open
     * a new socket later.
     */
    public void disconnect(){
        m_start_listen = false;
        utils.mySleep(10);
        try{
            if(mmOutputStream != null)
                mmOutputStream.close();
            if(mmInputStream != null)
                mmInputStream.close();
            if(mmSocket !=  null)
                mmSocket.close();
        }catch (Exception e){

        }
        mmSocket = null;
    }
    @Override
    public boolean sendCommand(String cmd) throws Exception{
        if(mmOutputStream == null){
            throw new RuntimeException("sendCommand::BT is not open yet !");
        }
        try {
        	// The lock makes the gap check, the timestamp and the write one step, so concurrent
        	// callers are spaced and their bytes do not interleave.
        	synchronized(this){
	        	long now = System.currentTimeMillis();
	        	if((now - m_last_cmd) < CMD_DELAY){
	        		// Example: the last write was at 1000 and now is 1025, so wait = 1000+40-1025
	        		// = 15 ms.
	        		int wait = (int) ((m_last_cmd+CMD_DELAY)-now);//40+last-now
	        		utils.mySleep(wait);
	        	}
	        	m_last_cmd = System.currentTimeMillis();
	            logCommand(cmd);
	            // ISO-8859-1 turns each char up to 255 into exactly one byte.
	            mmOutputStream.write(cmd.getBytes("ISO-8859-1"));
	            return true;
        	}
        }
        catch (IOException ex) {
            throw  new RuntimeException("sendCommand::Failed::"+ex.getMessage());
        }
    }

    /**
     * Returns false and does nothing while a socket exists; otherwise mmDevice must already have
     * been set by connect. The socket's connect blocks until the link is up or throws.
     */
    private boolean openBT() {
        boolean ret = true;
        if(mmSocket != null)
            return false;
        try{
            mmSocket = mmDevice.createRfcommSocketToServiceRecord(SERIAL_UUID);
            mmSocket.connect();
            mmOutputStream = mmSocket.getOutputStream();
            mmInputStream = mmSocket.getInputStream();
        }catch (IOException ex){
            // The socket that failed is closed and cleared, so the next connect tries again.
            disconnect();
            String message = "Failed to connect..."+ ex.getMessage();
            throw new RuntimeException(message);
        }
        return ret;
    }


    private void beginListenForData() throws IOException {
        new Handler();

    	final byte[] readBuffer = new byte[1024];
        Thread workerThread = new Thread(new Runnable(){
            public void run()
            {
                // Polls available() without sleeping, so this thread keeps spinning while
                // listening.
                while(!Thread.currentThread().isInterrupted() && m_start_listen)
                {
                    try
                    {
                        int bytesAvailable = mmInputStream.available();
                        if(bytesAvailable > 0)
                        {
                            byte[] packetBytes = new byte[bytesAvailable];
                            // read may return fewer bytes than available() reported
                            bytesAvailable = mmInputStream.read(packetBytes);
                            for(int i=0;i<bytesAvailable;i++)
                            {
                                byte b = packetBytes[i];
                                // Example: for the bytes "[OK]\n", '[' is skipped, 'O' and 'K'
                                // fill positions 0 and 1, and ']' emits "OK" and resets to 0. The
                                // '\n' then arrives at position 0 and is dropped by the branch
                                // below.
                                if(b == '[')
                                	continue;
                                
                                //a message ends on newline, ']' or a full buffer
                                if(  (10 == b  && readBufferPosition > 0) || (']' == b) || (readBufferPosition == 1023) )
                                {
                                    byte[] encodedBytes = new byte[readBufferPosition];
                                    System.arraycopy(readBuffer, 0, encodedBytes, 0, encodedBytes.length);
                                    final String  data = new String(encodedBytes, "US-ASCII");
                                    readBufferPosition = 0;
                                    
                                    // Runs the logger and listener on this reader thread, so a
                                    // slow listener delays reading.
                                    logAck(data);
                                }
                                else if (10 == b ||  13 == b) {
                                	//line breaks are dropped
                                }
                                else
                                {
                                    readBuffer[readBufferPosition++] = b;
                                }

                            }
                        }
                    }
                    catch (IOException ex)
                    {
                        m_start_listen = false;
                        ex.getMessage();
                        // The reader ends quietly: a stream that disconnect closed, or a link that
                        // failed, must not end the app with an uncaught exception.
                        Log.d(m_tag+"::Listen::", String.valueOf(ex.getMessage()));
                    }
                }
                // Clearing the flag on exit, including after an interrupt, lets startListening
                // start a new reader.
                m_start_listen = false;
            }
        });

        workerThread.start();
    }


 void logCommand(String cmd){
	 Log.d(m_tag+"::Send::",cmd);
	 if(m_logger != null)
		 m_logger.logCommand(cmd);
 }
void logAck(String data){
	 
	Log.d(m_tag+"::Recv::",data);
	if(m_logger != null)
		m_logger.logAck(data);
	if(m_listener != null){
        // The listener receives the message text as both its type and its data argument.
        m_listener.handleBrainMessage(data,data);
	}
}
}
