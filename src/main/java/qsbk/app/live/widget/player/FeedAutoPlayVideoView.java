/*
 * Backs the auto-play view with a single, lazily created ExoPlayer that renders into the inherited
 * TextureView and loops its media. prepare() builds the player on first use, registers this view
 * as its listener and starts it. start() resumes an existing player or goes through play(),
 * pause() only pauses it, and stop() records progress and releases it so the next start builds a
 * new one. Player callbacks are handled here first, then passed to at most one external
 * VideoListener and one EventListener. The texture is revealed when playback is requested and
 * cropped to fill the view once the video size is known.
 */
package qsbk.app.live.widget.player;

import android.content.Context;
import android.graphics.Matrix;
import android.net.Uri;
import android.util.AttributeSet;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.video.VideoListener;

import qsbk.app.core.utils.NetworkMonitor;
import qsbk.app.core.utils.RemixLogger;
import qsbk.app.core.utils.ToastUtils;
import qsbk.app.live.R;

public class FeedAutoPlayVideoView extends AutoPlayVideoView implements Player.EventListener, VideoListener{

    protected Player.EventListener mEventListener;
    protected VideoListener mVideoListener;
    protected SimpleExoPlayer mVideoPlayer;

    public FeedAutoPlayVideoView(Context context) {
        this(context, null);
    }

    public FeedAutoPlayVideoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FeedAutoPlayVideoView(Context context, AttributeSet attrs, int defStyleRes) {
        super(context, attrs, defStyleRes);
    }

    @Override
    public void pause() {
        super.pause();
        if (mVideoPlayer != null) {
            mVideoPlayer.pause();
        }
    }

    @Override
    public void start() {
        super.start();
        // After stop() the player is null, so start() rebuilds it through play().
        if (mVideoPlayer == null) {
            play();
        } else {
            mVideoPlayer.play();
        }
    }

    @Override
    public void stop() {
        super.stop();
        if (mVideoPlayer != null) {
            // Both values must be positive to avoid dividing by zero; e.g. 3000 ms into a 12000 ms
            // video records 25.0.
            if (mVideoPlayer.getCurrentPosition() > 0 && mLastDuration > 0) {
                mLastPlayProgress = (mVideoPlayer.getCurrentPosition() * 100.0f) / mLastDuration;
            }
            // Listeners come off before release so a released player sends this view no callbacks,
            // and clearing the field lets prepare() build a fresh player.
            mVideoPlayer.removeListener(this);
            mVideoPlayer.removeVideoListener(this);
            mVideoPlayer.stop();
            mVideoPlayer.release();
            mVideoPlayer = null;
        }
    }

    /**
     * Holds one listener; a later call replaces the earlier one, as addListener does too.
     */
    public void addVideoListener(VideoListener listener) {
        mVideoListener = listener;
    }

    public void addListener(Player.EventListener listener){
        mEventListener = listener;
    }

    @Override
    protected void prepare() {
        RemixLogger.d(TAG, "prepare videoPath:" + mVideoPath + ", object:" + mObject);
        // An empty path creates no player and plays nothing, though play() has already set
        // mIsPlaying.
        if (!hasSetVideoPath()) {
            return;
        }
        // Repeated calls reuse the player and replace its media item, so a retry restarts the same
        // path from the beginning.
        if (mVideoPlayer == null) {
            mVideoPlayer = ExoPlayerFactory.createExoPlayer();
            mVideoPlayer.addListener(this);
            mVideoPlayer.addVideoListener(this);
        }
        mVideoPlayer.setVideoTextureView(this.mTextureView);
        mVideoPlayer.setMediaItem(MediaItem.fromUri(Uri.parse(mVideoPath)));
        mVideoPlayer.setVolume(mMute ? 0F : 1F);
        mVideoPlayer.setRepeatMode(Player.REPEAT_MODE_ALL);
        mVideoPlayer.prepare();
        mVideoPlayer.play();
    }

    @Override
    public void setMute(boolean mute) {
        super.setMute(mute);
        if (mVideoPlayer != null) {
            mVideoPlayer.setVolume(mMute ? 0F : 1F);
        }
    }

    @Override
    public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
        // With an external listener, that listener is told first and the scaling runs in a posted
        // message, after work already queued on the view's thread; without one, the scaling runs
        // at once.
        if (mVideoListener != null) {
            mVideoListener.onVideoSizeChanged(width, height, unappliedRotationDegrees, pixelWidthHeightRatio);
            post(() -> {
                postUpdateViewSize(width, height);
            });
        } else {
            onUpdateViewSize(width, height);
        }
    }

    private void postUpdateViewSize(int width, int height) {
        onUpdateViewSize(width, height);
    }

    // 以铺满方式缩放画面，保持视频宽高比
    private void onUpdateViewSize(int width, int height) {
        float viewWidth = mTextureView.getWidth();
        float viewHeight = mTextureView.getHeight();
        RemixLogger.d(TAG, "onVideoSizeChanged " + viewWidth + "/" + viewHeight + " -> " + width + "/" + height + ", object:" + mObject);
        // Skips while the view is not laid out or the video size is unknown. Example: a 720x405
        // view and a 1080x1920 video give widthScale 0.667, heightScale 0.211 and scale 0.667, so
        // x stays 1 and y grows by 3.16 about the centre; the stretched frame becomes 720x1280 and
        // its overflow is cropped.
        if (width > 0 && height > 0 && viewWidth > 0 && viewHeight > 0) {
            float widthScale = viewWidth / width;
            float heightScale = viewHeight / height;
            float scale = Math.max(widthScale, heightScale);

            Matrix matrix = new Matrix();
            float scale1 = scale / widthScale;
            float scale2 = scale / heightScale;
            matrix.postScale(scale1, scale2, viewWidth / 2, viewHeight / 2);
            RemixLogger.d(TAG, "onVideoSizeChanged scale " + widthScale + "/" + heightScale + " -> " + scale1 + "/" + scale2 + ", object:" + mObject);
            mTextureView.setTransform(matrix);
            mTextureView.postInvalidate();
        }
    }

    @Override
    public void onPlaybackStateChanged(int playbackState) {
        RemixLogger.d(TAG, "onPlaybackStateChanged state: " + playbackState + ", object:" + mObject);
        // Counts a finished play; loops under repeat-all are counted in onPositionDiscontinuity
        // instead.
        if (playbackState == ExoPlayer.STATE_ENDED) {
            mPlayTimes++;
        }
        if (mEventListener != null) {
            mEventListener.onPlaybackStateChanged(playbackState);
        }
    }

    @Override
    public void onSurfaceSizeChanged(int width, int height) {
        RemixLogger.d(TAG, "onSurfaceSizeChanged width: " + width + ", height:" + height + ", object:" + mObject);
    }

    @Override
    public void onPlayWhenReadyChanged(boolean playWhenReady, int reason) {
        RemixLogger.d(TAG, "onPlayWhenReadyChanged playWhenReady: " + playWhenReady + ", reason:" + reason + ", object:" + mObject);
        if (playWhenReady) {
            // pause() and stop() set alpha 0, so the cover stays visible until the player wants to
            // play again.
            mTextureView.setAlpha(1);
        } else {
            // Streams are never left paused by the player: a drop of playWhenReady not requested
            // through pause() is undone at once.
            if (!isVideo() && reason != Player.PLAY_WHEN_READY_CHANGE_REASON_USER_REQUEST) {
                mVideoPlayer.play();
            }
        }
    }

    @Override
    public void onPlayerError(ExoPlaybackException error) {
        RemixLogger.e(TAG, "onPlayerError error: " + error.type + ", msg:" + error.getMessage() + ", object:" + mObject);
        // Restarts go through play(), which reuses and re-prepares the player, and happen only
        // while the view is still marked as playing; errors of any other type are only logged.
        switch (error.type) {
            default:
                break;
            case ExoPlaybackException.TYPE_RENDERER:
            case ExoPlaybackException.TYPE_UNEXPECTED:
                if (mIsPlaying) {
                    play();
                }
                break;
            case ExoPlaybackException.TYPE_SOURCE:
            case ExoPlaybackException.TYPE_REMOTE:
                // Source and remote errors retry when the view is muted or the network is up; with
                // sound on and no network, a toast is shown and no retry is made.
                if (mMute || NetworkMonitor.getInstance().isNetworkAvailable()) {
                    if (mIsPlaying) {
                        play();
                    }
                } else {
                    ToastUtils.Short(R.string.network_not_well);
                }
                break;
        }
    }

    @Override
    public void onPositionDiscontinuity(int reason) {
        RemixLogger.d(TAG, "onPositionDiscontinuity reason: " + reason + ", object:" + mObject);
        if (reason == ExoPlayer.DISCONTINUITY_REASON_AUTO_TRANSITION) {
            mPlayTimes++;
        }
    }
}
