/*
 * Polls the robot for rotation counts on one background thread. create() sends one
 * TacoQueryCommand at once and then schedules another every _queryInterval milliseconds. The
 * poller starts paused, so after create() only that first query goes out until resume() is called.
 * pause() and resume() just flip a flag that the timer task reads. destroy() shuts the executor
 * down, so create() can run only once per instance.
 */
package com.branotra.blocks;

import com.branotra.robot.CommandControl;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class RotationQuerySlave {
	private final ScheduledExecutorService scheduler = Executors
			.newScheduledThreadPool(1);
	ScheduledFuture<?> _schedularHandle;
	private int _queryInterval = 80; // milliseconds between rotation queries
	/**
	 * Chooses the queue for each tick: 0 sends with executeNow, and any other value sends with
	 * executeLow.
	 */
	private int _priorityQueue = 0; //0:high priority, 1:low priority;
	/**
	 * Volatile because the timer thread reads it while callers on other threads set it.
	 */
	private volatile boolean _paused = true;

	Runnable _sensorBeat;

	public RotationQuerySlave() {
	}

	public RotationQuerySlave(int queryInterval, int priortiyQueue) {
		_queryInterval = queryInterval;
		_priorityQueue = priortiyQueue;
	}

	public void create() {
		// kick start it with an immediate query

		TacoQueryCommand event = new TacoQueryCommand();
		CommandControl.getInstance().executeNow(event, true);

		_sensorBeat = new Runnable() {
			@Override
			public void run() {
				if (_paused == false) {
					// Catching here keeps the fixed-rate schedule going, because a scheduled task
					// that throws has all its later runs suppressed.
					try {
						// invoke command directly
						TacoQueryCommand event = new TacoQueryCommand();
						if(_priorityQueue == 0)
							CommandControl.getInstance().executeNow(event, true);
						else
							CommandControl.getInstance().executeLow(event, true);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		};
		_schedularHandle = scheduler.scheduleAtFixedRate(_sensorBeat, 1,
				_queryInterval, TimeUnit.MILLISECONDS);
	}

	public void destroy() {
		if (_schedularHandle != null) {
			scheduler.shutdown();
			_schedularHandle.cancel(false);

		}
	}

	public void pause() {
		_paused = true;
	}

	public void resume() {
		_paused = false;
	}

	/**
	 * True only when create() has run and the scheduled task is neither cancelled nor done.
	 */
	public boolean isRunning() {
		boolean bRunning = false;

		if (_schedularHandle != null)
			if (_schedularHandle.isCancelled() == false) {
				if (_schedularHandle.isDone() == false) {
					bRunning = true;
				}
			}

		return bRunning;
	}
}
