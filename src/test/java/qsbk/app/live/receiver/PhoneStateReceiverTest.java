/*
 * Feeds PhoneStateReceiver intents with TelephonyManager states straight through onReceive and
 * records which listener method fires. In the shown sequence, ringing adds nothing, off-hook calls
 * onCallOffHook and idle calls onCallIdle, and after onDestroy a further off-hook adds nothing.
 */
package qsbk.app.live.receiver;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** A call taken silences the room (off hook), its end brings it back (idle); ringing and a released room hear nothing. */
@RunWith(RobolectricTestRunner.class)
public class PhoneStateReceiverTest {

    private static Intent state(String state) {
        // Builds the broadcast sent on a phone-state change, with the state in EXTRA_STATE.
        return new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED).putExtra(TelephonyManager.EXTRA_STATE, state);
    }

    @Test
    public void callStatesReachTheRoomUntilItIsReleased() {
        List<String> calls = new ArrayList<>();
        PhoneStateReceiver receiver = new PhoneStateReceiver(new PhoneStateReceiver.PhoneStateListener() {
            @Override
            public void onCallOffHook() {
                calls.add("offhook");
            }

            @Override
            public void onCallIdle() {
                calls.add("idle");
            }
        });
        // Ringing comes first and adds no entry.
        receiver.onReceive(RuntimeEnvironment.getApplication(), state(TelephonyManager.EXTRA_STATE_RINGING));
        receiver.onReceive(RuntimeEnvironment.getApplication(), state(TelephonyManager.EXTRA_STATE_OFFHOOK));
        receiver.onReceive(RuntimeEnvironment.getApplication(), state(TelephonyManager.EXTRA_STATE_IDLE));
        receiver.onDestroy();
        // After onDestroy this off-hook adds nothing, so the list holds exactly the two earlier
        // entries.
        receiver.onReceive(RuntimeEnvironment.getApplication(), state(TelephonyManager.EXTRA_STATE_OFFHOOK));
        assertEquals(List.of("offhook", "idle"), calls);
    }
}
