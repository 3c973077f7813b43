/*
 * Shows a video cover image, a TextureView surface, a touch overlay and a play button, and keeps
 * play/pause state, the play button, the keep-screen-on window flag and the progress listener in
 * step with each other. When the surface becomes available, its Surface and size are stored under
 * a fair lock and prepare is called. prepare goes ahead only when a video path is set and the
 * optional can-play listener agrees; it then sets mutex, and stop clears mutex so invokePrepare
 * can prepare again. Touches on the overlay go to a gesture detector for double-tap likes and
 * single-tap play/pause. The exception is segment mode with double-tap-like turned off, where
 * horizontal drags seek and vertical swipes change a segment's source video. Several methods cast
 * mContext to Activity, so the view must be created with an Activity context.
 */
package qsbk.app.remix.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.view.GestureDetectorCompat;

import com.bytedance.applog.tracker.Tracker;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.concurrent.locks.ReentrantLock;

import qsbk.app.core.utils.KeyBoardUtils;
import qsbk.app.core.utils.DisplayUtils;
import qsbk.app.core.utils.FileUtils;
import qsbk.app.core.utils.BitmapUtils;
import qsbk.app.core.utils.RemixLogger;
import qsbk.app.core.widget.FrameAnimationView;
import qsbk.app.live.utils.VideoFileUtils;
import qsbk.app.remix.R;
import qsbk.app.remix.model.Video;
import qsbk.app.remix.util.AppRouter;

public class VideoPlayerView extends LinearLayout implements View.OnTouchListener {

    private static final String TAG = "VideoPlayerView";
    private Context mContext;
    private OnSingleClickListener mSingleClickListener;
    private OnDoubleClickListener mDoubleClickListener;

    private SimpleDraweeView mCoverView;
    private TextureView mTextureView;
    private FrameLayout mTouchView;
    private ImageView mPlayBtnIV;
    private Surface mSurface;
    private Video mVideo;
    private String mVideoPath, mAudioPath;
    private String[] mVideoPaths;
    private int[] mSegmentInfos;
    private int mSurfaceWidth;
    private int mSurfaceHeight;
    /**
     * Fair lock taken around storing the surface fields and calling prepare, so surface setup and
     * invokePrepare do not interleave.
     */
    private ReentrantLock mMutexLock;
    private GestureDetectorCompat mGestureDetector;
    /**
     * mutex becomes true once prepare passes its checks and stays true until stop, which keeps
     * invokePrepare from preparing twice; when mCacheComplete is true, stop and
     * onDetachedFromWindow save the file and reset the flag.
     */
    private boolean mutex = false, mCacheComplete = false;
    private Handler mHandler;
    /**
     * play() reads mUserPauseVideo false as "prepare first" and true as "resume a paused video";
     * mAutoPlay decides whether start() goes through play() or toPlay().
     */
    private boolean mIsPlaying = false, mUserPauseVideo = false, mAutoPlay = true, mLoop = true;
    private double mVolumeRate;

    /**
     * 播放滑动功能
     */
    private int mLastTouchX, mLastTouchY, mLastDownX, mLastDownY;
    /**
     * Duration snapshot taken at ACTION_DOWN and used to scale horizontal drags into seek offsets.
     */
    private long mLastDuration, mLastPlayPosition = 0;
    /**
     * Whether the video was playing when the finger went down; this decides what ACTION_UP and
     * ACTION_MOVE do.
     */
    private boolean mLastTouchPlaying = false;

    private boolean isDoubleTapLike = true;  // 双击时是否进行点赞
    private boolean isPlayBtnClickable = true;  // 播放按钮是否可点击

    private long mBeginLoadtime = 0;
    private boolean reportBreakPoint = true;
    private VideoCanPlayListener mVideoCanPlayListener;
    private OnProgressUpdateListener mProgressUpdateListener;

    private boolean isLocalVideo = false;

    public void setLoop(boolean loop) {
        this.mLoop = loop;
    }

    public void setAutoPlay(boolean autoPlay) {
        this.mAutoPlay = autoPlay;
    }

    public void setVolumeRate(double volumeRate) {
        this.mVolumeRate = volumeRate;
    }

    public void setVideoCanPlayListener(VideoCanPlayListener listener) {
        mVideoCanPlayListener = listener;
    }

    public void setLocalVideo(boolean isLocalVideo) {
        this.isLocalVideo = isLocalVideo;
    }

    public void setDoubleTapLike(boolean isDoubleTapLike) {
        this.isDoubleTapLike = isDoubleTapLike;
    }

    public void setPlayBtnClickable(boolean isPlayBtnClickable) {
        this.isPlayBtnClickable = isPlayBtnClickable;
    }

    public void setOnDoubleClickListener(OnDoubleClickListener listener) {
        mDoubleClickListener = listener;
    }

    public void setOnSingleClickListener(OnSingleClickListener listener) {
        mSingleClickListener = listener;
    }

    public boolean isVideoPlaying() {
        return mIsPlaying;
    }

    public boolean isUserPauseVideo() {
        return mUserPauseVideo;
    }

    public void setOnProgressUpdateListener(OnProgressUpdateListener mProgressUpdateListener) {
        this.mProgressUpdateListener = mProgressUpdateListener;
    }

    private class VideoGestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            if (!isDoubleTapLike) {
                KeyBoardUtils.hideSoftInput(mContext);
            } else {
                // Caps the overlay at 20 children so rapid double taps cannot stack animation
                // views without limit.
                if (mTouchView.getChildCount() < 20) {
                    final FrameAnimationView like = new FrameAnimationView(mContext);
                    like.setFramesInAssets("video_like");
                    int size = DisplayUtils.dp2Px(200);
                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(size, size);
                    // Centres the 200dp view on the tap point; with size 600px, a tap at (300,
                    // 500) gives margins left 0 and top 200.
                    params.leftMargin = (int) e.getX() - (size / 2);
                    params.topMargin = (int) e.getY() - (size / 2);
                    like.setLayoutParams(params);
                    showVideoLikeAnim(like);

                    // 点赞
                    if (mVideo != null && !mVideo.isVoted) {
                        if (mDoubleClickListener != null) mDoubleClickListener.doubleClick();
                    }
                }
            }

            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            // With double-tap-like on, the single tap is first offered to the listener; returning
            // true consumes it and skips the play/pause toggle.
            if (isDoubleTapLike && mSingleClickListener != null && mSingleClickListener.singleClick()) {
                // 需要返回true，否则还会继续进行后续操作
                return true;
            }

            KeyBoardUtils.hideSoftInput(mContext);

            if (isPlayBtnClickable) {
                // A visible play button or a user pause means resume; otherwise a playing video is
                // paused and the button is shown.
                if (mPlayBtnIV.getVisibility() == View.VISIBLE || mUserPauseVideo) {
                    play();
                } else {
                    if (mIsPlaying) {
                        pause(true);
                    }
                }
            }

            return true;
        }
    }

    private void showVideoLikeAnim(final FrameAnimationView like) {
        like.setAnimationListener(new FrameAnimationView.AnimationListener() {
            @Override
            public void onStart() {

            }

            @Override
            public void onEnd() {
                like.setVisibility(GONE);
                like.release();
                // Removal is posted to the handler so the view leaves mTouchView after the end
                // callback has returned, not while the animation view is still running it.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mTouchView.removeView(like);
                    }
                });
            }
        });
        mTouchView.addView(like);
        like.play();
    }

    private View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Tracker.onClick(v);
            if (v.getId() == R.id.play_btn) {
                if (!isDoubleTapLike) {
                    KeyBoardUtils.hideSoftInput(mContext);
                }
                if (isPlayBtnClickable) {
                    play();
                }
            }
        }
    };

    public VideoPlayerView(Context context) {
        this(context, null);
    }

    public VideoPlayerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VideoPlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initWidget(context);
    }

    private void initWidget(Context context) {
        mContext = context;
        mHandler = new Handler();
        mMutexLock = new ReentrantLock(true);

        // The layout is inflated with this view as its parent, so the cover, overlay, play button
        // and TextureView all come from it.
        View view = LayoutInflater.from(context).inflate(R.layout.layout_video_player_view, this);
        mCoverView = view.findViewById(R.id.cover);
        mTouchView = view.findViewById(R.id.touch_view);
        mPlayBtnIV = view.findViewById(R.id.play_btn);
        mPlayBtnIV.setOnClickListener(mClickListener);

        mTextureView = findViewById(R.id.textureView);
        mTextureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {

            @Override
            public void onSurfaceTextureAvailable(final SurfaceTexture texture, final int width, final int height) {
                RemixLogger.d(TAG, "onSurfaceTextureAvailable width:" + width + "  height:" + height + ", object:" + VideoPlayerView.this.toString());
                mMutexLock.lock();
                mSurface = new Surface(texture);
                mSurfaceWidth = width;
                mSurfaceHeight = height;
                prepare(mSurface, mSurfaceWidth, mSurfaceHeight);
                mMutexLock.unlock();
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
                RemixLogger.d(TAG, "onSurfaceTextureSizeChanged");
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
                RemixLogger.d(TAG, "onSurfaceTextureDestroyed");
                if (mSurface != null) {
                    mSurface.release();
                    mSurface = null;
                }
                release();
                return true;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture texture) {

            }
        });

        // The overlay is made clickable so it keeps receiving the full touch sequence that onTouch
        // forwards.
        mGestureDetector = new GestureDetectorCompat(mContext, new VideoGestureListener());
        mTouchView.setClickable(true);
        mTouchView.setOnTouchListener(this);
    }

    /**
     * Clears the user-pause flag and prepares only if a surface already exists and nothing is
     * prepared yet; otherwise preparation waits for onSurfaceTextureAvailable.
     */
    private void invokePrepare() {
        mUserPauseVideo = false;
        mMutexLock.lock();
        if (mSurface != null && !mutex) {
            prepare(mSurface, mSurfaceWidth, mSurfaceHeight);
        }
        mMutexLock.unlock();
        ((Activity) mContext).getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    private void prepare(Surface surface, int width, int height) {
        prepare(surface, width, height, false);
    }

    /**
     * Returns early with no path set or when the can-play listener refuses; otherwise it marks the
     * player prepared through mutex.
     */
    private void prepare(Surface surface, int width, int height, boolean playImmediately) {
        RemixLogger.d(TAG, "prepare videoPath:" + mVideoPath + ", object:" + toString());

        if (!hasSetVideoPath()) {
            return;
        }

        if (mVideoCanPlayListener != null && !mVideoCanPlayListener.isVideoCanPlay()) {
            return;
        }

        mutex = true;
    }

    /**
     * Single-path mode clears the segment state; mAudioPath becomes an empty string, not null.
     */
    public void setVideoPath(String videoPath) {
        mVideoPath = videoPath;
        mVideoPaths = null;
        mAudioPath = "";
        mSegmentInfos = null;
        invokePrepare();
        RemixLogger.d(TAG, "setVideoPath videoPath:" + mVideoPath + ", audioPath:" + mAudioPath + ", object:" + this.toString());
        ((Activity) mContext).getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * Multi-segment mode: segments holds pairs of source-video index and segment end time, read
     * two at a time in onTouch.
     */
    public void setVideoPath(String[] videos, String audio, int[] segments) {
        mVideoPath = null;
        mVideoPaths = videos;
        mAudioPath = audio;
        mSegmentInfos = segments;
        invokePrepare();
    }

    public String getVideoPath() {
        return mVideoPath;
    }

    public int[] getSegmentInfos() {
        return mSegmentInfos;
    }

    public String[] getVideoPaths() {
        return mVideoPaths;
    }

    public long getLastPlayPosition() {
        return mLastPlayPosition;
    }

    public long getLastDuration() {
        return mLastDuration;
    }

    public boolean hasSetVideoPath() {
        // True when the single path is non-empty or the path array has at least one entry.
        return !TextUtils.isEmpty(mVideoPath) || !(mVideoPaths == null || mVideoPaths.length <= 0);
    }

    public long getDuration() {
        return 0l;
    }

    public Bitmap getCurrentPlayFrame() {
        Activity context = (Activity) mContext;
        // Captures the frame at one-eighth of screen size; a 1080x1920 screen gives a 135x240
        // bitmap.
        return mTextureView.getBitmap(BitmapUtils.getScreenWidth(context) / 8, BitmapUtils.getScreenHeight(context) / 8);
    }

    public long getCurrentPosition() {
        return 0l;
    }

    public void seekTo(long ms) {
    }

    /**
     * Toggles playback: when stopped it either just flips state and UI (auto-play off) or runs
     * play(); when playing it pauses and shows the button.
     */
    public void start() {
        if (!mIsPlaying) {
            if (!mAutoPlay) {
                toPlay();
            } else {
                play();
            }
        } else {
            pause(true);
        }
    }

    /**
     * Resets load time and mutex so the next invokePrepare can prepare again. When caching
     * finished, the file is saved, and the compressed copy is deleted if the full URL was played
     * and differs from the compressed URL.
     */
    public void stop() {
        mBeginLoadtime = 0;
        mutex = false;

        if (mCacheComplete) {
            mCacheComplete = false;
            AppRouter.saveVideoFileToLocal(mVideoPath);

            if (mVideo != null && mVideoPath != null && mVideoPath.equals(mVideo.videoUrl)
                    && !mVideo.videoUrl.equals(mVideo.compressedVideoUrl)) {
                String localPath = VideoFileUtils.getLocalVideoFilePath(mVideo.compressedVideoUrl);
                FileUtils.deleteFileIfExist(localPath);
            }
        }
    }

    public void release() {

    }

    /**
     * Same like animation as a double tap, but centred in the overlay instead of placed at a touch
     * point.
     */
    public void showVoteAnim() {
        final FrameAnimationView like = new FrameAnimationView(mContext);
        like.setFramesInAssets("video_like");

        int size = DisplayUtils.dp2Px(200);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(size, size);
        params.gravity = Gravity.CENTER;
        like.setLayoutParams(params);
        showVideoLikeAnim(like);
    }

    public void setViewContent(Video video) {
        mVideo = video;
        // video must be non-null; it is also kept for the vote check and for clearCoverView.
        mCoverView.setImageURI(video.getThumbUrl());
    }

    public void clearCoverView() {
        // Requires setViewContent to have been called first, because mVideo is dereferenced
        // without a check.
        AppRouter.releaseFrescoCache(mVideo.picUrl);  // 清除缓存的fresco
        AppRouter.releaseFrescoCache(mVideo.getAuthorAvatar());  // 清除缓存的fresco
    }

    /**
     * No-op implementation, so callers override only the callbacks they need.
     */
    public static class OnProgressUpdateListenerAdapter implements OnProgressUpdateListener {

        @Override
        public void onProgressUpdate(int duration, int total) {

        }

        @Override
        public void onUserPause(boolean pause) {

        }

        @Override
        public void onCompletion() {

        }

        @Override
        public void hideProgress() {

        }

        @Override
        public void onBufferingStart(int loadRate, int timeStamp) {

        }

        @Override
        public void onBufferingEnd() {

        }
    }

    public interface OnSingleClickListener {
        boolean singleClick();
    }

    public interface OnDoubleClickListener {
        void doubleClick();
    }

    public interface VideoCanPlayListener {
        boolean isVideoCanPlay();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Drag handling applies only with double-tap-like off and both segment arrays set; in
        // every other case the event goes to the gesture detector.
        if (!isDoubleTapLike && mVideoPaths != null && mSegmentInfos != null) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    mLastDownX = mLastTouchX = (int) event.getRawX();
                    mLastDownY = mLastTouchY = (int) event.getRawY();
                    mLastDuration = getDuration();
                    // Assigns and tests in one step; the pause leaves the play button hidden
                    // during the drag.
                    if (mLastTouchPlaying = isVideoPlaying()) {
                        pause(false);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    // mLastTouchX holds the last move position, so this checks net horizontal
                    // travel; at 60px or less, a video that was playing stays paused with its
                    // button shown.
                    if ((Math.abs(mLastDownX - mLastTouchX) <= 60) && mLastTouchPlaying) {
                        showPlayBtn();
                    } else {
                        int dor = (int) event.getRawY() - mLastDownY,
                                cur = (int) getCurrentPosition();
                        if (Math.abs(dor) > 100) {
                            // 纵向滑动时切换当前片段使用的视频
                            for (int i = 0; i < mSegmentInfos.length; i += 2) {
                                if (mSegmentInfos[i + 1] > cur) {
                                    mSegmentInfos[i] = (mSegmentInfos[i] + 1) % mVideoPaths.length;
                                    break;
                                }
                            }
                            showPlayBtn();
                        } else {
                            play();
                        }
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (mLastTouchPlaying) {
                        int lastPos = (int) getCurrentPosition();
                        // Drag distance maps to twice the duration across the surface width; with
                        // duration 10000, width 1000 and a 50px drag, the target is 1000ms ahead.
                        int seto = lastPos + ((int) event.getRawX() - mLastTouchX)
                                // 横向滑动距离按视频时长放大换算为进度
                                * (int) mLastDuration * 2 / mSurfaceWidth;
                        // A target outside 0..duration falls back to 0 rather than to the nearer
                        // bound.
                        if (seto < 0 || seto > mLastDuration) {
                            seto = 0;
                        }
                        // Seeks only for jumps over 100ms, so small finger jitter does not trigger
                        // seeks.
                        if (Math.abs(seto - lastPos) > 100) {
                            seekTo(seto);
                        }
                    }
                    mLastTouchX = (int) event.getRawX();
                    mLastTouchY = (int) event.getRawX();
                    break;
            }
            // In drag mode the result comes from this layout's own onTouchEvent, not from the
            // gesture detector.
            return super.onTouchEvent(event);
        }
        return mGestureDetector.onTouchEvent(event);
    }

    /**
     * Does nothing unless playing; pauseBtn false keeps the button hidden, as during a drag.
     */
    public void pause(boolean pauseBtn) {
        if (mIsPlaying) {
            mUserPauseVideo = true;
            mIsPlaying = false;

            if (pauseBtn) {
                showPlayBtn();
            }
        }
    }

    public void play() {
        if (mProgressUpdateListener != null) {
            mProgressUpdateListener.onUserPause(false);
        }
        mPlayBtnIV.setVisibility(View.INVISIBLE);

        // Before any user pause the video is prepared with the immediate-play flag; after a pause
        // only the state flags and keep-screen-on are restored.
        if (!mUserPauseVideo) {
            prepare(mSurface, mSurfaceWidth, mSurfaceHeight, true);
        } else if (!mIsPlaying) {
            mIsPlaying = true;
            mUserPauseVideo = false;
            ((Activity) mContext).getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    /**
     * Showing the button is treated as a user pause: the listener is told and the keep-screen-on
     * flag is cleared.
     */
    private void showPlayBtn() {
        mPlayBtnIV.setVisibility(VISIBLE);
        if (mProgressUpdateListener != null) {
            mProgressUpdateListener.onUserPause(true);
        }
        ((Activity) mContext).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    public interface OnProgressUpdateListener {

        void onProgressUpdate(int duration, int total);

        void onUserPause(boolean pause);

        void onCompletion();

        void hideProgress();

        void onBufferingStart(int loadRate, int timeStamp);

        void onBufferingEnd();
    }

    /**
     * Marks the video playing and makes the texture opaque without going through prepare.
     */
    private void toPlay() {
        mIsPlaying = true;
        mPlayBtnIV.setVisibility(View.INVISIBLE);
        mTextureView.setAlpha(1);

        if (mProgressUpdateListener != null) {
            mProgressUpdateListener.onUserPause(false);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // Saves the cached file like stop, but does not delete the compressed copy.
        if (mCacheComplete) {
            mCacheComplete = false;
            AppRouter.saveVideoFileToLocal(mVideoPath);
        }
    }
}
