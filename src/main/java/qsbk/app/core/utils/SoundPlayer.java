/*
 * Plays one sound at a time per player. play first stops and releases whatever that player holds,
 * then prepares a new MediaPlayer asynchronously and starts it once it is ready. getInstance()
 * returns one shared player with no stream type, while getInstance(streamType) keeps one player
 * per stream type, so sounds on different streams do not cut each other off. A player releases
 * itself when its sound ends.
 */
package qsbk.app.core.utils;

import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.SparseArray;

/**
 * Plays a short sound once; a new sound stops the one playing.
 */
public class SoundPlayer {
    private static final SoundPlayer INSTANCE = new SoundPlayer();
    /**
     * Keyed by stream type; an entry is added on first request and never removed.
     */
    private static final SparseArray<SoundPlayer> STREAM_PLAYERS = new SparseArray<>();
    private MediaPlayer mPlayer;
    /**
     * -1 means no legacy stream type is set on the audio attributes, as in the shared default
     * instance.
     */
    private int mStreamType = -1;

    public static SoundPlayer getInstance() {
        return INSTANCE;
    }

    /**
     * A player whose sounds go to the given AudioManager stream type (e.g. 3, STREAM_MUSIC).
     */
    public static synchronized SoundPlayer getInstance(int streamType) {
        SoundPlayer player = STREAM_PLAYERS.get(streamType);
        if (player == null) {
            player = new SoundPlayer();
            player.mStreamType = streamType;
            STREAM_PLAYERS.put(streamType, player);
        }
        return player;
    }

    public synchronized void play(String uri) {
        stop();
        MediaPlayer player = null;
        try {
            player = new MediaPlayer();
            AudioAttributes.Builder attributes = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_MEDIA)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION);
            if (mStreamType >= 0) {
                attributes.setLegacyStreamType(mStreamType);
            }
            player.setAudioAttributes(attributes.build());
            player.setDataSource(AppHelper.getInstance().getAppContext(), Uri.parse(uri));
            player.setOnCompletionListener(mp -> {
                // The listener runs later, outside play, so it takes the player's lock before
                // touching mPlayer. The identity check keeps a newer player started by a later
                // play from being cleared.
                synchronized (SoundPlayer.this) {
                    mp.release();
                    if (mPlayer == mp) {
                        mPlayer = null;
                    }
                }
            });
            // Starts only after asynchronous preparation has finished, because starting an
            // unprepared MediaPlayer is illegal.
            player.setOnPreparedListener(MediaPlayer::start);
            player.prepareAsync();
            // Assigned only after setup succeeded; on failure mPlayer stays null from the stop
            // above, and the half-built player is released.
            mPlayer = player;
        } catch (Exception e) {
            RemixLogger.e("SoundPlayer", "play " + uri, e);
            if (player != null) {
                player.release();
            }
        }
    }

    public synchronized void stop() {
        if (mPlayer != null) {
            try {
                // stop throws IllegalStateException in some states, such as before preparation has
                // finished, so the player is released regardless.
                mPlayer.stop();
            } catch (IllegalStateException ignored) {
            }
            mPlayer.release();
            mPlayer = null;
        }
    }
}
