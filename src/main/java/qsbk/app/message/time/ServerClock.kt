/*
 * Estimates server time by pairing a server timestamp with the monotonic elapsedRealtime clock.
 * correctTime(serverTime) records the pair under LOCK, and correctTime() adds the time elapsed
 * since then. Until a positive server time is recorded, device wall time is returned. getInstance
 * shares one instance.
 */
package qsbk.app.message.time

import android.os.SystemClock

class ServerClock private constructor() {

    private var mCPUTimeWhenCorrectTime: Long = -1L
    private var mServerTime: Long = -1L


    fun correctTime(): Long {
        synchronized(LOCK) {
            if (mServerTime <= 0) {
                return System.currentTimeMillis()
            }
            // Server time 1,000,000 recorded at elapsed 5,000, read again at elapsed 8,000, gives
            // 1,003,000.
            return mServerTime + (SystemClock.elapsedRealtime() - mCPUTimeWhenCorrectTime)
        }
    }


    fun getServerTime(): Long {
        // Returns the raw recorded value without the lock and without advancing it; this is -1
        // before any correction.
        return mServerTime
    }

    /**
     * Passing zero or a negative value makes correctTime() fall back to wall time again.
     */
    fun correctTime(serverTime: Long) {
        synchronized(LOCK) {
            mServerTime = serverTime
            mCPUTimeWhenCorrectTime = SystemClock.elapsedRealtime()
        }
    }

    companion object {

        const val TAG = "timer"

        @Volatile
        private var sINSTANCE: ServerClock? = null

        private val LOCK = ByteArray(0)

        @JvmStatic
        fun getInstance(): ServerClock {
            // Double-checked locking; @Volatile makes the published instance visible to other
            // threads.
            return sINSTANCE ?: synchronized(this) {
                sINSTANCE ?: ServerClock().also {
                    sINSTANCE = it
                }
            }
        }
    }

}
