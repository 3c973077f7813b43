/*
 * Plays a live stream from a CommonVideo in an overlay card that has a mute switch, a loading
 * spinner and an end-of-live tip. setLiveData stores the stream and starts it, and regaining
 * window focus starts it again; leaving the window or pressing close stops it. Player state
 * changes drive the spinner and the tip, and the tip's visibility also serves as the ended flag
 * read by isLiveEnded.
 */
package qsbk.app.remix.ui.widget.overlay;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bytedance.applog.tracker.Tracker;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.video.VideoListener;

import qsbk.app.core.model.CommonVideo;
import qsbk.app.core.utils.AppSettings;
import qsbk.app.core.utils.RemixLogger;
import qsbk.app.live.widget.player.LiveAutoPlayVideoView;
import qsbk.app.remix.R;

public class LiveOverlayView extends FrameLayout {
    public static final String TAG = "LiveOverlayWindow";

    private TextView tvTips;
    private CommonVideo mLive;

    private ProgressBar mProgressBar;
    /**
     * 1 means sound on and 0 means muted, matching setMute(mMute == 0); init replaces it with the
     * value read from AppSettings, and toggleMute writes each change back.
     */
    private int mMute = 1;
    private LiveAutoPlayVideoView mVideoView;

    public LiveOverlayView(Context context) {
        this(context, null);
    }

    public LiveOverlayView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LiveOverlayView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        mMute = AppSettings.INSTANCE.getLiveOverlayVolumeRateCustom(mMute);
        View view = LayoutInflater.from(getContext()).inflate(R.layout.live_overlay_view, this);
        mVideoView = view.findViewById(R.id.video_view);
        // The listener uses mProgressBar and tvTips, which are looked up further down; playback
        // cannot start before then, because playLive needs a stream from setLiveData or a window
        // focus change.
        mVideoView.addListener(new Player.EventListener() {
            @Override
            public void onPlaybackStateChanged(int state) {
                RemixLogger.d(TAG, "onPlaybackStateChanged " + state);
                if (state == Player.STATE_IDLE) {
                    mProgressBar.setVisibility(View.GONE);
                    tvTips.setVisibility(GONE);
                } else if (state == Player.STATE_BUFFERING) {
                    mProgressBar.setVisibility(View.VISIBLE);
                    tvTips.setVisibility(GONE);
                } else if (state == Player.STATE_READY) {
                    mProgressBar.setVisibility(View.GONE);
                    tvTips.setVisibility(GONE);
                } else {
                    showLiveEnded();
                }
            }
        });
        view.findViewById(R.id.iv_speaker).setOnClickListener(v -> {
            toggleMute(v);
        });
        // The speaker icon is selected while sound is on.
        view.findViewById(R.id.iv_speaker).setSelected(mMute == 1);
        mProgressBar = view.findViewById(R.id.progress_bar);

        tvTips = view.findViewById(R.id.tv_tips);
    }

    private void toggleMute(View view) {
        Tracker.onClick(view);
        mMute = mMute == 0 ? 1 : 0;
        AppSettings.INSTANCE.setLiveOverlayVolumeRate(mMute);
        view.setSelected(mMute == 1);
        if (mVideoView != null) {
            mVideoView.setMute(mMute == 0);
        }
    }

    private void showLiveEnded() {
        // The blurred cover is reloaded as the ended background only when stream data exists.
        if (mLive != null) {
            mVideoView.loadBlurCover(mLive.getLiveBgUrl());
        }
        mProgressBar.setVisibility(View.GONE);
        tvTips.setVisibility(View.VISIBLE);
    }

    public void addVideoListener(VideoListener listener) {
        mVideoView.addVideoListener(listener);
    }

    public boolean isLiveEnded() {
        return tvTips.getVisibility() == View.VISIBLE;
    }

    public boolean isPlaying() {
        return mVideoView != null && mVideoView.isPlaying();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopLive();
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        // Each focus gain restarts playback from the stored stream, for example after the user
        // returns from another window.
        if (hasWindowFocus) {
            playLive();
        }
    }

    public void playLive() {
        // Does nothing until a stream with a non-empty URL has been set.
        if (mLive == null || TextUtils.isEmpty(mLive.getLiveUrl())) {
            return;
        }
        // Shows the spinner and clears any ended tip, then loads the cover, path and mute state
        // before starting.
        mProgressBar.setVisibility(View.VISIBLE);
        tvTips.setVisibility(GONE);
        mVideoView.setTag(TAG);
        mVideoView.loadBlurCover(mLive.getLiveBgUrl());
        mVideoView.setVideoPath(mLive.getLiveUrl());
        mVideoView.setMute(mMute == 0);
        mVideoView.start();
    }

    public void setLiveData(CommonVideo video) {
        mLive = video;
        playLive();
    }

    public void setOnCloseClickListener(OnClickListener listener) {
        findViewById(R.id.iv_close).setOnClickListener(view -> {
            handleCloseClick(listener, view);
        });
    }

    /**
     * Playback stops before the caller's listener runs; with a null listener, the close button
     * only stops playback.
     */
    private void handleCloseClick(OnClickListener listener, View view) {
        Tracker.onClick(view);
        stopLive();
        if (listener != null)
            listener.onClick(view);
    }

    public void stopLive() {
        mProgressBar.setVisibility(View.GONE);
        if (mVideoView != null) {
            mVideoView.stop();
        }
    }
}
