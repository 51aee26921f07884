/*
 * Detects shakes from the accelerometer. The constructor registers the detector with the default
 * accelerometer at game rate, if both exist. Each sampled reading is compared with the previous
 * one, and every seventh strong change calls the listener.
 */
package com.baidu.platform.floatview;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * 传感器事件侦听实现类
 * 
 *
 */
public final class ShakeDetector implements SensorEventListener {

	SensorManager sensorManager;
	private Sensor accelerometer;
	/**
	 * Starts at 0, so the first reading always passes the interval check; lastX, lastY and lastZ
	 * also start at 0, so that first change is measured from the origin.
	 */
	private long lastUpdateTime;

	// 移动阈值
	private int shakeThreshold = 3000;
	// 晃动时间间隔 50毫秒
	private int intervalMs = 50;
	// 晃动次数计数，达到7次时通知
	private int shakeCount = 0;

	private float lastX;
	private float lastY;
	private float lastZ;

	private Context context;
	private ShakeListener listener;

	public ShakeDetector(Context context, ShakeListener listener) {
		this.context = context;
		this.listener = listener;

		sensorManager = (SensorManager) this.context.getSystemService(Context.SENSOR_SERVICE);
		if (sensorManager != null) {
			accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
			if (accelerometer != null) {
				sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_GAME);
			}
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {

	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		long currentTime = System.currentTimeMillis();
		long diffTime = (currentTime - lastUpdateTime);
		// Readings less than 50 ms after the last accepted one are dropped, and that limit sets
		// the sampling rate.
		if (diffTime < intervalMs) {
			return;
		}
		lastUpdateTime = currentTime;
		float x = event.values[SensorManager.DATA_X];
		float y = event.values[SensorManager.DATA_Y];
		float z = event.values[SensorManager.DATA_Z];

		float deltaX = x - lastX;
		float deltaY = y - lastY;
		float deltaZ = z - lastZ;

		lastX = x;
		lastY = y;
		lastZ = z;
		// The change magnitude is scaled as if it happened over the fixed 50 ms interval. A change
		// of 15 m/s² gives 15 / 50 * 10000 = 3000, just reaching the threshold, while 0.5 gives
		// only 100.
		double speed = Math.sqrt(deltaX * deltaX + deltaY * deltaY + deltaZ * deltaZ) / intervalMs * 10000;
		if (speed >= shakeThreshold) {
			// Strong readings need not come in a row; weaker ones do not reset the count.
			shakeCount++;
			if (shakeCount == 7) {
				if (listener != null) {
					listener.onShakeDetected();
				}
				// The count restarts after each notification, so the listener fires on the 7th,
				// 14th and later strong readings.
				shakeCount = 0;
			}
		}
	}
}
