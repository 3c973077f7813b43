/*
 * Plays PK effect animations one at a time from a queue. startPlay appends a message and, when the
 * view is idle, schedules playNextAnim after 100ms. playNextAnim takes the head message, marks the
 * view busy and plays its animation resource. The completion listener then marks the view idle and
 * schedules the next message. While a message plays, it supplies the texts and images drawn into
 * the animation, and tapping a resource passes the gift user to the hosting activity.
 */
package qsbk.app.live.widget.vap;

import android.content.Context;
import android.util.AttributeSet;

import com.facebook.drawee.view.AspectRatioMeasure;
import com.tencent.qgame.animplayer.mix.Resource;

import java.util.LinkedList;

import qsbk.app.core.model.User;
import qsbk.app.core.utils.RemixLogger;
import qsbk.app.live.model.LiveMessage;
import qsbk.app.live.model.LivePkEffectMessage;
import qsbk.app.live.ui.LiveBaseActivity;

public class PkVapAnimView extends SimpleVapAnimView {

    public PkVapAnimView(Context context) {
        this(context, null);
    }

    public PkVapAnimView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PkVapAnimView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private LivePkEffectMessage mMessage;
    private final LinkedList<LivePkEffectMessage> mWaitingItems = new LinkedList<>();
    private volatile boolean isAvailable = true;
    private final AspectRatioMeasure.Spec mMeasureSpec = new AspectRatioMeasure.Spec();

    @Override
    protected void init(AttributeSet attrs) {
        super.init(attrs);

        VapResourceFetcher fetcher = new VapResourceFetcher() {
            @Override
            public User getAnchor() {
                // The gift user stands in as the anchor, so anchor tags show the gift user's name
                // and avatar.
                return mMessage != null ? mMessage.getGiftUser() : null;
            }

            @Override
            public LiveMessage getLiveMessage() {
                return mMessage;
            }
        };
        setFetchResource(fetcher);
        setOnResourceClickListener(resource -> handleResourceClick(fetcher, resource));

        setVapAnimCompleteListener(new DefaultVapAnimListener() {
            @Override
            public void onVideoComplete() {
                super.onVideoComplete();
                scheduleNextAnim();
            }
        });
    }

    private void handleResourceClick(VapResourceFetcher fetcher, Resource resource) {
        // The view's context must be a LiveBaseActivity; any other context fails this cast.
        LiveBaseActivity activity = (LiveBaseActivity) getContext();
        activity.onUserNameClicked(fetcher.getAnchor());
    }

    public boolean isAvailable() {
        return isAvailable;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        mMeasureSpec.width = widthMeasureSpec;
        mMeasureSpec.height = heightMeasureSpec;
        // Keeps a 1.2 width-to-height ratio when one side is fixed and the layout lets the other
        // adjust. For example, an exact 600px width with no padding gives a 500px height.
        AspectRatioMeasure.updateMeasureSpec(mMeasureSpec, 1.2f, getLayoutParams(),
                getPaddingLeft() + getPaddingRight(), getPaddingTop() + getPaddingBottom());
        super.onMeasure(mMeasureSpec.width, mMeasureSpec.height);
    }

    /**
     * Drops pending starts and queued messages but leaves the animation currently playing alone.
     */
    public void releaseResource() {
        removeCallbacks(mStartAnimRunnable);
        mWaitingItems.clear();
    }

    public void startPlay(LivePkEffectMessage msg) {
        RemixLogger.d("SimpleVapAnimView", "addAnimToQueue " + msg.animRes);
        mWaitingItems.add(msg);
        postStartAnim();
    }

    private void playNextAnim() {
        // Both checks are needed because the runnable can be posted more than once. For example,
        // two quick startPlay calls post twice, and the second run finds the view busy and
        // returns, leaving the message for the next completion.
        if (mWaitingItems.isEmpty() || !isAvailable) {
            return;
        }
        mMessage = mWaitingItems.poll();
        if (mMessage != null) {
            isAvailable = false;
            startPlayInnerAnim(mMessage.animRes);
        }
    }

    private final Runnable mStartAnimRunnable = this::playNextAnim;

    private void postStartAnim() {
        if (!mWaitingItems.isEmpty() && isAvailable) {
            postDelayed(mStartAnimRunnable, 100);
        }
    }

    private void scheduleNextAnim() {
        isAvailable = true;
        postStartAnim();
    }
}
