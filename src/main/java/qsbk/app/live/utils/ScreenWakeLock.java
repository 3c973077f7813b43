/*
 * Keeps the screen on and bright, waking it if needed, and disables the keyguard while a video
 * plays. Both system locks are created once in the constructor. handleWakeLock(true) takes them
 * and handleWakeLock(false) gives them back, and a missing system service just leaves its lock
 * null and skipped.
 */
package qsbk.app.live.utils;

import android.app.KeyguardManager;
import android.content.Context;
import android.os.PowerManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class ScreenWakeLock {
    @Nullable
    private PowerManager.WakeLock wakeLock;

    @Nullable
    private KeyguardManager.KeyguardLock keyguardLock;

    public ScreenWakeLock(@NonNull Context context) {
        PowerManager powerManager = (PowerManager) context.getApplicationContext().getSystemService(Context.POWER_SERVICE);
        if (powerManager != null) {
            wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK |
                    PowerManager.ACQUIRE_CAUSES_WAKEUP, "qb:VideoWakelock");
        }

        KeyguardManager keyguardManager = (KeyguardManager) context.getApplicationContext().getSystemService(Context.KEYGUARD_SERVICE);
        if (keyguardManager != null) {
            keyguardLock = keyguardManager.newKeyguardLock("VideoKeyguardLock");
        }
    }

    private void acquire() {
        if (wakeLock != null) {
            // 10 * 60 * 1000 = 600000 ms, so the system frees the wake lock after ten minutes even
            // if release is never called.
            wakeLock.acquire(10 * 60 * 1000L);
        }
        if (keyguardLock != null) {
            keyguardLock.disableKeyguard();
        }
    }

    private void release() {
        // isHeld is checked first because releasing a wake lock that is not held throws a
        // RuntimeException, for example after the ten-minute timeout.
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
        if (keyguardLock != null) {
            keyguardLock.reenableKeyguard();
        }
    }

    public void handleWakeLock(boolean isAcquire) {
        if (isAcquire) {
            acquire();
        } else {
            release();
        }
    }
}
