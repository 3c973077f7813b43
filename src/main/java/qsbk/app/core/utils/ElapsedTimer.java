/*
 * Measures elapsed time since construction or the last renew() using SystemClock.uptimeMillis,
 * which pauses during deep sleep.
 */
package qsbk.app.core.utils;

import android.os.SystemClock;

public class ElapsedTimer {
	public long start;

	public ElapsedTimer() {
		start = getCurrentTime();
	}

	private long getCurrentTime() {
		return SystemClock.uptimeMillis();
	}

	/**
	 *
	 * 计算时间差
	 * @return 从起始时间到现在经过的毫秒数
	 */
	public long getDelta() {
		return getCurrentTime() - start;
	}
	
	public float getDeltaSecond() {
		// For example, a 1500 ms delta gives 1.5f.
		return (getCurrentTime() - start) * 1.0f / 1000;
	}
	
	public void renew(){
		start = getCurrentTime();
	}
}
