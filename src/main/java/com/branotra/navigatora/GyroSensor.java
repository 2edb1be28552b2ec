/*
 * Wraps the default accelerometer as a listener for the given activity: the constructor looks the
 * sensor up, registerActivityListner and unRegisterActivityListner attach and detach this object
 * at UI delay, and in between onSensorChanged receives each reading, reads its three axis values
 * and queries the shared RobotState for the current turn.
 */
package com.branotra.navigatora;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.branotra.robot.RobotState;

public class GyroSensor implements SensorEventListener{

    private SensorManager mSensorManager;

    private Activity _activity;
    private Sensor mSensor;


    public GyroSensor(Activity activity){
        _activity = activity;
        mSensorManager = (SensorManager) _activity.getSystemService(Context.SENSOR_SERVICE);
        mSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
    }

    public void registerActivityListner() {
        mSensorManager.registerListener(this, mSensor,
                SensorManager.SENSOR_DELAY_UI);
    }

    public void unRegisterActivityListner(){
        mSensorManager.unregisterListener(this, mSensor );
    }

    /**
     * The type check keeps events from any other sensor out; only the accelerometer is registered
     * by this class.
     */
    @Override
    public void onSensorChanged(SensorEvent event) {

        // The sensor type (as defined in the Sensor class).
        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            // The sensor data
            float currSensorX = event.values[0];
            float currSensorY = event.values[1];
            float currSensorZ = event.values[2];


            RobotState.getInstance().get_currentTurn();
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int i) {

    }
}
