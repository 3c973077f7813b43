package qsbk.app.live.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

/**
 * Tells a live or call screen about the phone's call state (registered for
 * {@link TelephonyManager#ACTION_PHONE_STATE_CHANGED}): off hook when a call is taken or dialled,
 * idle when it ends.
 */
public class PhoneStateReceiver extends BroadcastReceiver {

    public interface PhoneStateListener {
        void onCallOffHook();

        void onCallIdle();
    }

    private PhoneStateListener mListener;

    public PhoneStateReceiver() {
    }

    public PhoneStateReceiver(PhoneStateListener listener) {
        mListener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || mListener == null
                || !TelephonyManager.ACTION_PHONE_STATE_CHANGED.equals(intent.getAction())) {
            return;
        }
        String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
        if (TelephonyManager.EXTRA_STATE_OFFHOOK.equals(state)) {
            mListener.onCallOffHook();
        } else if (TelephonyManager.EXTRA_STATE_IDLE.equals(state)) {
            mListener.onCallIdle();
        }
    }

    public void onDestroy() {
        mListener = null;
    }
}
