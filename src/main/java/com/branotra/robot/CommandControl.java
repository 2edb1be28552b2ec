/*
 * Queues robot commands in four lists and sends them one at a time from a single scheduler thread
 * that polls every 10 ms and spaces sends by a minimum gap since the last send. Callers insert
 * holders at index 0 under SYNC, and executeFromQueue takes from the tail (FIFO) or the head
 * (LIFO). Incoming Bluetooth bytes are decoded as US-ASCII and passed to registered response
 * listeners. EnsureDelivery uses those listeners to block until a reply containing a pattern
 * arrives or a timeout passes. Nothing is sent and no data is heard until startMsgService runs.
 */
package com.branotra.robot;

import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.ListIterator;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class CommandControl implements IBlueToothReadListener {
	private final ScheduledExecutorService scheduler = Executors
			.newScheduledThreadPool(1);
	/**
	 * Pairs a command with its creation time, an optional callback and the delivery settings. Only
	 * the three-argument-plus-callback constructor sets _waitForCmdToComplete, so only
	 * executeNowAndEnsureDelivery waits for a hardware reply.
	 */
	private class CommandHolder {
		public CommandHolder(ICommand command, boolean overrideStaleOne) {
			_command = command;
			_overrideStaleOne = overrideStaleOne;
			_timeStamp = new Date();
		}
		public CommandHolder(ICommand command, ICommandControlHook callback) {
			_command = command;
			_overrideStaleOne = false;
			_timeStamp = new Date();
			_callback = callback;
		}
		public CommandHolder(ICommand command, String hardwareResponse,
				long timeoutHardwareResponse, ICommandControlHook callback) {
			_command = command;
			_overrideStaleOne = false;
			_timeStamp = new Date();
			_hardwareResponse = hardwareResponse;
			_timeoutHardwareResponse = timeoutHardwareResponse;
			_callback = callback;
			_waitForCmdToComplete = true;
		}

		public ICommand _command;
		public boolean _overrideStaleOne;
		public Date _timeStamp;
		public ICommandControlHook _callback;
		public boolean _waitForCmdToComplete = false;
		public String _hardwareResponse;
		public long _timeoutHardwareResponse;
	}

	private final static String TAG = "CommandControl";
	private static CommandControl _instance;

	/**
	 * Both locks are distinct objects made with new, so they never alias each other. SYNC guards
	 * the queues and the last-send time, and SYNC_LISTENER guards _reponseListeners.
	 */
	static final String SYNC = new String();
	static final String SYNC_LISTENER = new String();
	Date _lastCommandTimeStamp;
	ArrayList<IResponseListener> _reponseListeners = new ArrayList<IResponseListener>(); 

	private int _commandOrder = FIFO;
	private int msGapHighPriorityCalls = 40;
	private int msGapLowPriorityCalls = 40;

	private boolean bStarted = false;
	ArrayList<CmdCode> _codes = new ArrayList<CmdCode>();
	ArrayList<Character> _unexpectedArrivals = new ArrayList<Character>();
	ArrayList<CommandHolder> _commands = new ArrayList<CommandHolder>();
	ArrayList<CommandHolder> _priorityCommands = new ArrayList<CommandHolder>();
	ArrayList<CommandHolder> _lowPriorityCommands = new ArrayList<CommandHolder>();
	ArrayList<CommandHolder> _emergencyCommands = new ArrayList<CommandHolder>();
	ScheduledFuture<?> _schedularHandle;
	/**
	 * Skips the queues but still spaces sends: a heartbeat goes out only if more than 100 ms have
	 * passed since the last send. With a last send at t=1000, a call at 1080 is dropped and one at
	 * 1101 is sent. Before any command has been sent the timestamp is null, so heartbeats are
	 * dropped.
	 */
	public void executeHeartBeat(String heartBeatMsg) {
		//we dont use queue, but we respect the command timestamp so we dont flood the channel
		synchronized (SYNC) {
			Date d = new Date();
			if(_lastCommandTimeStamp != null) {
				long diff = d.getTime()
						- _lastCommandTimeStamp.getTime();
				if(diff  > 100) {
					//without queue directly send the data
					BluetoothChannel.getInstance().sendData(heartBeatMsg);
					_lastCommandTimeStamp = new Date();
				}
			}
		}
		
	}

	/**
	 * Removes every holder whose command has the same runtime class as obj's and was created
	 * strictly earlier. Holders with the same or a later timestamp stay.
	 */
	private void removeStaleCommandforType(ArrayList<CommandHolder> queue,
			CommandHolder obj) {
		String name = obj._command.getClass().getName();
		Iterator<CommandHolder> iterator = queue.iterator();
		while (iterator.hasNext()) {
			CommandHolder temp = iterator.next();
			String tempName = temp._command.getClass().getName();
			if (temp._timeStamp.before(obj._timeStamp)) {
				if (name.equals(tempName)) {
					iterator.remove();
				}
			}
		}
	}

	/**
	 * Inserting at index 0 means the FIFO path, which reads from the end, runs the oldest entry
	 * first. All the enqueue methods return true unconditionally.
	 */
	public boolean executeNow(ICommand cmd, boolean overideStaleOne) {
		CommandHolder ch = new CommandHolder(cmd, overideStaleOne);
		synchronized (SYNC) {
			_priorityCommands.add(0, ch);
		}
		return true;
	}
	public boolean executeNow(ICommand cmd, ICommandControlHook callBack) {
		CommandHolder ch = new CommandHolder(cmd, callBack);
		synchronized (SYNC) {
			_priorityCommands.add(0, ch);
		}
		return true;
	}
	public boolean executeNowAndEnsureDelivery(ICommand cmd, String responsePattern,
			long timeout, ICommandControlHook callBack) {
		CommandHolder ch = new CommandHolder(cmd, responsePattern,timeout, callBack);
		synchronized (SYNC) {
			_priorityCommands.add(0, ch);
		}
		return true;
	}
	public void execute(ICommand icmd, boolean removeStale) {
		CommandHolder ch = new CommandHolder(icmd, removeStale);
		synchronized (SYNC) {
			_commands.add(0, ch);
		}
	}

	public boolean executeLow(ICommand cmd, boolean overideStaleOne) {
		CommandHolder ch = new CommandHolder(cmd, overideStaleOne);
		synchronized (SYNC) {
			_lowPriorityCommands.add(0, ch);
		}
		return true;
	}
	
	public boolean executeEmergency(ICommand cmd, boolean overideStaleOne) {
		CommandHolder ch = new CommandHolder(cmd, overideStaleOne);
		synchronized (SYNC) {
			_emergencyCommands.add(0, ch);
		}
		return true;
	}

	/**
	 * Each received chunk is passed whole, not split into lines, and empty chunks are skipped.
	 * Listeners run while SYNC_LISTENER is held.
	 */
	private void onReceivedData(byte[] b) {
		try {
			String str = new String(b, "US-ASCII");
			if (str.length()>0) {
				synchronized (SYNC_LISTENER) {
					for(int i=0;i<_reponseListeners.size();i++) {
						_reponseListeners.get(i).onReceived(str,System.currentTimeMillis());	
					}
				}
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();

		}
	}

	public final static int FIFO = 1;
	public final static int LIFO = 2;

	/**
	 * LIFO takes index 0, the newest insertion, and FIFO takes the last element, the oldest. Any
	 * other order value takes nothing. The last-send time moves only when a holder is actually
	 * taken.
	 */
	private void executeFromQueue(ArrayList<CommandHolder> queue, Date d,int executionQueue) {
		CommandHolder holder = null;
		synchronized (SYNC) {
			if (executionQueue == LIFO) {
				Iterator<CommandHolder> iterator = queue.iterator();
				if (iterator.hasNext()) {
					updateTimeStamp(d);
					holder = iterator.next();
					iterator.remove();
				}
			} else if (executionQueue == FIFO) {
				ListIterator<CommandHolder> iterator = queue.listIterator(queue
						.size());
				if (iterator.hasPrevious()) {
					updateTimeStamp(d);
					holder = iterator.previous();
					iterator.remove();
				}
			}
		}
		// The command runs outside SYNC, so callers can keep enqueuing during a long wait. The
		// scheduler's single thread blocks here, so no other queue drains until it returns.
		if (holder != null) {
			ICommand ic = holder._command;
			Log.d(TAG, "Executing" + ic.toString());
			// isReceivedBlocked returns 1 if the pattern arrived and -1 on timeout. Only those two
			// values select afterSendingData or onChannelError.
			if(holder._waitForCmdToComplete) {
				if (holder._callback != null)
					holder._callback.beforeSendingData(ic);
				EnsureDelivery ed = new EnsureDelivery(ic,holder._hardwareResponse); 
				// Listening before the send, so that a quick reply is not missed.
				registerResponseListenersInternal("{",ed);
				ic.execute();
				long retVal = ed.isReceivedBlocked(holder._timeoutHardwareResponse);
				if(retVal == -1 && holder._callback != null) {
					holder._callback.onChannelError(ic);
				} else if(retVal == 1  && holder._callback != null) {
					holder._callback.afterSendingData(ic);
				}
			} else {
				if (holder._callback != null)
					holder._callback.beforeSendingData(ic);
				ic.execute();
				if (holder._callback != null)
					holder._callback.afterSendingData(ic);
			}
			
		}
		// Stale entries of the same command class are purged only after this one has run, and only
		// when the holder asked for it.
		if (holder != null && holder._overrideStaleOne == true) {
			synchronized (SYNC) {
				removeStaleCommandforType(queue, holder);
			}
		}
	}

	private void updateTimeStamp(Date d) {
		_lastCommandTimeStamp = d;
	}

	/**
	 * Guarded by bStarted, so a second call does nothing. Each tick does at most one send.
	 * Emergency commands go first with no gap check. If nothing has been sent yet, the priority
	 * queue runs. Otherwise the high gap gates the priority queue and the low gap gates the normal
	 * and low queues, and the low queue is always LIFO. With 40 ms gaps and a last send at t=0, a
	 * tick at t=30 does nothing and one at t=41 sends.
	 */
	public void startMsgService() {
		if (!bStarted) {
			bStarted = true;
			BluetoothChannel.getInstance().addBluetoothListener(this);
			_queueWatch = new Runnable() {
				public void run() {
					try {
						Date d = new Date();
						if (_emergencyCommands.size() > 0) {
							if (_lastCommandTimeStamp == null)
								_lastCommandTimeStamp = d;
							executeFromQueue(_emergencyCommands, d,get_commandOrder());
						} else if (_lastCommandTimeStamp == null) {
							_lastCommandTimeStamp = d;
							executeFromQueue(_priorityCommands, d,get_commandOrder());
						} else {
							long diff = d.getTime()
									- _lastCommandTimeStamp.getTime();
							if (diff > msGapHighPriorityCalls
									&& _priorityCommands.size() > 0) {
								executeFromQueue(_priorityCommands, d,get_commandOrder());
							}  else if (diff > msGapLowPriorityCalls
									&& _commands.size() > 0) {
								executeFromQueue(_commands, d,get_commandOrder());
							} else if (diff > msGapLowPriorityCalls
									&& _lowPriorityCommands.size() > 0) {
								executeFromQueue(_lowPriorityCommands, d,LIFO);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			};
			// First run after 1 ms, then every 10 ms. Runs never overlap, so a gap effectively
			// rounds up to the next tick.
			_schedularHandle = scheduler.scheduleAtFixedRate(_queueWatch,
					1, 10, TimeUnit.MILLISECONDS);
		}
	}
	public boolean isWorking() {
		return bStarted;
	}
	/**
	 * Emergency commands still pending are sent first, 40 ms apart; then the scheduler and the
	 * listener are cancelled.
	 */
	public void stopMsgService() {
		if (bStarted == true) {
			bStarted = false;
			_commands.clear();
			_priorityCommands.clear();
			_lowPriorityCommands.clear();
			// Drains on the caller's thread, sleeping 40 ms after each send.
			while (_emergencyCommands.size() > 0) {
				executeFromQueue(_emergencyCommands, new Date(),get_commandOrder());
				try {
					Thread.sleep(40);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			if (_schedularHandle != null)
				_schedularHandle.cancel(false);
			BluetoothChannel.getInstance().removeBluetoothListener(this);
		}
	}

	Runnable _queueWatch;

	public void setCommandHook(ICommandControlHook hook) {

	}

	@Override
	public boolean onDataAvailable(byte[] data) {
		onReceivedData(data);
		return false;
	}

	@Override
	public boolean onError(int error) {
		return false;
	}
	/**
	 * The code argument is not used. A listener already present is not added again, and new ones
	 * are appended.
	 */
	public void registerResponseListeners(String code,IResponseListener listener) {
		synchronized (SYNC_LISTENER) {
			if(_reponseListeners.contains(listener) == false)
				_reponseListeners.add(listener);
		}
	}
	/**
	 * Inserting at the front makes an EnsureDelivery instance hear each reply before the other
	 * listeners. Because of the contains check, the second registration in isReceivedBlocked adds
	 * nothing.
	 */
	private void registerResponseListenersInternal(String code,IResponseListener listener) {
		synchronized (SYNC_LISTENER) {
			if(_reponseListeners.contains(listener) == false)
				_reponseListeners.add(0,listener);
		}
	}
	public void unregisterResponseListener(IResponseListener listener) {
		synchronized (SYNC_LISTENER) {
			if( _reponseListeners.contains(listener) )
				_reponseListeners.remove(listener);
		}
	}
	
	/**
	 * Values below 20 are raised to 20, so a call with 5 stores 20.
	 */
	public void setMinimumIntervalHighPriority(int timeInMilliseconds) {
		msGapHighPriorityCalls = timeInMilliseconds;
		if(msGapHighPriorityCalls < 20)
			msGapHighPriorityCalls = 20;
	}
	public int getMinimumIntervalHighPriority() {
		return msGapHighPriorityCalls;
	}
	public void setMinimumIntervalLowPriority(int timeInMilliseconds) {
		msGapLowPriorityCalls = timeInMilliseconds;
		if(msGapLowPriorityCalls < 20)
			msGapLowPriorityCalls = 20;
	}
	public int getMinimumIntervalLowPriority() {
		return msGapLowPriorityCalls;
	}
	 /**
	  * Created lazily on first call. setInstance can replace it later.
	  */
	 public static final CommandControl getInstance() {
	        if (_instance == null) {
	        	_instance = new CommandControl();
	        }
	        return _instance;
	    }
	 public static final void setInstance(CommandControl instance) {
			if(_instance != null) {
				Log.e("COMMAND CONTROL","ALERT INSTANCE RESET");
			}
			_instance = instance;
	 }
	 /**
	  * Polls _isDone every 5 ms until it is set or waitTime ms have passed. With waitTime 300 and
	  * a reply at 120 ms, it returns 1 after about 120–125 ms. With waitTime 0 the loop never runs
	  * and it returns -1 unless a reply already matched. The pattern must appear within a single
	  * received chunk.
	  */
	 public class EnsureDelivery implements IResponseListener {
		String _waitPattern;
		String _cmd;
		ICommand _ICommand;
		public EnsureDelivery(ICommand command,String pattern) {
			_waitPattern = pattern;
			_ICommand = command;
		}
		/**
		 * volatile because onReceived sets it from the data-delivery thread while
		 * isReceivedBlocked reads it on another thread.
		 */
		volatile boolean _isDone = false;
		long _start;
		long _now;
		public int isReceivedBlocked(long waitTime) {
			registerResponseListenersInternal("{",this);
			_start = System.currentTimeMillis();
	    	_now = _start;
	    	while( _now - _start < waitTime) {
				_now = System.currentTimeMillis();
				if(_isDone == true)
					break;
				try {
					Thread.sleep(5);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
	    	unregisterResponseListener(this);
	    	return _isDone == true ? 1 : -1; 
	    }
		@Override
		public void onReceived(String response, long timeStamp) {
			if(response.contains(_waitPattern)) {
				_isDone = true;
				// The logged duration uses _now from the last poll, so it can lag the actual
				// arrival by up to one 5 ms sleep.
				Log.d(_waitPattern,"Received duration:" + (_now- _start));
			}
		}
	}
	public int get_commandOrder() {
		return _commandOrder;
	}
	/**
	 * Only FIFO and LIFO cause executeFromQueue to take a command.
	 */
	public void set_commandOrder(int _commandOrder) {
		this._commandOrder = _commandOrder;
	}
}
