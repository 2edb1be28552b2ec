/*
 * A dialog that runs a wheel alignment on a named device and shows its progress and stored result.
 * Start asks ConnectionManager for the device and blocks on SYNC until a connection callback
 * answers or kCONNECT_WAIT passes. It then runs wheelAlign.start on one thread while a second
 * thread polls progress, pushes it to the circular bar through m_handler, and at the end saves the
 * forward and backward values through theAlignManager unless the run was stopped. Stop and onPause
 * set m_stopped and stop the run; onPause also joins the tracking thread, uninitialises the motor
 * and releases the connection.
 */
package com.branotra.common.ui;

import android.app.DialogFragment;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.branotra.blocks.utils;
import com.branotra.robot.ConnectionManager;
import com.branotra.robot.IConnectionEvent;
import com.branotra.robot.MotorAlignmentImpl;
import com.branotra.robot.R;
import com.branotra.robot.theAlignManager;
import com.branotra.robot.wheelAlign;

public class AlignPopup extends DialogFragment implements IConnectionEvent {
	/**
	 * Shared by the UI thread and the tracking thread; trackAlign sets it to null when a run ends,
	 * so the next Start builds a new wheelAlign on the same motor.
	 */
	volatile wheelAlign m_wheelalign = null;
	String _deviceName;
	/**
	 * When true, the finished run is not saved and progress updates are dropped.
	 */
	volatile boolean m_stopped = false;

	
	Thread alignThread = null;
	Thread alignProgessThread = null;
	final Handler m_handler = new Handler();
	final String SYNC = "SYNC";

	MotorAlignmentImpl motor = new MotorAlignmentImpl();
	boolean bluetoothConnected = false;
	boolean connectionAnswered = false;
	boolean wheelAlignmentRunning = false;
	/**
	 * Set once in onPause, after which progress and delta updates are no longer posted.
	 */
	volatile boolean uiClosed = false;
	// the longest the screen waits for a connection callback
	final long kCONNECT_WAIT = 5000;

	/**
	 * The framework recreates the dialog with this constructor, and the device name comes back
	 * from its arguments.
	 */
	public AlignPopup() {
	}

	/**
	 * The name also goes into the arguments, because a dialog recreated through the no-argument
	 * constructor gets it back only from there.
	 */
	public AlignPopup(String deviceName) {
		_deviceName = deviceName;
		Bundle arguments = new Bundle();
		arguments.putString("deviceName", deviceName);
		setArguments(arguments);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Read from the arguments rather than the field, which is null after the no-argument
		// constructor.
		_deviceName = getArguments().getString("deviceName");
		getDialog().getWindow().setTitle("Wheel Alignment");
		getDialog().getWindow().setBackgroundDrawableResource(
				R.drawable.rounded_corner_popup);

		View v = initialise(inflater, container, savedInstanceState);
		v.findViewById(R.id.start).setOnClickListener(new StartAlignment());
		v.findViewById(R.id.stop).setOnClickListener(new StopAlignment());
		v.findViewById(R.id.close).setOnClickListener(new CloseAlignment());
		v.findViewById(R.id.progressBtn).setOnClickListener(new ProgressClicked());
		v.findViewById(R.id.reset).setOnClickListener(new ResetAlignment());

		getDialog().setCanceledOnTouchOutside(false);
		return v;
	}

	public void onPause() {
		super.onPause();
		wheelAlignmentRunning = false;
		uiClosed = true;
		// a run that the user leaves is stopped as the Stop button does, so it saves nothing
		m_stopped = true;
		wheelAlign running = m_wheelalign;
		if (running != null) {
			running.stop();
		}
		// trackAlign loops until alignThread ends, so this blocks until the run has returned and
		// its result is handled, before the motor is uninitialised.
		try {
			if (alignProgessThread != null)
				alignProgessThread.join();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		if (motor != null)  motor.uninitialise();

		closeConnection();
	}

	View initialise(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.align_layout, container, false);
		// any initialisation code goes here
		return v;
	}

	void setupConnection() {
		if (bluetoothConnected == false) {
			// wait until one of the connection callbacks reports back, or kCONNECT_WAIT passes;
			// asking while holding the lock keeps a callback that comes at once from notifying
			// before the wait
			synchronized (SYNC) {
				connectionAnswered = false;
				ConnectionManager.getInstance()
						.useConnection(_deviceName, this);
				long end = System.currentTimeMillis() + kCONNECT_WAIT;
				try {
					// The loop re-checks after every wake, so a wake with no answer waits only the
					// time left: waking at 3000 ms of 5000 waits about 2000 more. Math.max keeps
					// the argument at least 1, since wait(0) would wait with no limit.
					while (!connectionAnswered && System.currentTimeMillis() < end)
						SYNC.wait(Math.max(1, end - System.currentTimeMillis()));
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}

	void closeConnection()
	{
		// Only a connection reported by onConnected is released.
		if (bluetoothConnected == true) {
			ConnectionManager.getInstance()
					.releaseConnection(_deviceName, this);
		}
	}

	void wheelAlign() {
		// A run starts only when the current one reports done; its state is reset first.
		if (m_wheelalign.is_done()) {
			m_wheelalign.resetAlign();

			alignThread = new Thread(new Runnable() {

				@Override
				public void run() {
					m_wheelalign.start();
				}

			});

			alignProgessThread = new Thread(new Runnable() {

				@Override
				public void run() {

					trackAlign();

				}

			});

			alignThread.start();
			// The tracking thread starts 100 ms after the run thread.
			utils.mySleep(100);
			alignProgessThread.start();
		}
	}

	void trackAlign() {

		int sp0 = 0, sp1 = 0;
		int lastValue = 0;

		// Polls every 10 ms and posts progress only when it changes, so readings 40, 40, 41 post
		// twice.
		while (alignThread.isAlive()) {

			if (m_wheelalign.getProgress() != lastValue) {

				lastValue = m_wheelalign.getProgress();

				setAlignProgress(lastValue);

			}
			int new_sp0 = motor.getSpeedAlign();
			int new_sp1 = motor.getSpeed2Align();
			if (new_sp0 != sp0 || new_sp1 != sp1) {
				String speeds = new_sp0 + "," + new_sp1;
			}
			sp0 = new_sp0;
			sp1 = new_sp1;
			utils.mySleep(10);
		}
		int fwd = m_wheelalign.getForwardAlign();
		int bck = m_wheelalign.getBackWardAlign();

		// A stopped run saves nothing, but the stored setting is still shown below.
		if (m_stopped == false) {
			saveAlignment(fwd, bck);
		}
		showAlignment();
		wheelAlignmentRunning = false;
		setAlignProgress(m_wheelalign.getProgress());
		m_wheelalign = null;

		Log.d("ALIGN_PROGRESS_THR::", "Done");

	}

	void setAlignProgress(int value) {
		// motor.percentDone is called only for updates that pass these checks.
		if (uiClosed)
			return;

		if (m_stopped) {
			return;
		}

		motor.percentDone(value);

		// Called from the tracking thread, so view changes are posted to m_handler, which was
		// created with the fragment.
		m_handler.post(new Runnable() {
			public void run() {
				if (null != getDialog()) {
					CircularProgressBar btn = getDialog()
							.findViewById(R.id.progressBtn);
					if (btn != null) {
						btn.setProgress(value);
					}
				}
			}

		});

	}

	void showDelta(int fwd, int rev) {

		if (uiClosed)
			return;

		m_handler.post(new Runnable() {
			public void run() {
				if (null != getDialog()) {
					TextView txtView = getDialog().findViewById(
							R.id.reverse_delta);
					if (txtView != null) {
						txtView.setText("" + rev);
					}

					txtView = getDialog().findViewById(
							R.id.forward_delta);
					if (txtView != null) {
						txtView.setText("" + fwd);
					}

				}
			}
		});
	}
	class StartAlignment implements View.OnClickListener {

		@Override
		public void onClick(View view) {
			// Ignores Start while a run is marked as running.
			if (wheelAlignmentRunning == false) {
				CircularProgressBar btn = getDialog()
						.findViewById(R.id.progressBtn);
				btn.setProgress(1);
				wheelAlignmentRunning = true;
				m_stopped = false;
				// Runs on the UI thread and can block it for up to kCONNECT_WAIT.
				setupConnection();
				if (bluetoothConnected == false) {
					wheelAlignmentRunning = false;
					return;
				}
				motor.initialise();
				// If an earlier run is still going, this click only stops it and another Start is
				// needed; a finished run is reused.
				if (m_wheelalign != null) {
					if (m_wheelalign.is_done() == false) {
						m_wheelalign.stop();
					} else {
						wheelAlign();
					}
				} else {
					m_wheelalign = new wheelAlign(motor);
					wheelAlign();
				}
			}
		}
	}
    class StopAlignment implements View.OnClickListener {

		@Override
		public void onClick(View view) {

			m_stopped = true;
			CircularProgressBar btn = getDialog()
					.findViewById(R.id.progressBtn);
			btn.setProgress(0);
			wheelAlign running = m_wheelalign;
			if (running != null) {
				running.stop();
			}
		}
	}
    
    class CloseAlignment implements View.OnClickListener {

		@Override
		public void onClick(View view) {

			dismiss();

		}
    }
    
    

    class ProgressClicked implements View.OnClickListener {
    	
    	int i = 0;
    	
    	@Override
		public void onClick(View view) {
    		
    		 // i belongs to this listener and is never reset, so the eighth click and every later
    		 // one show the stored deltas and reveal the forward and reverse views.
    		 if ( ++i > 7 ) {
    			 
    			  showAlignment();
    			 
    			  getDialog().findViewById(R.id.forward).setVisibility(View.VISIBLE);
    		      getDialog().findViewById(R.id.reverse).setVisibility(View.VISIBLE);
    			 
    	            }

    	}
    }
    

    class ResetAlignment implements View.OnClickListener {

		@Override
		public void onClick(View view) {

			// Stores zero for both directions.
			saveAlignment(0, 0);

		}
    }

	@Override
	public void onConnectionDropped(String deviceName) {
		 Log.d("Connect","AlignPopup-dropped:" + deviceName);

		 // Each callback takes SYNC so its notify reaches a setupConnection that is waiting; the
		 // waiter only resumes after this block releases the lock, so it sees connectionAnswered
		 // already set.
		 synchronized(SYNC) {
	            SYNC.notify();
	            connectionAnswered = true;
	            bluetoothConnected = false;
	            m_handler.post(new Runnable() {
	                public void run() {
	                    dismiss();
	                }
	            });
			 
		 }
	}

	@Override
	public void onFailedToConnect(String deviceName) {
		 Log.d("Connect","AlignPopup-onFailedToConnect:" + deviceName);

		 synchronized(SYNC) {
	            SYNC.notify();
	            connectionAnswered = true;
	            bluetoothConnected = false;
	            m_handler.post(new Runnable() {
	                public void run() {
	                    dismiss();
	                }
	            });
			 
		 }
	}

	@Override
	public void onConnected(String deviceName) {
		 Log.d("Connect","AlignPopup-Connected:" + deviceName);

		 // The only callback that marks the device connected, and one of two that leave the dialog
		 // open.
		 synchronized(SYNC) {
		        SYNC.notify();
	            connectionAnswered = true;
	            bluetoothConnected = true;
		 }
	}

	@Override
	public void onDisconnected(String deviceName) {
		 Log.d("Connect","AlignPopup-disconnected:" + deviceName);

		 synchronized(SYNC) {
	            SYNC.notify();
	            connectionAnswered = true;
	            bluetoothConnected = false;
	            m_handler.post(new Runnable() {
	                public void run() {
	                    dismiss();
	                }
	            });
		 }
	}

	@Override
	public void onCancelled(String deviceName) {
		 Log.d("Connect","AlignPopup-cancelled:" + deviceName);

		 // Unblocks a waiting setupConnection without dismissing the dialog.
		 synchronized(SYNC) {
		        SYNC.notify();
	            connectionAnswered = true;
	            bluetoothConnected = false;
		 }
	}

    public void saveAlignment(int sp0, int sp1)
    {
    	theAlignManager.getInstance().saveAlignmentSetting(this.getActivity(), sp0, sp1);
    }
    
    public void showAlignment()
    {
    	// deltas[0] is shown as the forward delta and deltas[1] as the reverse delta; a null
    	// result leaves the view unchanged.
    	int[] deltas = theAlignManager.getInstance().getAlignmentSetting(this.getActivity());
    	
    	if ( deltas != null ) {
    		showDelta(deltas[0], deltas[1]);
    	}
    }

}
