/*
 * A PK-list anchor with a one-second cooldown countdown. countDown decrements the inherited
 * coolDown on the main looper and publishes each value to countDownData. It sets countDownState to
 * 1 and clears the pending tick when the countdown reaches 0.
 */
package qsbk.app.live.model;

import androidx.lifecycle.MutableLiveData;

import java.io.Serializable;

/**
 * PK 列表里的主播，附带冷却倒计时。countDownState 0 为冷却中，1 为冷却结束可邀请。
 */
public class PKAnchorWrapper extends PkAnchor implements Serializable {
    /**
     * Marked transient, so these fields are skipped by Java serialization and come back at their
     * defaults after it.
     */
    public transient MutableLiveData<Integer> countDownData = new MutableLiveData<>();
    public transient int countDownState;
    private transient Runnable mTick;

    /**
     * 从 coolDown 秒开始每秒减一，发布到 countDownData；重复调用不会重复计时
     */
    public void countDown() {
        // A running tick means a countdown is already going, so a second call does nothing.
        if (mTick != null) return;
        countDownState = 0;
        // LiveData setValue must run on the main thread, so countDown must be called there too.
        countDownData.setValue(coolDown);
        final android.os.Handler handler = new android.os.Handler(android.os.Looper.getMainLooper());
        mTick = new Runnable() {
            @Override
            public void run() {
                // Lowers the stored coolDown itself. Starting at 3, it publishes 3, then 2 and 1 a
                // second apart, then 0 with state 1 after three seconds. A later call starts from
                // 0 and finishes after one tick.
                if (coolDown > 0) coolDown--;
                if (coolDown <= 0) {
                    countDownState = 1;
                    mTick = null;
                    countDownData.setValue(0);
                } else {
                    countDownData.setValue(coolDown);
                    handler.postDelayed(this, 1000);
                }
            }
        };
        // The first tick runs one second after the start, so the starting value is shown for a
        // full second.
        handler.postDelayed(mTick, 1000);
    }
}
