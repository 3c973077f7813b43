/*
 * Ties a LocalBroadcastManager receiver to a LifecycleOwner so it is unregistered when the owner
 * is destroyed. get builds a new helper on each call and hands it to ActivityLifecycleHub as an
 * observer of the owner. Callers then call setReceiver followed by register with the actions to
 * listen for. Both registration and removal go through the application context.
 */
package qsbk.app.core.utils;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;

import androidx.annotation.NonNull;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * LocalBroadcastManager registry helper
 */
public class LocalBroadcastManagerHelper implements DefaultLifecycleObserver {
    /**
     * Set by setReceiver and cleared in onDestroy, so a second destroy does nothing.
     */
    private BroadcastReceiver mBroadcastReceiver;

    private LocalBroadcastManagerHelper(LifecycleOwner owner) {
        // With a null owner no observer is added, so onDestroy runs only if it is called directly.
        if (owner != null) {
            ActivityLifecycleHub.INSTANCE.addObserver(owner, this);
        }
    }

    public static LocalBroadcastManagerHelper get(LifecycleOwner owner) {
        return new LocalBroadcastManagerHelper(owner);
    }

    @Override
    public void onDestroy(@NonNull LifecycleOwner owner) {
        if (mBroadcastReceiver != null) {
            LocalBroadcastManager.getInstance(AppHelper.getInstance().getAppContext())
                    .unregisterReceiver(mBroadcastReceiver);
            mBroadcastReceiver = null;
        }
    }

    public void register(String... actions) {
        // setReceiver must be called before register.
        if (mBroadcastReceiver == null) {
            throw new RuntimeException("receiver can not be null");
        }
        IntentFilter intentFilter = new IntentFilter();
        // An empty actions array gives a filter with no actions.
        for (String action : actions) {
            intentFilter.addAction(action);
        }
        LocalBroadcastManager.getInstance(AppHelper.getInstance().getAppContext()).registerReceiver(
                mBroadcastReceiver, intentFilter);
    }

    public LocalBroadcastManagerHelper setReceiver(BroadcastReceiver broadcastReceiver) {
        this.mBroadcastReceiver = broadcastReceiver;
        return this;
    }
}
