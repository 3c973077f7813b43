/*
 * Ties a debug broadcast receiver to a lifecycle owner. init attaches a new observer, which
 * registers the receiver for the ADB action on create and unregisters it on destroy. This happens
 * only when the owner is itself a Context, such as an activity. The other lifecycle callbacks are
 * left empty.
 */
package qsbk.app.live.mock

import android.content.Context
import android.content.IntentFilter
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner

@Suppress("unused")
class DebugLiveWebSocketAdbBroadcastHelper : DefaultLifecycleObserver {

    companion object {
        @JvmStatic
        fun init(owner: LifecycleOwner) {
            owner.lifecycle.addObserver(DebugLiveWebSocketAdbBroadcastHelper())
        }
    }

    /**
     * Cleared on destroy, so this instance unregisters at most once and never registers again.
     */
    private var mLiveWebSocketAdbBroadcastReceiver: LiveWebSocketAdbBroadcast? = LiveWebSocketAdbBroadcast()

    override fun onResume(owner: LifecycleOwner) {

    }

    override fun onPause(owner: LifecycleOwner) {

    }

    override fun onCreate(owner: LifecycleOwner) {
        super.onCreate(owner)
        val receiver = mLiveWebSocketAdbBroadcastReceiver
        when {
            // An owner that is not a Context, such as a fragment, gets no receiver at all.
            owner is Context && receiver != null -> {
                val filter = IntentFilter()
                filter.addAction(LiveWebSocketAdbBroadcast.ADB_ACTION)
                owner.registerReceiver(receiver, filter)
            }
        }
    }

    /**
     * The receiver is unregistered only if the owner is a Context, matching the check in onCreate.
     */
    override fun onDestroy(owner: LifecycleOwner) {
        super.onDestroy(owner)
        if (owner is Context) {
            mLiveWebSocketAdbBroadcastReceiver?.let {
                owner.unregisterReceiver(it)
            }
        }
        mLiveWebSocketAdbBroadcastReceiver = null
    }

    override fun onStop(owner: LifecycleOwner) {

    }

    override fun onStart(owner: LifecycleOwner) {

    }
}
