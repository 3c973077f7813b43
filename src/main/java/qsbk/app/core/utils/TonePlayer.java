/*
 * Plays one tone at a time from a url on a chosen audio stream, once or looping, and reports its
 * end through OnStopListener. Each getInstance call makes a separate player. play() first stops
 * any current tone, which fires the previous listener, then prepares asynchronously and starts
 * once prepared. Completion, a playback error and a setup failure all lead into stop(), which
 * releases the MediaPlayer and fires the current listener at most once; release() clears the
 * listener first, so its stop reports nothing.
 */
package qsbk.app.core.utils;

import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;

/**
 * Plays a tone (a ring or a call sound) on one audio stream, once or looping, and says when it
 * stops.
 */
public class TonePlayer {
    private final int mStreamType;
    private MediaPlayer mPlayer;
    private OnStopListener mOnStopListener;

    public interface OnStopListener {
        void onStop();
    }

    private TonePlayer(int streamType) {
        mStreamType = streamType;
    }

    public static TonePlayer getInstance(int streamType) {
        return new TonePlayer(streamType);
    }

    public synchronized void play(String url, boolean repeat, OnStopListener listener) {
        stop();
        mOnStopListener = listener;
        try {
            MediaPlayer player = mPlayer = new MediaPlayer();
            player.setAudioAttributes(new AudioAttributes.Builder()
                    .setLegacyStreamType(mStreamType == 0 ? AudioManager.STREAM_MUSIC : mStreamType)
                    .build());
            player.setDataSource(AppHelper.getInstance().getAppContext(), Uri.parse(url));
            player.setLooping(repeat);
            // A looping player never completes, so a repeating tone ends only through stop(),
            // release() or an error.
            player.setOnCompletionListener(mp -> stop());
            player.setOnErrorListener((mp, what, extra) -> {
                stop();
                return true;
            });
            player.setOnPreparedListener(MediaPlayer::start);
            player.prepareAsync();
            mPlayer = player;
        } catch (Exception e) {
            RemixLogger.e("TonePlayer", "play " + url, e);
            stop();
        }
    }

    /**
     * Stops the tone; the listener of the tone that was playing hears onStop once.
     */
    public synchronized void stop() {
        if (mPlayer != null) {
            try {
                mPlayer.stop();
            } catch (IllegalStateException ignored) {
            }
            mPlayer.release();
            mPlayer = null;
        }
        OnStopListener listener = mOnStopListener;
        mOnStopListener = null;
        if (listener != null) {
            listener.onStop();
        }
    }

    public synchronized void release() {
        mOnStopListener = null;
        stop();
    }
}
