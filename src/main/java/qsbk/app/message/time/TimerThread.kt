package qsbk.app.message.time

import android.os.HandlerThread

/**
 * A looper thread for timed tasks; its threadHandler posts to it once it has started.
 */
class TimerThread(name: String) : HandlerThread(name)
