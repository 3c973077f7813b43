/*
 * Routes gift messages to one of two banner tracks held in a fixed array, with a first-in
 * first-out queue for messages that find no free track. addGift first looks for a track already
 * showing the same combo, then for a queued message of that combo, and only otherwise appends the
 * message and calls showNext. Each Track owns its view and its current message, and a null message
 * marks the track free. Its posted hide runnable fades the banner out, clears the message and
 * pulls the next queued message, so the queue drains as tracks free up. releaseResource empties
 * the queue and resets both tracks at once.
 */
package qsbk.app.live.widget.gift;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.LinkedList;

import qsbk.app.core.model.GiftData;
import qsbk.app.core.utils.TemplateUtils;
import qsbk.app.live.R;
import qsbk.app.live.model.LiveGiftMessage;
import qsbk.app.live.ui.helper.LiveMessageListener;

/**
 * The small gift banners of a room: two tracks, each showing who sent which gift and the combo
 * count. A gift continuing a combo shown on a track (same sender, gift and round) updates that
 * track's count; others wait in line for a free track. A banner leaves three seconds after its
 * last update. A lucky reward, and a combo reaching a special number, are handed to the listener
 * with the banner's position.
 */
public class GiftLayout extends LinearLayout {

    /**
     * Each show reposts the hide with this delay, so a combo that keeps updating keeps its banner
     * up.
     */
    private static final long SHOW_TIME = 3000L;
    /**
     * These are matched against the combo count alone, not against the combo-times-gift-count
     * product shown in the banner.
     */
    private static final int[] SPECIAL_NUMBERS = {66, 99, 188, 520, 1314};

    /**
     * The array length sets the number of tracks, because the constructor inflates one banner view
     * per slot.
     */
    private final Track[] mTracks = new Track[2];
    /**
     * The queue holds at most one message per combo, because addGift merges duplicates.
     */
    private final LinkedList<LiveGiftMessage> mQueue = new LinkedList<>();
    private LiveMessageListener mListener;
    private boolean mHideGiftCount;

    public GiftLayout(Context context) {
        this(context, null);
    }

    public GiftLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GiftLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
        for (int i = 0; i < mTracks.length; i++) {
            View view = LayoutInflater.from(context).inflate(R.layout.live_gift_anim_item, this, false);
            // INVISIBLE rather than GONE keeps both tracks' space reserved, so a banner appearing
            // does not shift the other one.
            view.setVisibility(INVISIBLE);
            addView(view);
            mTracks[i] = new Track(view);
        }
    }

    public void setLiveMessageListener(LiveMessageListener listener) {
        mListener = listener;
    }

    public void hideGiftCount(boolean hide) {
        mHideGiftCount = hide;
    }

    public void addGift(LiveGiftMessage message) {
        if (message == null) {
            return;
        }
        // A message continuing a combo already on screen updates that track in place, even while
        // others are waiting.
        for (Track track : mTracks) {
            if (track.isSameCombo(message)) {
                track.show(message);
                return;
            }
        }
        // A queued message of the same combo is replaced only by a higher combo count. A lower or
        // equal one is dropped and not appended, so a late count 3 arriving after a queued count 5
        // never steps the count back.
        for (LiveGiftMessage queued : mQueue) {
            if (isSameCombo(queued, message)) {
                if (message.getComboCount() > queued.getComboCount()) {
                    mQueue.set(mQueue.indexOf(queued), message);
                }
                return;
            }
        }
        mQueue.add(message);
        showNext();
    }

    /**
     * A new round of the same gift from the same sender counts as a different combo and gets its
     * own banner.
     */
    private static boolean isSameCombo(LiveGiftMessage a, LiveGiftMessage b) {
        return a.getUserId() == b.getUserId() && a.getGiftId() == b.getGiftId() && a.getRoundId() == b.getRoundId();
    }

    /**
     * Hands queued messages, oldest first, to free tracks until either the queue or the free
     * tracks run out. It is called after every enqueue and whenever a track finishes hiding.
     */
    private void showNext() {
        while (!mQueue.isEmpty()) {
            Track free = null;
            for (Track track : mTracks) {
                if (track.mMessage == null) {
                    free = track;
                    break;
                }
            }
            if (free == null) {
                return;
            }
            free.show(mQueue.poll());
        }
    }

    public void releaseResource() {
        mQueue.clear();
        for (Track track : mTracks) {
            track.clear();
        }
        mListener = null;
    }

    /**
     * Returns the screen point at the view's right edge, halfway down, which the listener uses as
     * the anchor for its effects.
     */
    private Point getTrackPoint(View view) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        return new Point(location[0] + view.getWidth(), location[1] + view.getHeight() / 2);
    }

    private final class Track {
        final View mView;
        final SimpleDraweeView ivAvatar;
        final TextView tvName;
        final TextView tvGiftName;
        final SimpleDraweeView ivGift;
        final TextView tvCount;
        LiveGiftMessage mMessage;
        /**
         * This is one stored instance so that removeCallbacks can cancel the pending hide when the
         * banner is updated or cleared.
         */
        final Runnable mHideRunnable = this::hide;

        Track(View view) {
            mView = view;
            ivAvatar = view.findViewById(R.id.iv_avatar);
            tvName = view.findViewById(R.id.tv_name);
            tvGiftName = view.findViewById(R.id.tv_gift_name);
            ivGift = view.findViewById(R.id.iv_gift);
            tvCount = view.findViewById(R.id.tv_gift_count);
            ivAvatar.setOnClickListener(v -> {
                if (mListener != null && mMessage != null) {
                    mListener.onAnimAvatarClick(mMessage.getConvertedUser());
                }
            });
        }

        boolean isSameCombo(LiveGiftMessage message) {
            return mMessage != null && GiftLayout.isSameCombo(mMessage, message);
        }

        void show(LiveGiftMessage message) {
            // A track with no message slides in anew; otherwise the same banner is refreshed with
            // a new count.
            boolean fresh = mMessage == null;
            mMessage = message;
            ivAvatar.setImageURI(message.getUserAvatar());
            tvName.setText(message.getUserName());
            GiftData gift = TemplateUtils.instance().getGiftDataById(message.getGiftId());
            tvGiftName.setText(getContext().getString(R.string.live_gift_send_to, gift != null ? gift.getName() : ""));
            ivGift.setImageURI(gift != null ? gift.imageUrl : null);
            // Each factor is floored at 1. A combo of 3 sending 10 at a time shows 30, and a combo
            // count of 0 with 5 gifts shows 5.
            int count = Math.max(message.getComboCount(), 1) * Math.max(message.getGiftCount(), 1);
            tvCount.setVisibility(mHideGiftCount ? GONE : VISIBLE);
            tvCount.setText(getContext().getString(R.string.live_gift_combo_count, count));
            if (fresh) {
                mView.setVisibility(VISIBLE);
                // Starts off to the left by the banner's width plus the layout's width, then
                // slides to 0 over 300 ms.
                mView.setTranslationX(-mView.getWidth() - getWidth());
                mView.animate().translationX(0).setDuration(300).start();
            } else {
                // Drops the listener of any running fade from hide and cancels it, so that fade's
                // end cannot clear mMessage and free a track that is being reused. Alpha and
                // position are reset in case the fade or slide-in was midway.
                mView.animate().setListener(null).cancel();
                mView.setAlpha(1f);
                mView.setTranslationX(0);
                // On each combo update the count pops from 1.6 times its size back to normal over
                // 250 ms.
                ObjectAnimator.ofFloat(tvCount, SCALE_X, 1.6f, 1f).setDuration(250).start();
                ObjectAnimator.ofFloat(tvCount, SCALE_Y, 1.6f, 1f).setDuration(250).start();
            }
            if (mListener != null) {
                // These checks run on every show, including combo updates, so each shown message
                // with a reward above 0 fires the reward effect.
                if (message.getLuckyReward() > 0) {
                    mListener.onShowLuckyReward(getTrackPoint(mView), message);
                }
                for (int number : SPECIAL_NUMBERS) {
                    if (message.getComboCount() == number) {
                        mListener.onShowSpecialAnimWhenMeetACertainNumber(getTrackPoint(ivGift), message.getGiftId());
                        break;
                    }
                }
            }
            // Reposting makes the banner leave three seconds after its latest update rather than
            // its first.
            removeCallbacks(mHideRunnable);
            postDelayed(mHideRunnable, SHOW_TIME);
        }

        void hide() {
            // The banner fades over 200 ms. Only when the fade ends is the track reset, made
            // invisible and freed, and then showNext refills it from the queue.
            mView.animate().alpha(0f).setDuration(200).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // The view keeps its animator listener across animations, so it is removed
                    // here to stop the next slide-in from running this end code again.
                    mView.animate().setListener(null);
                    mView.setAlpha(1f);
                    mView.setVisibility(INVISIBLE);
                    mMessage = null;
                    showNext();
                }
            }).start();
        }

        /**
         * Unlike hide, this resets at once with no fade and does not call showNext, so released
         * tracks stay empty.
         */
        void clear() {
            removeCallbacks(mHideRunnable);
            mView.animate().cancel();
            mView.setVisibility(INVISIBLE);
            mMessage = null;
        }
    }
}
