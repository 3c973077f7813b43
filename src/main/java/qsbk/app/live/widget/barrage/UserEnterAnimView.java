/*
 * Queues live-room entrance effects and plays them one at a time through the inherited VAP player,
 * reading each effect from a file that has already been downloaded. addEnterMessage appends to
 * mWaitingItems and, while isAvailable is true, posts mShowEnterRunnable, which takes the head
 * item and passes it to setViewContentAndStartAnim. That method clears isAvailable only when it
 * actually starts a file; otherwise it reopens the slot and moves on to the next item. The
 * completion listener sets in init reopens the slot after each effect, which drains the queue
 * further. onUpdateAnimViewLayout sizes the view to the video's aspect ratio and pins small
 * effects above the bottom edge by mBottomMargin.
 */
package qsbk.app.live.widget.barrage;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.animation.Animation;
import android.widget.FrameLayout;

import com.tencent.qgame.animplayer.AnimConfig;
import com.tencent.qgame.animplayer.mix.Resource;

import java.util.ArrayList;

import app.core.user.UserInfoHelper;
import qsbk.app.core.model.User;
import qsbk.app.core.ui.base.BaseActivity;
import qsbk.app.core.utils.DisplayUtils;
import qsbk.app.core.utils.GiftResDownloadStore;
import qsbk.app.core.utils.RemixLogger;
import qsbk.app.live.model.LiveEnterMessage;
import qsbk.app.live.model.LiveMessage;
import qsbk.app.live.ui.LiveBaseActivity;
import qsbk.app.live.ui.helper.LiveMessageListener;
import qsbk.app.live.widget.vap.DefaultVapAnimListener;
import qsbk.app.live.widget.vap.SimpleVapAnimView;
import qsbk.app.live.widget.vap.VapResourceFetcher;

/**
 * 直播进场动效展示——本地文件播放
 */
public class UserEnterAnimView extends SimpleVapAnimView {
    private final String TAG = "UserEnterAnimView";

    private final Context mContext;
    private final ArrayList<LiveEnterMessage> mWaitingItems = new ArrayList<>();
    private LiveMessageListener mLiveMessageListener;
    private Animation.AnimationListener mListener;

    /**
     * True while no effect is playing. It is cleared only when a local file starts in
     * setViewContentAndStartAnim and set again in scheduleNextStartMarquee; callers poll it
     * through isAvailable() and isAvailableAndEmpty().
     */
    private volatile boolean isAvailable = true;
    /**
     * Message whose effect was started last. The resource fetcher, the click handler and the
     * layout code all read it, and it is not reset when playback ends.
     */
    private LiveEnterMessage mMessage;
    //view宽度
    private int mWidth;
    //view高度
    private int mHeight;
    //进场小动效距离底部距离
    private int mBottomMargin = DisplayUtils.dp2Px(200);

    public UserEnterAnimView(Context context) {
        this(context, null);
    }

    public UserEnterAnimView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public UserEnterAnimView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
    }

    private void onResourceClick(Resource resource) {
        // Avatar clicks are forwarded only while an effect is playing (isAvailable false) and the
        // message carries a positive user id.
        if (mLiveMessageListener != null && mMessage != null && mMessage.getUserId() > 0 && !isAvailable) {
            mLiveMessageListener.onAnimAvatarClick(mMessage.getConvertedUser());
        }
    }

    /**
     * 添加到待播放队列
     */
    private void addToWaitingQueue(LiveEnterMessage message) {
        mWaitingItems.add(message);
    }

    private boolean isSmallUserEnterAnim() {
        return mMessage != null && mMessage.isSmallUserEnterAnim();
    }

    private final Runnable mShowEnterRunnable = new Runnable() {
        @Override
        public void run() {
            // Back-to-back adds while idle can post this runnable more than once; removing the
            // pending copies first means each run starts at most one message.
            removeCallbacks(this);
            if (mWaitingItems.size() > 0) {
                LiveEnterMessage message = mWaitingItems.remove(0);
                setViewContentAndStartAnim(message);
            }
        }
    };

    /**
     * 下一条进场动效可以开始展示了
     */
    private void scheduleNextStartMarquee() {
        isAvailable = true;
        takeToStartMarquee();
    }

    private void takeToStartMarquee() {
        // Nothing is posted while an effect plays; the queued items wait until
        // scheduleNextStartMarquee reopens the slot.
        if (mWaitingItems.size() > 0 && isAvailable) {
            post(mShowEnterRunnable);
        }
    }

    public void addEnterMessage(LiveEnterMessage message) {
        addToWaitingQueue(message);
        takeToStartMarquee();
    }

    public void clearAnim() {
        mWaitingItems.clear();
        removeCallbacks(mShowEnterRunnable);
        clearAnimation();
    }

    @Override
    protected void init(AttributeSet attrs) {
        super.init(attrs);
        // Effect resources are filled from the live activity's anchor, or from the logged-in user
        // when the host is not a LiveBaseActivity, together with the current message.
        setFetchResource(new VapResourceFetcher() {
            @Override
            public User getAnchor() {
                if (mContext instanceof LiveBaseActivity) {
                    return ((LiveBaseActivity) mContext).getAnchor();
                }
                return UserInfoHelper.getUser();
            }

            @Override
            public LiveMessage getLiveMessage() {
                return mMessage;
            }
        });
        setVapAnimCompleteListener(new DefaultVapAnimListener() {
            @Override
            public void onVideoComplete() {
                // The slot is reopened before the listener is told, so the next queued message is
                // posted whatever the listener does.
                scheduleNextStartMarquee();
                if (mListener != null) {
                    mListener.onAnimationEnd(null);
                }
            }
        });
        setOnResourceClickListener(resource -> onResourceClick(resource));
    }

    public boolean isAvailable() {
        return isAvailable;
    }

    public boolean isAvailableAndEmpty() {
        return isAvailable && mWaitingItems.isEmpty();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Records the current size for onUpdateAnimViewLayout, which re-reads the size itself if
        // either value is still 0.
        mWidth = getWidth();
        mHeight = getHeight();
    }

    @Override
    protected void onUpdateAnimViewLayout(AnimConfig config) {
        if (mWidth == 0) {
            mWidth = getWidth();
        }
        if (mHeight == 0) {
            mHeight = getHeight();
        }
        boolean isSmall = isSmallUserEnterAnim();
        // Falls back to 720 wide and 144 (small) or 1280 (full) high when the config has no size.
        // For example, a 1080-wide view with a 720x144 video gives showHeight = 1080*144/720 =
        // 216, using integer division.
        int videoWidth = config.getWidth() > 0 ? config.getWidth() : 720;
        int videoHeight = config.getHeight() > 0
                ? config.getHeight() : (isSmall ? 144 :1280);
        int showWidth = mWidth;
        int showHeight = mWidth * videoHeight / videoWidth;
        RemixLogger.d(TAG, "onUpdateAnimViewLayout small=" + isSmall + ", bottomMargin=" + mBottomMargin +
                ", videoWidth=" + videoWidth + ", videoHeight=" + videoHeight +
                ", viewWidth: " + mWidth + ", viewHeight: " + mHeight + ", showWidth: " + showWidth +
                ", showHeight: " + showHeight);
        // The cast requires the parent to be a FrameLayout.
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) getLayoutParams();
        layoutParams.width = showWidth;
        layoutParams.height = showHeight;
        // Small effects sit mBottomMargin above the bottom with BOTTOM gravity when the margin is
        // positive; otherwise they are centered. Full effects are always centered with no margin.
        layoutParams.bottomMargin = isSmall ? mBottomMargin : 0;
        layoutParams.gravity = (isSmall && mBottomMargin > 0 ? Gravity.BOTTOM : Gravity.CENTER);
        setLayoutParams(layoutParams);
        if (mListener != null) {
            mListener.onAnimationStart(null);
        }
    }

    public void releaseResource() {
        mLiveMessageListener = null;
        removeAllViews();
        clearAnim();
    }

    public void setLiveMessageListener(LiveMessageListener listener) {
        mLiveMessageListener = listener;
    }

    public void setOnAnimationListener(Animation.AnimationListener listener) {
        mListener = listener;
    }

    /**
     * 若文件已经下载，则开始播放
     */
    public void setViewContentAndStartAnim(LiveEnterMessage message) {
        mMessage = message;
        boolean playLocalAnim = false;
        // The effect plays only while the host BaseActivity is resumed; otherwise the message is
        // skipped.
        if (mContext instanceof BaseActivity && ((BaseActivity)mContext).isOnResume) {
            // Downloaded effect files are looked up under the key "enter_" plus the enter-anim id.
            String tag = "enter_" + message.getEnterAnimId();
            if (GiftResDownloadStore.instance().isGiftResDownloaded(tag)) {
                playLocalAnim = true;
                isAvailable = false;
                String filePath = GiftResDownloadStore.instance().getGiftResPath(tag);
                startPlaySdcardAnim(filePath);
            } else {
                RemixLogger.d(TAG, "enterAnim tag=" + tag + " is not downloaded");
            }
        }
        if (!playLocalAnim) {
            // A skipped message is dropped rather than retried: the slot reopens and the next
            // queued item is posted.
            scheduleNextStartMarquee();
        }
    }

    public void updateSmallAnimBottomMargin(int bottomMargin) {
        mBottomMargin = bottomMargin;
        // The new margin is applied at once only while a small effect is on screen and the margin
        // is positive; otherwise it is stored and used at the next layout update.
        if (!isAvailable && isSmallUserEnterAnim() && mBottomMargin > 0) {
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) getLayoutParams();
            layoutParams.bottomMargin = mBottomMargin;
            layoutParams.gravity = Gravity.BOTTOM;
            setLayoutParams(layoutParams);
        }
    }
}
