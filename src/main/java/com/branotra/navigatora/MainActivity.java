/*
 * Runs the robot's drive screen. onCreate sets the MotorState instance to forward, straight, speed
 * 1 and no spin, wires each control to a handler, then asks ConnectionManager for the named
 * device. onConnected registers the battery and object listeners, starts battery polling and
 * initialises MobileBitDualMotor on its own thread. Each handler edits _motorState, sends through
 * NavigationController and calls commandSent, which adds a copy to _recorded while recording;
 * ActionPlayer replays that list forward or in reverse. useTaco resumes the taco sensor for
 * recording and rewind and pauses it otherwise.
 */
package com.branotra.navigatora;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.branotra.blocks.BatteryLevelDeduction;
import com.branotra.blocks.MobileBit;
import com.branotra.blocks.MobileBitDualMotor;
import com.branotra.blocks.TacoSensor;
import com.branotra.common.ui.AlignPopup;
import com.branotra.robot.BatteryLevelSensor;
import com.branotra.robot.CommandControl;
import com.branotra.robot.ConnectionManager;
import com.branotra.robot.IConnectionEvent;
import com.branotra.robot.IResponseListener;
import com.branotra.robot.LEDColor;
import com.branotra.robot.RobotState;

import java.util.ArrayList;

/**
 * The drive screen: connects to the robot named in the intent and sends each control's command
 * through NavigationController with the shared MotorState.
 */
public class MainActivity extends Activity implements IConnectionEvent {
	/**
	 * A level of this class's own beside BatteryLevelDeduction's; as the starting _batteryLevel it
	 * makes an early disconnect report change nothing.
	 */
	static final int kBATTERY_DISCONNECTED = -2;
	// cruise repeats forward 4 times a second, which the command queue carries beside the taco's
	// and the battery's queries
	static final int kCRUISE_RATE = 250;

	String _deviceName;
	MotorState _motorState = MotorState.getInstance();
	ActionPlayer _actionPlayer;
	CommandDispatcher _commandDispatcher = new CommandDispatcher();
	ObjectSensor _objectSensor = new ObjectSensor();
	GyroSensor _gyroSensor;
	BatteryLevelSensor _batterySensor = new BatteryLevelSensor(true);
	BatteryLevelDeduction _batteryDeduction = new BatteryLevelDeduction();
	BatteryDisplay _batteryDisplay = new BatteryDisplay();
	/**
	 * Last level passed to showBattery, set on the caller's thread before the icon change is
	 * posted to the UI thread.
	 */
	int _batteryLevel = kBATTERY_DISCONNECTED;
	/**
	 * Copies of each sent state while recording; a new list replaces it each time recording
	 * starts, so the player is handed whichever list is current.
	 */
	ArrayList<MotorState> _recorded = new ArrayList<MotorState>();
	/**
	 * _moving is set by start and cleared by stop; while it is false, speed and direction changes
	 * only edit _motorState and send nothing.
	 */
	boolean _moving = false;
	boolean _recording = false;
	boolean _cruising = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		getActionBar().setDisplayShowCustomEnabled(true);
		getActionBar().setCustomView(R.layout.actionbar_layout);

		// The pairing screen's extra is preferred; the selection screen's message is the fallback
		// when it is absent.
		_deviceName = getIntent().getStringExtra(DevicePairingActivity.DEVICE_NAME);
		if (_deviceName == null)
			_deviceName = getIntent().getStringExtra(DeviceSelectionActivity.EXTRA_MESSAGE);

		// the speed bar starts at level 1, forward and straight
		_motorState.set_direction(MobileBit.kFORWARD);
		_motorState.set_turnDirection(MobileBit.kSTRAIGHT);
		_motorState.set_speed(1);
		_motorState.resetSpin();
		RobotState.getInstance().set_currentDirection(RobotState.FORWARD);
		findViewById(R.id.forward).setSelected(true);

		_actionPlayer = new ActionPlayer(this);
		_gyroSensor = new GyroSensor(this);

		((NavigationDirectionView) findViewById(R.id.speedControl))
				.setOnProgressChangedListenser(new SpeedChanged());
		findViewById(R.id.start).setOnClickListener(new StartClicked());
		findViewById(R.id.stop).setOnClickListener(new StopClicked());
		findViewById(R.id.forward).setOnClickListener(new DirectionClicked(MobileBit.kFORWARD));
		findViewById(R.id.reverse).setOnClickListener(new DirectionClicked(MobileBit.kREVERSE));
		findViewById(R.id.spinLeft).setOnTouchListener(new SpinTouched(true));
		findViewById(R.id.spinRight).setOnTouchListener(new SpinTouched(false));
		findViewById(R.id.horn).setOnClickListener(new HornClicked());
		findViewById(R.id.record).setOnClickListener(new RecordClicked());
		findViewById(R.id.play).setOnClickListener(new PlayClicked());
		findViewById(R.id.rewind).setOnClickListener(new RewindClicked());
		findViewById(R.id.cruise).setOnClickListener(new CruiseClicked());
		((CompoundButton) findViewById(R.id.gyro)).setOnCheckedChangeListener(new GyroChecked());
		((CompoundButton) findViewById(R.id.enable_debug)).setOnCheckedChangeListener(new DebugChecked());

		// This activity is the IConnectionEvent listener; onDestroy releases the same name and
		// listener.
		ConnectionManager.getInstance().useConnection(_deviceName, this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The cruise dispatcher is stopped only if running, then the player, gyro, battery polling
		// and reply listeners, and the motor is uninitialised before the connection is released.
		if (_cruising)
			_commandDispatcher.stop();
		_actionPlayer.stop();
		_gyroSensor.unRegisterActivityListner();
		_batterySensor.stop();
		CommandControl.getInstance().unregisterResponseListener(_objectSensor);
		CommandControl.getInstance().unregisterResponseListener(_batteryDisplay);
		MobileBitDualMotor.getInstance().uninitialise();
		ConnectionManager.getInstance().releaseConnection(_deviceName, this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.action_settings) {
			new AlignPopup(_deviceName).show(getFragmentManager(), "align");
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Called from the player's thread when a replay ends.
	 */
	void onPlayBackComplete() {
		// Puts the taco back to what recording needs, as a rewind may have resumed it; the button
		// change is posted to the UI thread.
		useTaco(_recording);
		runOnUiThread(new Runnable() {
			public void run() {
				findViewById(R.id.play).setActivated(false);
			}
		});
	}

	/**
	 * The taco sensor runs once MobileBitDualMotor is initialised; null before.
	 */
	TacoSensor runningTaco() {
		MobileBitDualMotor motor = MobileBitDualMotor.getInstance();
		// Until initialise on the connect thread finishes, callers get null and skip the taco.
		return motor.isInitialised() ? motor.getTacoSensor() : null;
	}

	/**
	 * The taco polls only while its counts are used, while recording and during the taco-timed
	 * rewind, so that it leaves the command queue to the rest. As MobileBitDualMotor.move does, a
	 * resumed taco gets a fresh reading before its counts are used.
	 */
	void useTaco(boolean use) {
		TacoSensor taco = runningTaco();
		// Before the motor is initialised this does nothing, so commandSent leaves rot1 and rot2
		// as they were.
		if (taco == null)
			return;
		if (use) {
			taco.resume();
			taco.waitForFreshReading(500);
		} else {
			taco.pause();
		}
	}

	/**
	 * Keeps what was just sent: stamped with the time and the raw taco counts, shown in the debug
	 * line, and cloned into the recording. A stop is kept with speed 0.
	 */
	void commandSent() {
		// The stamp and counts are written to the shared state before cloning, so the copy and the
		// state both carry them; without a running taco the counts from the last stamp stay.
		_motorState.set_timeStamp(System.currentTimeMillis());
		TacoSensor taco = runningTaco();
		if (taco != null) {
			_motorState.set_rot1(taco.getRawRotations1());
			_motorState.set_rot2(taco.getRawRotations2());
		}
		MotorState sent = _motorState.clone();
		// A spin keeps its speed even when not moving; a stop sent at speed 3 is recorded as speed
		// 0 with its direction kept.
		if (!_moving && !sent.is_spin())
			sent.set_speed(0);
		if (_recording)
			_recorded.add(sent);
		((TextView) findViewById(R.id.debug)).setText(sent.toString());
		Log.d("MainActivity", sent.toString());
	}

	class SpeedChanged implements NavigationDirectionView.OnProgressChanged {
		@Override
		public void onProgressChanged(NavigationDirectionView view, int progress, boolean fromUser) {
			// Speed is always stored; a command goes out only while moving, so a level set when
			// stopped takes effect at the next start.
			_motorState.set_speed(progress);
			if (_moving) {
				NavigationController.issueCommand(_motorState);
				commandSent();
			}
		}
	}

	class StartClicked implements View.OnClickListener {
		@Override
		public void onClick(View view) {
			_moving = true;
			// A start sends the full direction command from _motorState, so a speed or direction
			// chosen while stopped goes out here.
			NavigationController.issueDirectionCommand(_motorState);
			commandSent();
		}
	}

	class StopClicked implements View.OnClickListener {
		@Override
		public void onClick(View view) {
			// _moving is cleared first so that commandSent records the stop with speed 0.
			_moving = false;
			// Clicking the cruise button runs CruiseClicked, which clears _cruising, stops the
			// dispatcher and deactivates the button, so nothing repeats forward after the stop.
			if (_cruising)
				findViewById(R.id.cruise).performClick();
			NavigationController.changeSpeed(0, _motorState.get_direction());
			commandSent();
		}
	}

	class DirectionClicked implements View.OnClickListener {
		int _direction;

		DirectionClicked(int direction) {
			_direction = direction;
		}

		@Override
		public void onClick(View view) {
			_motorState.set_direction(_direction);
			RobotState.getInstance().set_currentDirection(_direction);
			findViewById(R.id.forward).setSelected(_direction == MobileBit.kFORWARD);
			findViewById(R.id.reverse).setSelected(_direction == MobileBit.kREVERSE);
			if (_moving) {
				NavigationController.issueDirectionCommand(_motorState);
				commandSent();
			}
		}
	}

	/**
	 * Spins while held, with the indicator on that side. Returns false so that the button still
	 * shows itself pressed.
	 */
	class SpinTouched implements View.OnTouchListener {
		boolean _left;

		SpinTouched(boolean left) {
			_left = left;
		}

		@Override
		public boolean onTouch(View view, MotionEvent event) {
			// Only down and up act; other actions, such as a move of the finger, change nothing.
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				if (_left) {
					_motorState.set_spinLeft(true);
					NavigationController.spinLeft(_motorState);
					LMInstanceKeeper.getInstance().indicatorLeft();
				} else {
					_motorState.set_spinRight(true);
					NavigationController.spinRight(_motorState);
					LMInstanceKeeper.getInstance().indicatorRight();
				}
				commandSent();
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				NavigationController.unSpin();
				LMInstanceKeeper.getInstance().switchIndictorOff();
				// The spin flags are cleared before commandSent, so a release while stopped is
				// recorded with speed 0.
				_motorState.resetSpin();
				commandSent();
			}
			return false;
		}
	}

	class HornClicked implements View.OnClickListener {
		@Override
		public void onClick(View view) {
			NavigationController.horn();
			MediaManager.getInstance().play(R.raw.car_horn, MainActivity.this, false);
		}
	}

	class RecordClicked implements View.OnClickListener {
		@Override
		public void onClick(View view) {
			_recording = !_recording;
			if (_recording)
				_recorded = new ArrayList<MotorState>();
			// The taco resumes when recording starts and pauses when it stops.
			useTaco(_recording);
			view.setActivated(_recording);
		}
	}

	class PlayClicked implements View.OnClickListener {
		@Override
		public void onClick(View view) {
			if (_actionPlayer.isPlaying()) {
				_actionPlayer.stop();
			} else {
				_actionPlayer.play(_recorded);
				// The button shows active only if the player actually started.
				view.setActivated(_actionPlayer.isPlaying());
			}
		}
	}

	class RewindClicked implements View.OnClickListener {
		@Override
		public void onClick(View view) {
			// The taco is resumed first because the reverse play is handed the running sensor; if
			// the player did not start, the taco goes back to what recording needs.
			useTaco(true);
			_actionPlayer.playReverse(_recorded, runningTaco(), true);
			if (!_actionPlayer.isPlaying())
				useTaco(_recording);
		}
	}

	class CruiseClicked implements View.OnClickListener {
		@Override
		public void onClick(View view) {
			_cruising = !_cruising;
			// The dispatcher is started at kCRUISE_RATE before the repeat is queued, with the
			// speed level current at this click.
			if (_cruising) {
				_commandDispatcher.start(kCRUISE_RATE);
				_commandDispatcher.repeatForward(_motorState.get_speed());
			} else {
				_commandDispatcher.stop();
			}
			view.setActivated(_cruising);
		}
	}

	class GyroChecked implements CompoundButton.OnCheckedChangeListener {
		@Override
		public void onCheckedChanged(CompoundButton button, boolean checked) {
			if (checked)
				_gyroSensor.registerActivityListner();
			else
				_gyroSensor.unRegisterActivityListner();
		}
	}

	class DebugChecked implements CompoundButton.OnCheckedChangeListener {
		@Override
		public void onCheckedChanged(CompoundButton button, boolean checked) {
			findViewById(R.id.debug).setVisibility(checked ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * Turns the robot's BB= and RB= replies into the battery icon.
	 */
	class BatteryDisplay implements IResponseListener {
		@Override
		public void onReceived(String response, long timeStamp) {
			// The deduction turns replies into a level; showBattery then ignores any that repeat
			// the level shown.
			showBattery(_batteryDeduction.deduce(response));
		}
	}

	void showBattery(final int level) {
		if (level == _batteryLevel)
			return;
		_batteryLevel = level;
		runOnUiThread(new Runnable() {
			public void run() {
				// A level matching none of the four below keeps the empty icon.
				int icon = R.drawable.battery_empty;
				if (level == BatteryLevelDeduction.kBatteryLevelHigh)
					icon = R.drawable.battery_high;
				else if (level == BatteryLevelDeduction.kBatteryLevelMedium)
					icon = R.drawable.battery_medium;
				else if (level == BatteryLevelDeduction.kBatteryLevelLow)
					icon = R.drawable.battery_low;
				else if (level == kBATTERY_DISCONNECTED)
					icon = R.drawable.battery_disconnected;
				((ImageView) findViewById(R.id.battery_level)).setImageResource(icon);
			}
		});
	}

	void showBluetooth(final boolean connected) {
		runOnUiThread(new Runnable() {
			public void run() {
				((ImageView) findViewById(R.id.bluetoothStatus)).setImageResource(
						connected ? R.drawable.bluetooth_connected : R.drawable.bluetooth_disconnected);
			}
		});
	}

	@Override
	public void onConnected(String deviceName) {
		Log.d("Connect", "MainActivity-Connected:" + deviceName);
		showBluetooth(true);
		// Old readings are cleared and the icon shows unknown until the deduction settles on a
		// level.
		_batteryDeduction.reset();
		showBattery(BatteryLevelDeduction.kBatteryLevelUnknown);
		// Both listeners are registered under the same "{" key; onDestroy unregisters them.
		CommandControl.getInstance().registerResponseListeners("{", _objectSensor);
		CommandControl.getInstance().registerResponseListeners("{", _batteryDisplay);
		// A failure to start battery polling is printed and the rest of the connect setup goes on.
		try {
			_batterySensor.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
		LMInstanceKeeper.getInstance().setColor(LEDColor.kBLUE);
		// initialise waits on the robot's replies, so it runs off the UI thread
		new Thread(new Runnable() {
			public void run() {
				try {
					MobileBitDualMotor.getInstance().initialise();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * Shared by the failed, dropped, cancelled and disconnected callbacks: battery polling stops
	 * and both icons show disconnected.
	 */
	void disconnected(String deviceName) {
		Log.d("Connect", "MainActivity-disconnected:" + deviceName);
		_batterySensor.stop();
		showBluetooth(false);
		showBattery(kBATTERY_DISCONNECTED);
	}

	@Override
	public void onFailedToConnect(String deviceName) {
		disconnected(deviceName);
	}

	@Override
	public void onDisconnected(String deviceName) {
		disconnected(deviceName);
	}

	@Override
	public void onCancelled(String deviceName) {
		disconnected(deviceName);
	}

	@Override
	public void onConnectionDropped(String deviceName) {
		disconnected(deviceName);
	}
}
