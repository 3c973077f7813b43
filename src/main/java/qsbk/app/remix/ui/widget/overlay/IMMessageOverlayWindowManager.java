/*
 * Shows one floating card for an incoming chat message, with the contact's avatar, name and
 * message summary, and removes it after 3000 ms unless it is touched. One shared instance keeps
 * the card, the current message and a gesture detector, and a new message while the card is up
 * reuses it and restarts the timer. Dragging moves and fades the card. A fling, or a release past
 * the paging slop, slides it away in steps posted to the handler. A tap by a logged-in user, or a
 * downward exit, opens the chat session for the message's contact.
 */
package qsbk.app.remix.ui.widget.overlay;

import android.content.Context;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.alibaba.android.arouter.launcher.ARouter;
import com.facebook.drawee.view.SimpleDraweeView;

import qsbk.app.core.utils.DisplayUtils;
import qsbk.app.core.utils.NotificationUtils2;
import qsbk.app.core.utils.RemixLogger;
import qsbk.app.message.model.IMChatMessage;
import qsbk.app.message.model.IMUser;
import qsbk.app.message.util.MessageExtKt;
import qsbk.app.message.cache.IMUserCache;
import qsbk.app.remix.AppController;
import qsbk.app.remix.R;
import qsbk.app.remix.stat.RemixStat;
import qsbk.app.remix.util.AccountManager;

/**
 * 展示未读聊天消息的窗口
 */
public class IMMessageOverlayWindowManager extends NoPermissionOverlayWindowManager {
    private static final String TAG = "IMMessageOverlayWindow";
    /**
     * Volatile, so the double-checked creation in getInstance publishes a fully built object.
     */
    private static volatile IMMessageOverlayWindowManager instance;

    private IMMessageOverlayWindowManager() {}
    private GestureDetector mDisappearGestureDetector;
    /**
     * Starts as the screen height and is replaced by the card's measured height after layout; it
     * scales both the fade and the exit bounds.
     */
    private int mMaxOffsetDistance = DisplayUtils.getScreenHeight();
    private IMChatMessage mMessage;
    /**
     * Set while an exit slide runs; clearing it stops the posted step loop at its next run.
     */
    private boolean mDisappearing;
    private Runnable mDismissWindowRunnable = new Runnable() {
        @Override
        public void run() {
            dismiss();
        }
    };
    private static final int DIRECTION_TOP = 1;
    private static final int DIRECTION_BOTTOM = 2;

    public static IMMessageOverlayWindowManager getInstance() {
        if (instance == null){
            synchronized (OverlayWindowManager.class) {
                if (instance == null) {
                    instance = new IMMessageOverlayWindowManager();
                }
            }
        }
        return instance;
    }

    private void initDisappearGestureDetector(Context context) {
        if (mDisappearGestureDetector != null) return;
        mDisappearGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // A touch cancels the pending auto-dismiss, so the card is not removed
                // mid-gesture.
                mHandler.removeCallbacks(mDismissWindowRunnable);
                return super.onDown(e);
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (mOverlayView != null) {
                    // distanceY is the previous y minus the current y, so its negation moves the
                    // card with the finger: a 20 px drag down gives distanceY -20 and shifts both
                    // top and bottom by +20.
                    int d = (int) -distanceY;
                    layoutWithAlpha(mOverlayView.getLeft(), mOverlayView.getTop() + d, mOverlayView.getRight(), mOverlayView.getBottom() + d);
                }
                return false;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // The direction comes from where the gesture ended relative to where it began, not
                // from the velocity.
                if (e2.getY() > e1.getY()) {
                    disappear(DIRECTION_BOTTOM);
                } else {
                    disappear(DIRECTION_TOP);
                }
                return false;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (mMessage != null && AccountManager.getInstance().isLogin()) {
                    toJump();
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Each step moves the card 66 px and re-posts itself while the top and bottom from before the
     * move stay inside 0..mMaxOffsetDistance. With max 200, going up from top 0 and bottom 200,
     * the run that starts at bottom 2 moves it to -64 and still re-posts; the next run moves it
     * once more and then calls dismiss.
     */
    private void disappear(final int direction) {
        mDisappearing = true;
        final int speed = direction == DIRECTION_BOTTOM ? 66 : -66;
        // A downward exit also opens the chat session before the slide starts.
        if (direction == DIRECTION_BOTTOM)
            toJump();
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mOverlayView != null && mDisappearing) {
                    int top = mOverlayView.getTop();
                    int bottom = mOverlayView.getBottom();
                    layoutWithAlpha(mOverlayView.getLeft(), top + speed, mOverlayView.getRight(), bottom + speed);
                    if (top < mMaxOffsetDistance && bottom > 0) {
                        mHandler.post(this);
                    } else {
                        dismiss();
                    }
                }
            }
        });
    }

    private void layoutWithAlpha(int left, int top, int right, int bottom) {
        if (mOverlayView != null) {
            mOverlayView.layout(left, top, right, bottom);
            // Opacity falls linearly with distance from the top edge: with mMaxOffsetDistance 200
            // and top -50, alpha is 150 / 200 = 0.75.
            mOverlayView.setAlpha((mMaxOffsetDistance - Math.abs(mOverlayView.getTop())) / (float) mMaxOffsetDistance);
        }
    }

    private void onTouchUp() {
        // An exit starts only on a release after a move larger than the paging touch slop, and
        // only if none is already running; the sign of top picks the direction.
        if (!mDisappearing && mOverlayView != null && Math.abs(mOverlayView.getTop()) > ViewConfiguration.get(AppController.getAppContext()).getScaledPagingTouchSlop()) {
            if (mOverlayView.getTop() > 0) {
                disappear(DIRECTION_BOTTOM);
            } else {
                disappear(DIRECTION_TOP);
            }
        }
    }

    private void setIMMessageContent(Context context, IMChatMessage message) {
        mHandler.removeCallbacks(mDismissWindowRunnable);
        // The timer is re-armed here, so each new message gets a full 3000 ms.
        mHandler.postDelayed(mDismissWindowRunnable, 3000);
        try {
            mMessage = message;
            RemixStat.statPushAppExpose(MessageExtKt.extGetMessageSummary(message));
            SimpleDraweeView avatar = mOverlayView.findViewById(R.id.avatar);
            LottieAnimationView lavAvatar = mOverlayView.findViewById(R.id.lav_avatar);
            TextView name = mOverlayView.findViewById(R.id.name);
            TextView content = mOverlayView.findViewById(R.id.content);
            IMUser user = IMUserCache.get(message.getContactId());
            // Without a cached contact there is nothing to show, so the card is removed instead.
            if (user == null) {
                dismiss();
                return;
            }
            avatar.setImageURI(user.getIcon());
            lavAvatar.setVisibility(View.INVISIBLE);
            lavAvatar.pauseAnimation();
            content.setText(MessageExtKt.extGetMessageSummary(message));
            name.setText(user.getName());
            // Posted so that the height is read after the card has been measured.
            mOverlayView.post(new Runnable() {
                @Override
                public void run() {
                    if (mOverlayView != null)
                        mMaxOffsetDistance = mOverlayView.getMeasuredHeight();
                }
            });
            mOverlayView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    mDisappearGestureDetector.onTouchEvent(event);
                    // Every event goes to the detector and is consumed; ACTION_UP is checked
                    // separately to decide whether a plain drag ends in an exit.
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        IMMessageOverlayWindowManager.this.onTouchUp();
                    }
                    return true;
                }
            });
        } catch (Throwable e) {
            // A failure while filling the card is only printed; the timer armed before the try
            // still removes the card.
            e.printStackTrace();
        }

    }

    //跳转到私信
    private void toJump() {
        // Opens the session for the current contact, records the click, then removes the card;
        // errors are printed and not rethrown.
        try {
            ARouter.getInstance().build("/im/session")
                    .withString("sessionId", mMessage.getContactId())
                    .withString("from", "通知")
                    .navigation();
            RemixStat.statPushAppClick(MessageExtKt.extGetMessageSummary(mMessage));
            dismiss();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public void showIMMessageWindow(Context context, IMChatMessage message) {
        if (!NotificationUtils2.getCanShowNotification()) {
            RemixLogger.e(TAG, "disabled show new message");
            return;
        }
        // An open window is reused and only its content is replaced. A running slide-out is
        // stopped and the view is put back in place.
        if (mOverlayView != null) {
            RemixLogger.e(TAG, "view is already added here, directly set new message content");
            // The detector is built only once and is kept for later cards.
            mDisappearing = false;
            mOverlayView.setAlpha(1f);
            mOverlayView.requestLayout();
            setIMMessageContent(context, message);
            return;
        }
        mDisappearing = false;
        initDisappearGestureDetector(context);
        mOverlayView = LayoutInflater.from(context).inflate(R.layout.view_new_message, null);
        View tvLiving = mOverlayView.findViewById(R.id.tv_living);
        // The live badge in this layout is hidden for chat messages.
        tvLiving.setVisibility(View.GONE);
        setIMMessageContent(context, message);

        // Width is the exact screen width minus 2 dp on each side, and height is 96 dp, with the
        // status bar height passed as marginTop: at 3 px per dp on a 1080 px screen, that gives
        // 1068 by 288 px.
        int margin = DisplayUtils.dp2Px(2);
        int marginTop = DisplayUtils.getStatusBarHeight();
        int winWidth = DisplayUtils.getScreenExactWidth() - margin * 2;
        int winHeight = DisplayUtils.dp2Px(96);
        addView(context, mOverlayView, winWidth, winHeight, margin, marginTop);
    }
}
