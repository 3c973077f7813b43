/*
 * Displays a countdown for pending big gift boxes, then bounces the box until the viewer taps it,
 * and plays a card reveal when one is opened. showBigGiftBox stores the latest message and runs a
 * countdown animator to the first box's unlock time; when it reaches zero, tapping is enabled and
 * the bounce loop starts. A once-a-second runnable prunes expired boxes from the stored message
 * and re-renders it through showBigGiftBox. Four volatile flags coordinate the loops: enabled
 * gates bouncing and clicks, running and waiting keep just one bounce or pending delay alive, and
 * opening blocks overlapping reveals. release stops the animator and the posted runnables.
 */
package qsbk.app.live.widget.live;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bytedance.applog.tracker.Tracker;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.Iterator;
import java.util.List;

import qsbk.app.core.utils.DisplayUtils;
import qsbk.app.core.utils.TimeUtils;
import qsbk.app.core.widget.FrameAnimationView;
import qsbk.app.live.R;
import qsbk.app.live.model.LiveBigGiftBox;
import qsbk.app.live.model.LiveBigGiftBoxGotMessage;
import qsbk.app.live.model.LiveBigGiftBoxMessage;
import qsbk.app.live.model.LiveMessage;
import qsbk.app.live.ui.LiveBaseActivity;

public class BigGiftBoxView extends FrameLayout {
    private SimpleDraweeView ivCardGift;
    private TextView tvCardName;
    private TextView tvCardDesc;
    private View mCardView;
    private FrameAnimationView mCardBgAnimView;
    private TextView tvDuration;
    private TextView tvNum;
    private View mContainer;
    private LiveBaseActivity mActivity;
    private ValueAnimator mCountDownAnimator;
    /**
     * Set true once the countdown reaches zero, and cleared when the box is hidden, released or
     * opened; while it is false, no new bounce starts.
     */
    private volatile boolean isBoxAnimEnabled = false;
    private volatile boolean isBoxAnimRunning = false;
    private volatile boolean isBoxAnimWaiting = false;
    private volatile boolean isBoxAnimOpening = false;
    private LiveBigGiftBoxMessage mMessage;

    public BigGiftBoxView(@NonNull Context context) {
        super(context);
        init(context);
    }

    public BigGiftBoxView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public BigGiftBoxView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public BigGiftBoxView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    private void init(Context context) {
        // Assumes the view is inflated with a LiveBaseActivity context, since the click handler
        // and the reveal animation call back into it.
        mActivity = (LiveBaseActivity) context;
        View view = LayoutInflater.from(getContext()).inflate(R.layout.live_big_gift_box_view, this);

        mContainer = findViewById(R.id.container_big_gift_box_content);

        tvDuration = view.findViewById(R.id.tv_gift_box_duration);
        tvNum = view.findViewById(R.id.tv_gift_box_num);

        mCardBgAnimView = findViewById(R.id.iv_big_gift_box_frame_anim);
        // The frame animation plays once per reveal and stays hidden until openBigGiftBox shows
        // it.
        mCardBgAnimView.setFramesInAssets("live_big_gift_box");
        mCardBgAnimView.loop(false);
        mCardBgAnimView.setVisibility(View.GONE);

        mCardView = findViewById(R.id.container_big_gift_box_card);
        // INVISIBLE rather than GONE keeps the card laid out, so openBigGiftBox can read its size
        // and position.
        mCardView.setVisibility(View.INVISIBLE);
        tvCardName = findViewById(R.id.tv_gift_box_card_name);
        tvCardDesc = findViewById(R.id.tv_gift_box_card_desc);
        ivCardGift = findViewById(R.id.iv_gift_box_card);
    }

    public void showBigGiftBox(LiveBigGiftBoxMessage message) {
        // Starts the pruning loop only on the change from no box to having one; the loop reposts
        // itself, so starting it on every message would run several loops at once.
        if ((mMessage == null || mMessage.getFirstBigGiftBox() == null) && message.getFirstBigGiftBox() != null) {
            postDelayed(mClearTimeoutBigGiftBoxRunnable, 1000);
        }
        mMessage = message;
        // A new message restarts the countdown from fresh data; cancelling marks the old timer so
        // its end handler does not enable the box.
        if (mCountDownAnimator != null) mCountDownAnimator.cancel();
        int num = message.getNum();
        if (num > 0) {
            tvNum.setText(String.valueOf(num));
            tvNum.setVisibility(num > 1 ? View.VISIBLE : View.GONE);
            mContainer.setVisibility(View.VISIBLE);
            LiveBigGiftBox box = message.getFirstBigGiftBox();
            // Time left is leftSeconds measured from showTime: with leftSeconds 30 and showTime
            // 12000 ms ago, 30000 - 12000 = 18000 ms, so the countdown starts at
            // formatDuration(18).
            long totalDuration = box.leftSeconds * 1000l;
            long showDuration = System.currentTimeMillis() - box.showTime;
            long leftDuration = totalDuration - showDuration;
            if (leftDuration > 0) {
                isBoxAnimEnabled = false;
                mContainer.setEnabled(false);
                tvDuration.setText(TimeUtils.formatDuration(leftDuration / 1000));
                // Counts milliseconds down to 0 linearly, so the label drops one second per real
                // second.
                mCountDownAnimator = ValueAnimator.ofInt((int) leftDuration, 0);
                mCountDownAnimator.setDuration(leftDuration);
                mCountDownAnimator.setInterpolator(new LinearInterpolator());
                mCountDownAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        int value = (int) animation.getAnimatedValue();
                        tvDuration.setText(TimeUtils.formatDuration(value / 1000));
                    }
                });
                mCountDownAnimator.addListener(new AnimatorListenerAdapter() {
                    // Android calls onAnimationEnd after a cancel as well, so this flag keeps a
                    // cancelled countdown from enabling the box.
                    boolean isCanceled = false;

                    @Override
                    public void onAnimationCancel(Animator animation) {
                        isCanceled = true;
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        if (!isCanceled) {
                            isBoxAnimEnabled = true;
                            mContainer.setEnabled(true);
                            tvDuration.setText(R.string.live_red_envelopes_single_fold);
                            showBigGiftBoxAnim();
                        }
                    }
                });
                mCountDownAnimator.start();
            } else {
                isBoxAnimEnabled = true;
                mContainer.setEnabled(true);
                tvDuration.setText(R.string.live_red_envelopes_single_fold);
                showBigGiftBoxAnim();
            }
            mContainer.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Tracker.onClick(v);
                    // Reads mMessage at tap time, so the tap opens whichever box is first in the
                    // latest message; nothing is sent when there is no first box.
                    LiveBigGiftBox box = mMessage.getFirstBigGiftBox();
                    if (box != null) {
                        mActivity.sendLiveMessageAndRefreshUI(LiveMessage.createOpenBigGiftBoxMessage(mActivity.mUser.getOriginId(), box.id));
                    }
                }
            });
        } else {
            // A count of zero or less hides and disables the box.
            isBoxAnimEnabled = false;
            mContainer.setEnabled(false);
            mContainer.setVisibility(View.GONE);
        }
    }

    private Runnable mShowBigGiftBoxAnimRunnable = new Runnable() {
        @Override
        public void run() {
            // Clears the waiting flag first, because showBigGiftBoxAnim's guard refuses to start
            // while it is set.
            isBoxAnimWaiting = false;
            if (isBoxAnimEnabled) showBigGiftBoxAnim();
        }
    };

    // Drops expired boxes every second while any remain, then refreshes the view
    private Runnable mClearTimeoutBigGiftBoxRunnable = new Runnable() {
        @Override
        public void run() {
            List<LiveBigGiftBox> boxes = mMessage.getBigGiftBoxes();
            if (boxes != null) {
                long now = System.currentTimeMillis();
                Iterator<LiveBigGiftBox> iterator = boxes.iterator();
                while (iterator.hasNext()) {
                    LiveBigGiftBox box = iterator.next();
                    // Expiry uses validSeconds rather than leftSeconds: with validSeconds 10 and
                    // showTime 10000 ms ago, 10000 >= 10000, so the box is removed. Removal goes
                    // through the iterator so the message's list can be edited during the loop.
                    if (now - box.showTime >= (box.validSeconds * 1000l)) {
                        iterator.remove();
                    }
                }
                // The loop stops once the list is empty or null; showBigGiftBox restarts it when a
                // later message brings a box again.
                if (boxes.size() > 0) postDelayed(this, 1000);
            }
            // Re-renders with the same message, so the start check in showBigGiftBox sees the
            // existing state and does not post a second loop.
            showBigGiftBox(mMessage);
        }
    };

    public void release() {
        isBoxAnimEnabled = false;
        if (mCountDownAnimator != null) mCountDownAnimator.cancel();
        mContainer.setEnabled(false);
        // Both runnables repost themselves, so they are removed here to stop them running after
        // release.
        removeCallbacks(mShowBigGiftBoxAnimRunnable);
        removeCallbacks(mClearTimeoutBigGiftBoxRunnable);
        removeAllViews();
    }

    private void showBigGiftBoxAnim() {
        // Starts only when no bounce is playing, no 1 s pause is pending and the box is enabled.
        if (!isBoxAnimRunning && !isBoxAnimWaiting && isBoxAnimEnabled) {
            isBoxAnimRunning = true;

            int distance = DisplayUtils.dp2Px(32);

            // The pivot sits at the center so the squash and tilt stay centered on the box.
            mContainer.setPivotX(mContainer.getWidth() / 2);
            mContainer.setPivotY(mContainer.getHeight() / 2);

            ObjectAnimator translateAndScale11 = ObjectAnimator.ofFloat(mContainer, View.SCALE_Y, 1f, 0.75f);
            translateAndScale11.setDuration(100);

            ObjectAnimator translateAndScale12 = ObjectAnimator.ofFloat(mContainer, View.ROTATION, 0, 6);
            ObjectAnimator translateAndScale21 = ObjectAnimator.ofFloat(mContainer, View.TRANSLATION_Y, 0, -distance);
            ObjectAnimator translateAndScale22 = ObjectAnimator.ofFloat(mContainer, View.SCALE_Y, 0.75f, 1f);

            AnimatorSet translateAndScaleGroup = new AnimatorSet();
            translateAndScaleGroup.playTogether(translateAndScale12, translateAndScale21, translateAndScale22);
            translateAndScaleGroup.setDuration(180);

            ObjectAnimator reboundAndShake11 = ObjectAnimator.ofFloat(mContainer, View.ROTATION, 6, 0);
            reboundAndShake11.setDuration(20);

            ObjectAnimator reboundAndShake21 = ObjectAnimator.ofFloat(mContainer, View.ROTATION, 0, -6);
            ObjectAnimator reboundAndShake22 = ObjectAnimator.ofFloat(mContainer, View.TRANSLATION_Y, -distance, 0);
            ObjectAnimator reboundAndShake23 = ObjectAnimator.ofFloat(mContainer, View.SCALE_Y, 1f, 0.80f);

            AnimatorSet reboundAndShakeGroup = new AnimatorSet();
            reboundAndShakeGroup.playTogether(reboundAndShake21, reboundAndShake22, reboundAndShake23);
            reboundAndShakeGroup.setDuration(180);

            ObjectAnimator reboundAndShake31 = ObjectAnimator.ofFloat(mContainer, View.ROTATION, -6f, 0);
            reboundAndShake31.setDuration(20);

            ObjectAnimator reboundAndShake32 = ObjectAnimator.ofFloat(mContainer, View.SCALE_Y, 0.80f, 1f);
            reboundAndShake32.setDuration(100);

            AnimatorSet animSet = new AnimatorSet();
            // One bounce runs as: squash for 100 ms; tilt 6 degrees and rise 32 dp for 180 ms;
            // untilt for 20 ms; tilt -6 degrees and drop for 180 ms; untilt for 20 ms; unsquash
            // for 100 ms. That is 600 ms in all.
            animSet.playSequentially(translateAndScale11, translateAndScaleGroup, reboundAndShake11, reboundAndShakeGroup, reboundAndShake31, reboundAndShake32);
            animSet.start();
            animSet.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    isBoxAnimRunning = false;
                    // Re-arms only while the box is enabled, giving a 600 ms bounce followed by a
                    // 1000 ms pause; disabling stops the loop after the current bounce.
                    if (isBoxAnimEnabled) {
                        isBoxAnimWaiting = true;
                        postDelayed(mShowBigGiftBoxAnimRunnable, 1000);
                    }
                }
            });
        }
    }

    public void openBigGiftBox(LiveBigGiftBoxGotMessage m) {
        // A second open during a reveal is ignored.
        if (isBoxAnimOpening) return;
        isBoxAnimOpening = true;
        isBoxAnimEnabled = false;
        mContainer.setEnabled(false);
        tvDuration.setText(R.string.live_red_envelopes_single_unfold);
        if (mMessage != null) {
            List<LiveBigGiftBox> boxes = mMessage.getBigGiftBoxes();
            if (boxes != null) {
                // Drops the opened box from the head of the stored list, so later renders and the
                // pruning loop see only the remaining boxes.
                boxes.remove(0);
            }
        }
        mCardBgAnimView.setVisibility(View.VISIBLE);
        mCardBgAnimView.play();
        mCardView.setVisibility(View.VISIBLE);
        mCardView.setAlpha(0);
        if (m != null) {
            tvCardDesc.setText(m.getDesc());
            tvCardName.setText(m.getName());
            if (!TextUtils.isEmpty(m.getImage())) ivCardGift.setImageURI(m.getImage());
        }

        ObjectAnimator card0ScaleX = ObjectAnimator.ofFloat(mCardView, View.SCALE_X, 0, 1.2f);
        ObjectAnimator card0ScaleY = ObjectAnimator.ofFloat(mCardView, View.SCALE_Y, 0, 1.2f);
        ObjectAnimator card0Alpha = ObjectAnimator.ofFloat(mCardView, View.ALPHA, 0, 1);
        AnimatorSet card0AnimSet = new AnimatorSet();
        card0AnimSet.playTogether(card0ScaleX, card0ScaleY, card0Alpha);
        card0AnimSet.setDuration(216);

        ObjectAnimator card1ScaleX = ObjectAnimator.ofFloat(mCardView, View.SCALE_X, 1.2f, 1f);
        ObjectAnimator card1ScaleY = ObjectAnimator.ofFloat(mCardView, View.SCALE_Y, 1.2f, 1f);
        AnimatorSet card1AnimSet = new AnimatorSet();
        card1AnimSet.playTogether(card1ScaleX, card1ScaleY);
        card1AnimSet.setDuration(134);

        ObjectAnimator card2Alpha = ObjectAnimator.ofFloat(mCardView, View.ALPHA, 1);
        card2Alpha.setDuration(1150);

        int[] viewLocation = new int[2];
        mCardView.getLocationInWindow(viewLocation);
        Point targetViewCenter = mActivity.getGiftBtnCenterPoint();
        int offsetX = targetViewCenter.x - viewLocation[0];
        // Offsets run from the card's window position to the gift button's center: a button at
        // (540, 1800) and a card at (340, 900) give (200, 900).
        int offsetY = targetViewCenter.y - viewLocation[1];
        // The half-size correction is applied only the first time the card is shown
        if (mCardView.getTag() == null) {
            offsetX -= mCardView.getWidth() / 2;
            offsetY -= mCardView.getHeight() / 2;
            mCardView.setTag("init");
        }
        ObjectAnimator card3TranslationX = ObjectAnimator.ofFloat(mCardView, View.TRANSLATION_X, 0, offsetX);
        ObjectAnimator card3TranslationY = ObjectAnimator.ofFloat(mCardView, View.TRANSLATION_Y, 0, offsetY);
        ObjectAnimator card3ScaleX = ObjectAnimator.ofFloat(mCardView, View.SCALE_X, 1f, 0);
        ObjectAnimator card3ScaleY = ObjectAnimator.ofFloat(mCardView, View.SCALE_Y, 1f, 0);
        ObjectAnimator card3Alpha = ObjectAnimator.ofFloat(mCardView, View.ALPHA, 1, 0);
        AnimatorSet card3AnimSet = new AnimatorSet();
        card3AnimSet.playTogether(card3TranslationX, card3TranslationY, card3ScaleX, card3ScaleY, card3Alpha);
        card3AnimSet.setDuration(200);

        AnimatorSet totalAnimSet = new AnimatorSet();
        // The reveal grows to 1.2 and fades in over 216 ms, settles to 1 in 134 ms, and holds for
        // 1150 ms. It then flies to the gift button while shrinking and fading over 200 ms, 1700
        // ms in all.
        totalAnimSet.playSequentially(card0AnimSet, card1AnimSet, card2Alpha, card3AnimSet);
        totalAnimSet.start();
        totalAnimSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                mCardView.setVisibility(View.INVISIBLE);
                // Translation is reset so the next reveal measures the card from its resting
                // place. The bounce is not restarted here; the next showBigGiftBox call decides
                // that.
                mCardView.setTranslationX(0);
                mCardView.setTranslationY(0);
                mCardBgAnimView.setVisibility(View.GONE);
                isBoxAnimOpening = false;
            }
        });
    }
}
