/*
 * Plays large gift animations one at a time from a first-in first-out queue, with mPlaying marking
 * the one in progress. addGift either diverts the message to the listener's small-banner path when
 * the room reports overload, or queues it and starts playback if idle. playNext binds the next
 * message to the single reusable animation view and runs an AnimatorSet whose end calls playNext
 * again, chaining through the queue until it empties and the view is hidden. The reward,
 * special-number and glow effects run independently: each adds a temporary view that removes
 * itself when its animation ends. clearAnim breaks the chain.
 */
package qsbk.app.live.widget.gift;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Point;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.LinkedList;

import qsbk.app.core.model.GiftData;
import qsbk.app.core.utils.TemplateUtils;
import qsbk.app.live.R;
import qsbk.app.live.model.LiveGiftMessage;
import qsbk.app.live.ui.helper.LiveMessageListener;

/**
 * The full-screen gift animations of a room, one at a time in the order sent: the gift grows in
 * the middle of the screen with the sender's banner (unless user info is hidden). Gifts without a
 * large animation, and every gift while the room is overloaded, go to the listener as small gift
 * banners. Also plays the lucky-reward and special-number effects at the points given.
 */
public class LargeGiftLayout extends FrameLayout {

    /**
     * The fade-out starts 400 ms before this time and lasts 400 ms, so each gift occupies the view
     * for this long before the next one starts.
     */
    private static final long ANIM_TIME = 3000L;

    private final LinkedList<LiveGiftMessage> mQueue = new LinkedList<>();
    private final View mAnimView;
    private final SimpleDraweeView ivGift;
    private final View llUserInfo;
    private final SimpleDraweeView ivAvatar;
    private final TextView tvName;
    private final TextView tvGiftName;
    private LiveMessageListener mListener;
    /**
     * This is null when idle. addGift starts playback only in that state, and the avatar click
     * reports this message's user.
     */
    private LiveGiftMessage mPlaying;
    private AnimatorSet mAnimator;
    /**
     * This starts as true, so the sender banner stays hidden until setHideUserInfo(false) is
     * called.
     */
    private boolean mHideUserInfo = true;

    public LargeGiftLayout(Context context) {
        this(context, null);
    }

    public LargeGiftLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LargeGiftLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mAnimView = LayoutInflater.from(context).inflate(R.layout.live_large_gift_anim, this, false);
        // The view stays hidden until playNext has a message to show.
        mAnimView.setVisibility(GONE);
        addView(mAnimView);
        ivGift = mAnimView.findViewById(R.id.iv_gift);
        llUserInfo = mAnimView.findViewById(R.id.ll_user_info);
        ivAvatar = mAnimView.findViewById(R.id.iv_avatar);
        tvName = mAnimView.findViewById(R.id.tv_name);
        tvGiftName = mAnimView.findViewById(R.id.tv_gift_name);
        ivAvatar.setOnClickListener(v -> {
            if (mListener != null && mPlaying != null) {
                mListener.onAnimAvatarClick(mPlaying.getConvertedUser());
            }
        });
    }

    public void setLiveMessageListener(LiveMessageListener listener) {
        mListener = listener;
    }

    public void setHideUserInfo(boolean hideUserInfo) {
        mHideUserInfo = hideUserInfo;
    }

    /**
     * Whether the gift has a large animation (frames, an animation package or an svga).
     */
    public boolean isSupportLargeAnim(LiveGiftMessage message) {
        if (message == null) {
            return false;
        }
        GiftData gift = TemplateUtils.instance().getGiftDataById(message.getGiftId());
        // An unknown gift id counts as unsupported, as does a gift whose animation package has no
        // zip url.
        return gift != null && (gift.ga != null || !TextUtils.isEmpty(gift.svga)
                || (gift.gv2 != null && !TextUtils.isEmpty(gift.gv2.zipUrl)));
    }

    public void addGift(LiveGiftMessage message) {
        if (message == null) {
            return;
        }
        // Under overload the message skips the queue entirely, even when nothing is playing.
        if (mListener != null && mListener.isMessageOverload()) {
            mListener.onShowSmallGiftAnim(message);
            return;
        }
        mQueue.add(message);
        // Otherwise the running animation's end reaches this message through playNext.
        if (mPlaying == null) {
            playNext();
        }
    }

    private void playNext() {
        // poll returns null on an empty queue, which both marks the layout idle and hides the
        // view.
        mPlaying = mQueue.poll();
        if (mPlaying == null) {
            mAnimView.setVisibility(GONE);
            return;
        }
        GiftData gift = TemplateUtils.instance().getGiftDataById(mPlaying.getGiftId());
        ivGift.setImageURI(gift != null ? gift.imageUrl : null);
        llUserInfo.setVisibility(mHideUserInfo ? GONE : VISIBLE);
        ivAvatar.setImageURI(mPlaying.getUserAvatar());
        tvName.setText(mPlaying.getUserName());
        tvGiftName.setText(getContext().getString(R.string.live_gift_send_to, gift != null ? gift.getName() : ""));
        mAnimView.setVisibility(VISIBLE);
        // Alpha must be reset because the previous gift's fade-out left the view at 0.
        mAnimView.setAlpha(1f);

        // The gift image grows from 0.3 to 1.2 and settles at 1 over 600 ms. The view stays opaque
        // until the fade-out runs from 2600 ms to 3000 ms.
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(ivGift, SCALE_X, 0.3f, 1.2f, 1f);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(ivGift, SCALE_Y, 0.3f, 1.2f, 1f);
        ObjectAnimator fadeOut = ObjectAnimator.ofFloat(mAnimView, ALPHA, 1f, 0f);
        fadeOut.setStartDelay(ANIM_TIME - 400);
        fadeOut.setDuration(400);
        mAnimator = new AnimatorSet();
        // All three start together, and the set ends when its longest part, the delayed fade-out,
        // ends at 3000 ms.
        mAnimator.play(scaleX).with(scaleY).with(fadeOut);
        scaleX.setDuration(600);
        scaleY.setDuration(600);
        mAnimator.addListener(new AnimatorListenerAdapter() {
            // An AnimatorSet calls onAnimationEnd after onAnimationCancel as well. This flag keeps
            // a set cancelled by clearAnim from starting the next gift, and since each playNext
            // creates a new listener, the flag belongs to one animation only.
            private boolean mCanceled;

            @Override
            public void onAnimationCancel(Animator animation) {
                mCanceled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!mCanceled) {
                    playNext();
                }
            }
        });
        mAnimator.start();
    }

    /**
     * The room-wide effect of a very large gift: the screen flashes a glow.
     */
    public void showFullScreenAnimation() {
        // The glow stays fully visible for 800 ms, fades over 700 ms and then removes itself.
        // Repeated calls stack separate glow views.
        View glow = new View(getContext());
        glow.setBackgroundResource(R.drawable.live_full_screen_glow);
        addView(glow, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        glow.animate().alpha(0f).setStartDelay(800).setDuration(700).withEndAction(() -> removeView(glow)).start();
    }

    /**
     * A lucky reward: "+reward" rises from the banner's point.
     */
    public void showLuckyReward(Point point, Point startPoint, long giftId, int reward) {
        TextView tv = new TextView(getContext());
        tv.setText(getContext().getString(R.string.live_gift_lucky_reward, reward));
        tv.setTextColor(getResources().getColor(R.color.live_lucky_reward));
        tv.setTextSize(18);
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.START);
        addView(tv, lp);
        int[] location = new int[2];
        getLocationOnScreen(location);
        // Subtracting this layout's own screen location turns screen points into offsets from its
        // top-left corner, where the text is anchored.
        tv.setTranslationX(startPoint.x - location[0]);
        tv.setTranslationY(startPoint.y - location[1]);
        // The text moves from startPoint to point, ends three text sizes above it and fades out
        // over 1500 ms.
        tv.animate().translationX(point.x - location[0]).translationY(point.y - location[1] - tv.getTextSize() * 3)
                .alpha(0f).setDuration(1500).withEndAction(() -> removeView(tv)).start();
    }

    /**
     * A combo reaching a special number: the gift bursts out from the point.
     */
    public void showSpecialAnimation(Point point, long giftId) {
        GiftData gift = TemplateUtils.instance().getGiftDataById(giftId);
        SimpleDraweeView iv = new SimpleDraweeView(getContext());
        iv.setImageURI(gift != null ? gift.imageUrl : null);
        // 48 dp is converted to pixels, for example 144 px at density 3.
        int size = Math.round(48 * getResources().getDisplayMetrics().density);
        addView(iv, new LayoutParams(size, size, Gravity.TOP | Gravity.START));
        int[] location = new int[2];
        getLocationOnScreen(location);
        // Subtracting half the size centres the image on the point.
        iv.setTranslationX(point.x - location[0] - size / 2f);
        iv.setTranslationY(point.y - location[1] - size / 2f);
        iv.animate().scaleX(3f).scaleY(3f).alpha(0f).setDuration(1000).withEndAction(() -> removeView(iv)).start();
    }

    /**
     * Stops the animation playing and drops those waiting.
     */
    public void clearAnim() {
        mQueue.clear();
        // Cancelling sets the listener's flag, so the end callback does not call playNext.
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        // Clearing mPlaying lets the next addGift start playback at once.
        mPlaying = null;
        mAnimView.setVisibility(GONE);
    }

    public void releaseResource() {
        clearAnim();
        mListener = null;
    }
}
