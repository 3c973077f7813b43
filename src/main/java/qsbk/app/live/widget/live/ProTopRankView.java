/*
 * Queues top-contributor messages and shows them one at a time as a banner that slides in from the
 * left, stays three seconds, fades out and then pulls the next message. addProMessage starts the
 * chain only when nothing is showing. Each hide runs showNext, which either binds the next message
 * or goes invisible and clears mShowing once the queue is empty. Tapping the avatar reports the
 * shown message's user to the listener. releaseResource stops the chain and drops all state.
 */
package qsbk.app.live.widget.live;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.LinkedList;

import qsbk.app.live.R;
import qsbk.app.live.model.LiveProTopMessage;
import qsbk.app.live.ui.helper.LiveMessageListener;

/**
 * Announces viewers rising into the room's top contributors: one banner at a time with the
 * viewer's avatar and the news, sliding in and out; tapping the avatar opens the viewer's card.
 */
public class ProTopRankView extends FrameLayout {

    private static final long SHOW_TIME = 3000L;

    /**
     * Messages waiting behind the one on screen, in arrival order.
     */
    private final LinkedList<LiveProTopMessage> mQueue = new LinkedList<>();
    private final SimpleDraweeView ivAvatar;
    private final TextView tvContent;
    private LiveMessageListener mListener;
    /**
     * Non-null from bind until the next poll, including during the fade. This is the busy flag
     * that addProMessage checks.
     */
    private LiveProTopMessage mShowing;
    /**
     * One instance, so that releaseResource can remove the queued hide.
     */
    private final Runnable mHideRunnable = this::hideAndShowNext;

    public ProTopRankView(Context context) {
        this(context, null);
    }

    public ProTopRankView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ProTopRankView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.live_pro_top_rank_view, this, true);
        ivAvatar = findViewById(R.id.iv_avatar);
        tvContent = findViewById(R.id.tv_content);
        // Reads mShowing at tap time, so the card opened is for whichever banner is up then;
        // nothing happens between banners.
        ivAvatar.setOnClickListener(v -> {
            if (mListener != null && mShowing != null) {
                mListener.onAnimAvatarClick(mShowing.getConvertedUser());
            }
        });
        // INVISIBLE rather than GONE keeps the view laid out, so getWidth can give the slide-in
        // distance.
        setVisibility(INVISIBLE);
    }

    public void setLiveMessageListener(LiveMessageListener listener) {
        mListener = listener;
    }

    public void addProMessage(LiveProTopMessage message) {
        if (message == null) {
            return;
        }
        mQueue.add(message);
        // While a banner is up, the new message just waits; the running chain reaches it after the
        // current banner fades.
        if (mShowing == null) {
            showNext();
        }
    }

    private void showNext() {
        mShowing = mQueue.poll();
        // With an empty queue the chain ends here, and the null mShowing lets the next
        // addProMessage start it again.
        if (mShowing == null) {
            setVisibility(INVISIBLE);
            return;
        }
        ivAvatar.setImageURI(mShowing.getUserAvatar());
        tvContent.setText(mShowing.getProTopContent());
        setVisibility(VISIBLE);
        // Falls back to the screen width when the view has not been measured yet, so the banner
        // still starts fully off screen.
        int width = getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
        setTranslationX(-width);
        animate().translationX(0).setDuration(300).start();
        postDelayed(mHideRunnable, SHOW_TIME);
    }

    private void hideAndShowNext() {
        animate().alpha(0f).setDuration(300).withEndAction(() -> {
            // The slide-in never touches alpha, so it is restored to 1 after the fade; otherwise
            // the next banner would stay invisible.
            setAlpha(1f);
            showNext();
        }).start();
    }

    public void releaseResource() {
        removeCallbacks(mHideRunnable);
        // Cancelling the animator also drops the fade's end action, so no further showNext runs
        // after release.
        animate().cancel();
        mQueue.clear();
        mShowing = null;
        mListener = null;
    }
}
