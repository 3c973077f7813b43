/*
 * Wraps the system AudioManager in a lazily created, process-wide singleton. On first use it
 * fetches the manager from the application context supplied by AppHelper, then reuses that same
 * manager for every volume and wired-headset query.
 */
package qsbk.app.core.utils;

import android.content.Context;
import android.media.AudioManager;

public class AudioHelper {

    /**
     * Marked volatile so that, under double-checked locking, other threads never see a partly
     * constructed instance.
     */
    private static  volatile AudioHelper instance;

    private AudioManager mAudioManager;

    private AudioHelper() {
    }

    public static AudioHelper getInstance() {
        if (instance == null) {
            synchronized (AudioHelper.class) {
                // Checked again inside the lock so two threads that both passed the first check
                // still create only one instance.
                if (instance == null) {
                    instance = new AudioHelper();
                }
            }
        }
        return instance;
    }

    public AudioManager getAudioManager() {
        // Fetched once on first call and cached in the field, so later queries skip the
        // system-service lookup.
        if (mAudioManager == null) {
            Context context = AppHelper.getInstance().getAppContext();
            mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        }
        return mAudioManager;
    }

    public int getCurrentVolume(int streamType) {
        return getAudioManager().getStreamVolume(streamType);
    }

    public int getMaxVolume(int streamType) {
        return getAudioManager().getStreamMaxVolume(streamType);
    }

    public boolean isWiredHeadSetOn() {
        return getAudioManager().isWiredHeadsetOn();
    }

}
