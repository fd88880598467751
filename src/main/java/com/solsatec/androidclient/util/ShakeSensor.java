/*
 * Turns accelerometer readings into shake callbacks. start registers this object with the system
 * SensorManager at game rate, and stop unregisters it. Each reading's magnitude is compared with
 * gravity plus THRESHOLD. The started flag makes repeated start or stop calls harmless, and it
 * stays false when there is no accelerometer, so stop then does nothing.
 */
package com.solsatec.androidclient.util;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Reports a shake when the accelerometer reads well beyond gravity.
 */
public class ShakeSensor implements SensorEventListener {

    /** Acceleration beyond gravity, in m/s², that counts as a shake. */
    private static final double THRESHOLD = 12;

    private final SensorManager sensorManager;
    private OnShakeListener listener;
    private boolean started;

    public ShakeSensor(Context context) {
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    }

    public void setOnShakeListener(OnShakeListener listener) {
        this.listener = listener;
    }

    public void start() {
        if (started) {
            return;
        }
        Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        // The null check skips registration when the device has no accelerometer, and
        // registerListener returns false if registration fails.
        started = sensor != null && sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);
    }

    public void stop() {
        if (started) {
            sensorManager.unregisterListener(this);
            started = false;
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float x = event.values[0], y = event.values[1], z = event.values[2];
        // For example, a reading of (0, 0, 22) has magnitude 22, and 22 minus about 9.81 is about
        // 12.19, which is above 12, so onShake fires. Holding the device still gives about 0.
        // Every qualifying reading fires, so one movement can fire several times.
        if (listener != null && Math.sqrt(x * x + y * y + z * z) - SensorManager.GRAVITY_EARTH > THRESHOLD) {
            listener.onShake();
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    public interface OnShakeListener {
        void onShake();
    }
}
