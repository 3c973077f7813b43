/*
 * Adds a restart watchdog for live streams: a posted task calls play() again when a freshly
 * prepared stream shows no state change in time, or when playback stays buffering for 5 s. Every
 * post is preceded by removal of the same runnable, so at most one restart is queued.
 */
package qsbk.app.live.widget.player;

import android.content.Context;
import android.util.AttributeSet;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;

import qsbk.app.core.utils.RemixLogger;

public class LiveAutoPlayVideoView extends FeedAutoPlayVideoView{

    private Runnable mRetryLivePullRunnable = new Runnable() {
        @Override
        public void run() {
            RemixLogger.d(TAG, "retry live pull object:" + mObject);
            play();
        }
    };

    public LiveAutoPlayVideoView(Context context) {
        this(context, null);
    }

    public LiveAutoPlayVideoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LiveAutoPlayVideoView(Context context, AttributeSet attrs, int defStyleRes) {
        super(context, attrs, defStyleRes);
    }

    @Override
    protected void prepare() {
        super.prepare();
        removeCallbacks(mRetryLivePullRunnable);
        if (!isVideo()) {
            //直播拉流10秒内播放状态无变化，重新拉流
            postDelayed(mRetryLivePullRunnable, 10000);
        }
    }

    @Override
    public void onPlaybackStateChanged(int playbackState) {
        super.onPlaybackStateChanged(playbackState);
        // Any state change cancels the pending restart; entering buffering, for files as well as
        // streams, arms a 5 s one, so 5 s spent buffering triggers play().
        removeCallbacks(mRetryLivePullRunnable);
        if (playbackState == ExoPlayer.STATE_BUFFERING) {
            postDelayed(mRetryLivePullRunnable, 5000);
        }
    }

    @Override
    public void onPlayerError(ExoPlaybackException error) {
        removeCallbacks(mRetryLivePullRunnable);
        // A source error is reported to the external listener as an ended playback, with no retry
        // and no play counted; other error types fall through to the parent's retry rules.
        if (error.type == ExoPlaybackException.TYPE_SOURCE) {
            if (mEventListener != null) {
                mEventListener.onPlaybackStateChanged(ExoPlayer.STATE_ENDED);
            }
        } else {
            super.onPlayerError(error);
        }
    }

    @Override
    public void stop() {
        // Cancelling after release keeps a queued restart from building a new player for a stopped
        // view.
        super.stop();
        removeCallbacks(mRetryLivePullRunnable);
    }

}
