/*
 * Receives a callback when ShakeDetector counts enough strong accelerometer changes.
 */
package com.baidu.platform.floatview;

/**
 * 传感器事件侦听接口
 *
 */
public interface ShakeListener {

	public void onShakeDetected();

}
