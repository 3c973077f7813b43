/*
 * Shows a rounded video cover with a play icon over a TextureView, and keeps the playback state
 * that subclasses drive from a concrete player in prepare(). play() marks the view as playing and
 * calls prepare(). start(), pause() and stop() change mIsPlaying, show or hide the play icon, and
 * hide the TextureView with alpha 0 so the cover shows through. Losing window focus pauses .mp4
 * files and stops everything else, and detaching from the window always stops. Size is set in one
 * of two ways: setAspectRatio constrains onMeasure, while calculateSpace writes fixed layout-param
 * sizes derived from the video's width and height.
 */
package qsbk.app.live.widget.player;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.TextureView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.AspectRatioMeasure;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.concurrent.locks.ReentrantLock;

import qsbk.app.core.utils.AppHelper;
import qsbk.app.core.utils.DisplayUtils;
import qsbk.app.core.utils.RemixLogger;
import qsbk.app.live.R;
import qsbk.app.live.utils.LiveUtils;

public abstract class AutoPlayVideoView extends FrameLayout {
    public final static String TAG = "AutoPlayVideoView";
    protected SimpleDraweeView mCoverView;
    protected ImageView mPlayBtnIV;
    protected TextureView mTextureView;
    protected boolean mIsPlaying = false;
    protected boolean mHasWindowFocus = true;
    protected boolean mAutoPlay = false;
    protected boolean mMute = true;
    protected final AspectRatioMeasure.Spec mMeasureSpec = new AspectRatioMeasure.Spec();
    /**
     * Zero, the default, leaves measure specs unchanged; a positive value is width divided by
     * height.
     */
    protected float mAspectRatio = 0;
    protected boolean mHidePlayIcon = false;
    protected String mObject;
    protected ReentrantLock mMutexLock;

    protected int mPlayTimes;
    protected long mLastDuration;
    /**
     * Percent of the duration reached, from 0 to 100, recorded when a subclass stops its player.
     */
    protected float mLastPlayProgress = 0;
    protected String mVideoPath;
    /**
     * Fixed at construction to a third of the screen width, e.g. 360 px on a 1080 px screen;
     * calculateSize expresses every display size in multiples of it.
     */
    protected int mLineHeight = DisplayUtils.getScreenWidth() / 3;
    protected Context mContext;


    public AutoPlayVideoView(Context context) {
        this(context, null);
    }

    public AutoPlayVideoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AutoPlayVideoView(Context context, AttributeSet attrs, int defStyleRes) {
        super(context, attrs, defStyleRes);
        initWidget(context, attrs, defStyleRes);
    }

    /**
     * Runs from the superclass constructor, so an override in a subclass executes before that
     * subclass's own field initializers. The corner radius defaults to 5 dp and is replaced by
     * roundedCornerRadius when XML supplies it; the TypedArray is recycled in finally even if
     * reading throws.
     */
    protected void initWidget(Context context, AttributeSet attrs, int defStyleRes) {
        mContext = context;
        int cornerRadius = DisplayUtils.dp2Px(5);
        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.GenericDraweeHierarchy);
            try {
                cornerRadius = typedArray.getDimensionPixelSize(R.styleable.GenericDraweeHierarchy_roundedCornerRadius, cornerRadius);
            } finally {
                typedArray.recycle();
            }
        }
        mMutexLock = new ReentrantLock(true);

        View rootView = LayoutInflater.from(context).inflate(R.layout.layout_auto_video_player_view, this);
        LiveUtils.setCornerAfterLollipop(rootView, cornerRadius);
        mCoverView = rootView.findViewById(R.id.cover);
        GenericDraweeHierarchy hierarchy = mCoverView.getHierarchy();
        RoundingParams roundingParams = hierarchy.getRoundingParams();
        // An existing hierarchy's rounding params are edited in place so their other rounding
        // settings survive; only the radius is forced.
        if(roundingParams == null){
            roundingParams = RoundingParams.fromCornersRadius(cornerRadius);
        }else{
            roundingParams.setCornersRadius(cornerRadius);
        }
        mCoverView.getHierarchy().setRoundingParams(roundingParams);
        mPlayBtnIV = rootView.findViewById(R.id.play_btn);
        mTextureView = findViewById(R.id.textureView);
    }

    public void setTag(String objectTag){
        mObject = objectTag;
    }

    /**
     * Unlike start(), this always hides the icon and asks the subclass to load and begin playback.
     */
    public void play() {
        RemixLogger.d(TAG, "play object:" + mObject);
        mIsPlaying = true;
        mPlayBtnIV.setVisibility(INVISIBLE);
        prepare();
    }

    /**
     * Only updates state and the icon here; the subclass decides whether this resumes an existing
     * player or loads a new one.
     */
    public void start() {
        RemixLogger.d(TAG, "start object:" + mObject);
        mIsPlaying = true;
        if (!mHidePlayIcon) {
            mPlayBtnIV.setVisibility(INVISIBLE);
        }
    }

    public boolean isPlaying() {
        return mIsPlaying;
    }

    public void setAspectRatio(float aspectRatio) {
        if (aspectRatio == mAspectRatio) {
            return;
        }

        mAspectRatio = aspectRatio;
        requestLayout();
    }

    public float getAspectRatio() {
        return mAspectRatio;
    }

    /**
     * The icon reappears only if the view was playing and the icon is not hidden; the TextureView
     * is hidden either way.
     */
    public void pause() {
        RemixLogger.d(TAG, "pause object:" + mObject);
        if (mIsPlaying) {
            mIsPlaying = false;
            if (!mHidePlayIcon) {
                mPlayBtnIV.setVisibility(VISIBLE);
            }
        }

        mTextureView.setAlpha(0);
    }

    public void stop() {
        RemixLogger.d(TAG, "stop " + mIsPlaying + ", object:" + mObject);
        mIsPlaying = false;
        mTextureView.setAlpha(0);
    }

    public void loadCover(String coverUrl) {
        mCoverView.setImageURI(coverUrl);
    }

    public void loadBlurCover(String coverUrl) {
        AppHelper.getInstance().getImageProvider().loadBlurImage(mCoverView, coverUrl, 5, 10);
    }

    public void setVideoPath(String path) {
        mVideoPath = path;
    }

    public boolean hasSetVideoPath() {
        return !TextUtils.isEmpty(mVideoPath);
    }

    /**
     * Only paths ending in .mp4 count as files; any other non-empty path is handled as a stream,
     * which changes focus-loss and pause handling.
     */
    public boolean isVideo() {
        return hasSetVideoPath() && mVideoPath.endsWith(".mp4");
    }

    public void setHidePlayIcon(boolean hide) {
        mHidePlayIcon = hide;
        // GONE removes the icon from layout; pause() will not bring it back while the flag is set.
        mPlayBtnIV.setVisibility(hide ? GONE : VISIBLE);
    }

    public void setAutoPlay(boolean autoPlay) {
        mAutoPlay = autoPlay;
    }

    public void setMute(boolean mute) {
        mMute = mute;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stop();
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        superOnWindowFocusChanged(hasWindowFocus);
        RemixLogger.d(TAG, "onWindowFocusChanged " + hasWindowFocus + ", object:" + mObject);
        mHasWindowFocus = hasWindowFocus;
        // Focus loss pauses a file, keeping its player, but stops a stream; regaining focus does
        // nothing here, so playback resumes only when a caller invokes start() or play().
        if (!hasWindowFocus) {
            if (isVideo()) {
                pause();
            } else {
                stop();
            }
        }
    }

    /**
     * Called from every play() call, so it may run again on a view that already has a player.
     */
    protected abstract void prepare();

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        mMeasureSpec.width = widthMeasureSpec;
        mMeasureSpec.height = heightMeasureSpec;
        // With mAspectRatio above zero, Fresco's helper derives one side's spec from the other
        // when that side's layout param is 0 or wrap_content, allowing for padding; at zero both
        // specs pass through unchanged.
        AspectRatioMeasure.updateMeasureSpec(
                mMeasureSpec,
                mAspectRatio,
                getLayoutParams(),
                getPaddingLeft()+getPaddingRight(),
                getPaddingTop()+getPaddingBottom());
        super.onMeasure(mMeasureSpec.width, mMeasureSpec.height);
    }

    // 按视频宽高比计算显示尺寸，宽高无效时按 9:16 处理
    protected Pair<Integer, Integer> calculateSize(float w, float h) {
        int displayWidth;
        int displayHeight;
        float movieWidth = w;
        float movieHeight = h;
        float ratio;
        // Missing sizes become 1x1 with ratio 0.5625, which lands in the middle branch as
        // portrait; with mLineHeight 360 that gives 405x720.
        if (movieWidth <= 0 || movieHeight <= 0) {
            movieWidth = 1.0f;
            movieHeight = 1.0f;
            ratio = 0.5625F;
        } else {
            ratio = movieWidth / movieHeight;
        }

        // For 1920x1080 with mLineHeight 360: the ratio is 1.78 and the video is landscape, so it
        // is 720 wide and (int)(720/1.78)=405 high; a square video takes the else branch and gets
        // 720x720.
        if (ratio >= 0.5F && ratio <= 2) {
            if (movieWidth > movieHeight) {
                displayWidth = mLineHeight * 2;
                displayHeight = (int) (displayWidth / ratio);
            } else {
                displayHeight = mLineHeight * 2;
                displayWidth = (int) (displayHeight * ratio);
            }
        } else if (ratio < 0.5F) {
            displayHeight = mLineHeight * 2;
            displayWidth = (int) Math.max((int) (displayHeight * ratio), mLineHeight * 2.0F / 3);
        } else {
            displayHeight = mLineHeight;
            displayWidth = (int) Math.min((int) (displayHeight * ratio), displayHeight * 8.0F / 3);
        }

        RemixLogger.d(TAG, "calculateSize width: " + movieWidth + ", height: " + movieHeight + ", displayWidth: " + displayWidth + ", displayHeight: " + displayHeight);
        return new Pair<>(displayWidth, displayHeight);
    }

    /**
     * Needs layout params already set, otherwise getLayoutParams() returns null; the new size
     * applies at the next layout pass.
     */
    public void calculateSpace(float w, float h) {
        Pair<Integer, Integer> size = calculateSize(w, h);
        getLayoutParams().width = size.first;
        getLayoutParams().height = size.second;
    }

    public long getDuration() {
        return mLastDuration;
    }

    public int getPlayTimes() {
        return mPlayTimes;
    }

    public float getLastPlayProgress() {
        return mLastPlayProgress;
    }

    /**
     * Lets a subclass that overrides onWindowFocusChanged reach FrameLayout's handler without
     * running the pause and stop logic above.
     */
    protected void superOnWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
    }
}
