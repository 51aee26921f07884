/*
 * Estimates server time by pairing the last synced server time with the monotonic boot clock, and
 * falls back to the device clock until the first sync.
 */
package com.baidu.platformsdk.protocol;

import android.os.SystemClock;

public final class ServerTime {
	
	// 同步时的服务器时间，单位毫秒
	private static long serverTimeMillis = 0;
	
	// 同步时的开机时长
	private static long syncElapsedBase;
	
	// 同步时的钟表时钟
	private static long syncWallClock;

	/**
	 * 获取当前服务器时间
	 * @return timeMs 服务器时间
	 */
	public synchronized static long getServerTime() {
		
		// A sync with 0 counts as never synced.
		if (0 == serverTimeMillis) {
			return System.currentTimeMillis();
		}
		
		long newTime = SystemClock.elapsedRealtime();
		// Sync at elapsed 10,000 with server time 1,000,000; at elapsed 15,000 this gives
		// 1,005,000, and changes to the device clock do not affect it.
		long diffMs = newTime - syncElapsedBase;
		long timeMs = diffMs + serverTimeMillis;
		return timeMs;
	}

	/**
	 * 同步服务器时间
	 * @param timeMs 服务器时间，ms
	 */
	public synchronized static void syncServerTime(long timeMs) {

		serverTimeMillis = timeMs;
		
		syncElapsedBase = SystemClock.elapsedRealtime();
		syncWallClock = System.currentTimeMillis();
	}

	/**
	 * 将elapsedTime转成服务器时间
	 */
	public synchronized static long convertToServerTime(long elapsedTime) {
		if (0 == serverTimeMillis) {
			return System.currentTimeMillis();
		}
		
		long diffMs = elapsedTime - syncElapsedBase;
		long timeMs = diffMs + serverTimeMillis;
		return timeMs;
	}
}
