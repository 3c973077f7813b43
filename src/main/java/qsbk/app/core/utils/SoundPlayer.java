package qsbk.app.core.utils;

import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.net.Uri;

/**
 * Plays a short sound once; a new sound stops the one playing.
 */
public class SoundPlayer {
    private static final SoundPlayer INSTANCE = new SoundPlayer();
    private MediaPlayer mPlayer;

    public static SoundPlayer getInstance() {
        return INSTANCE;
    }

    public synchronized void play(String uri) {
        stop();
        try {
            MediaPlayer player = new MediaPlayer();
            player.setAudioAttributes(new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_MEDIA)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .build());
            player.setDataSource(AppHelper.getInstance().getAppContext(), Uri.parse(uri));
            player.setOnCompletionListener(mp -> {
                synchronized (SoundPlayer.this) {
                    mp.release();
                    if (mPlayer == mp) {
                        mPlayer = null;
                    }
                }
            });
            player.setOnPreparedListener(MediaPlayer::start);
            player.prepareAsync();
            mPlayer = player;
        } catch (Exception e) {
            RemixLogger.e("SoundPlayer", "play " + uri, e);
        }
    }

    public synchronized void stop() {
        if (mPlayer != null) {
            try {
                mPlayer.stop();
            } catch (IllegalStateException ignored) {
            }
            mPlayer.release();
            mPlayer = null;
        }
    }
}
