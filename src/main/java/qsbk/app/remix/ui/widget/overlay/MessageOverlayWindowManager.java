/*
 * Shows a new-message banner as an overlay window at the top of the screen, filled from a
 * push-message JSON string, which closes itself after four seconds unless touched.
 * showNewMessageWindow inflates and attaches the view once, and after that only swaps its content.
 * setNewMessageContent restarts the close timer, fills the views and installs a touch listener
 * that feeds a gesture detector. Dragging moves the view inside its window and fades it with
 * distance. On release or fling, disappear steps the view off the top or bottom edge on the
 * handler and then calls dismiss. A single tap by a logged-in user opens the screen for the stored
 * message.
 */
package qsbk.app.remix.ui.widget.overlay;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.facebook.drawee.view.SimpleDraweeView;

import org.json.JSONObject;

import qsbk.app.core.utils.AppHelper;
import qsbk.app.core.utils.DisplayUtils;
import qsbk.app.core.utils.NotificationUtils2;
import qsbk.app.core.utils.RemixLogger;
import qsbk.app.remix.R;
import qsbk.app.remix.stat.RemixStat;
import qsbk.app.remix.util.AccountManager;
import qsbk.app.remix.util.NotificationHelper;

public class MessageOverlayWindowManager extends OverlayWindowManager {

    @SuppressLint("StaticFieldLeak")
    private static volatile MessageOverlayWindowManager INSTANCE;
    private static final String TAG = "MessageOverlayWindow";
    private static final int DIRECTION_TOP = 1;
    private static final int DIRECTION_BOTTOM = 2;
    /**
     * Distance at which the banner is fully transparent and the slide-out stops. It starts as the
     * screen height and is replaced by the banner's measured height once the view has been laid
     * out.
     */
    private int mMaxOffsetDistance = DisplayUtils.getScreenHeight();
    /**
     * Posted four seconds after each new message, and removed when the user touches down so the
     * banner does not close under the finger.
     */
    private Runnable mDismissWindowRunnable = new Runnable() {
        @Override
        public void run() {
            dismiss();
        }
    };
    /**
     * True while a slide-out loop runs. onTouchUp does nothing while it is set, and a new message
     * clears it, which ends the loop.
     */
    private boolean mDisappearing;
    private GestureDetector mDisappearGestureDetector;
    /**
     * JSON of the message currently shown; a tap uses it to choose where to go.
     */
    private String mMsgJsonStr;

    private MessageOverlayWindowManager() {
    }

    /**
     * Moves the banner 66 pixels per handler step, down for DIRECTION_BOTTOM and up otherwise,
     * fading it through layoutWithAlpha until dismiss removes it. Example: with a measured height
     * of 288, an upward slide from top 0 steps through -66, -132 and on to -396, and the step that
     * reads bottom -42 calls dismiss.
     */
    private void disappear(int direction) {
        mDisappearing = true;
        final int speed = direction == DIRECTION_BOTTOM ? 66 : -66;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                View overlayView = mOverlayView;
                if (overlayView != null && mDisappearing) {
                    int top = overlayView.getTop();
                    int bottom = overlayView.getBottom();
                    layoutWithAlpha(overlayView.getLeft(), top + speed, overlayView.getRight(), bottom + speed);
                    // Tested against the position read before this step's move, so one more step
                    // runs after an edge is crossed. The loop stops posting once dismiss has
                    // nulled mOverlayView or a new message has reset mDisappearing.
                    if (top >= mMaxOffsetDistance || bottom <= 0) {
                        dismiss();
                    } else {
                        mHandler.post(this);
                    }
                }
            }
        });
    }

    /**
     * Locks on the parent class rather than this one; the second check inside the lock keeps two
     * threads from each building an instance.
     */
    public static MessageOverlayWindowManager getInstance() {
        if (INSTANCE == null) {
            synchronized (OverlayWindowManager.class) {
                if (INSTANCE == null) {
                    INSTANCE = new MessageOverlayWindowManager();
                }
            }
        }
        return INSTANCE;
    }

    /**
     * Built once and reused for every banner; the callbacks read the current mOverlayView and
     * mMsgJsonStr each time rather than capturing them.
     */
    private void initDisappearGestureDetector(Context context) {
        if (mDisappearGestureDetector != null) {
            return;
        }
        mDisappearGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Stops the auto-close for the rest of this banner's life. After this, the banner
                // leaves only by the slide-out that onTouchUp or onFling starts.
                mHandler.removeCallbacks(mDismissWindowRunnable);
                return false;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                View overlayView = mOverlayView;
                if (overlayView != null) {
                    // distanceY is the previous position minus the current one, so it is negated
                    // to follow the finger: a 20 px downward drag gives changeY 20. Only the
                    // vertical offset changes.
                    int changeY = (int) -distanceY;
                    layoutWithAlpha(overlayView.getLeft(), overlayView.getTop() + changeY, overlayView.getRight(), overlayView.getBottom() + changeY);
                }
                return false;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // Direction comes from where the gesture ended relative to where it began; the
                // speed is ignored. The touch listener feeds the detector before calling
                // onTouchUp, so a fling sets mDisappearing first and the release then starts no
                // second loop.
                if (e2.getY() > e1.getY()) {
                    disappear(DIRECTION_BOTTOM);
                } else {
                    disappear(DIRECTION_TOP);
                }
                return false;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // Needs a stored message and a logged-in account. The release has already reached
                // onTouchUp, so the banner is sliding away while the jump happens.
                if (!TextUtils.isEmpty(mMsgJsonStr)) {
                    if (!AccountManager.getInstance().isLogin()) {
                        return false;
                    }

                    toJump(mMsgJsonStr);
                }
                return false;
            }
        });
    }

    /**
     * Moves the view within its window and sets alpha to the share of mMaxOffsetDistance not yet
     * covered. Example: with a distance of 288, top -72 gives alpha 216/288 = 0.75, and top 0
     * gives 1.
     */
    private void layoutWithAlpha(int l, int t, int r, int b) {
        View overlayView = mOverlayView;
        if (overlayView != null) {
            overlayView.layout(l, t, r, b);
            overlayView.setAlpha((float) (mMaxOffsetDistance - Math.abs(overlayView.getTop())) / mMaxOffsetDistance);
        }
    }

    private void onTouchUp() {
        if (!mDisappearing) {
            View overlayView = mOverlayView;
            if (overlayView != null) {
                int top = overlayView.getTop();
                // A banner dragged downward at all slides out the bottom. One at or above its
                // resting place, including after a plain tap, slides out the top.
                if (top > 0) {
                    //完全滑出去
                    disappear(DIRECTION_BOTTOM);
                } else {
                    disappear(DIRECTION_TOP);
                }
            }
        }
    }

    /**
     * The four-second close timer is reset before parsing, so it restarts even if the JSON cannot
     * be read. Any exception is printed and dropped, and the remaining steps are skipped.
     */
    private void setNewMessageContent(final Context context, String newMessageJson) {
        mHandler.removeCallbacks(mDismissWindowRunnable);
        mHandler.postDelayed(mDismissWindowRunnable, 4000L);
        try {
            JSONObject jsonObject = new JSONObject(newMessageJson);
            String message = jsonObject.optString("message");
            String type = jsonObject.optString("type");
            String subtitle = null;
            String avatarUrl = null;
            // extra holds a second JSON document inside a string; its subtitle and avatar feed
            // only the follow_live branch and the fallback branch.
            String extraString = jsonObject.optString("extra");
            if (!TextUtils.isEmpty(extraString)) {
                JSONObject extra = new JSONObject(extraString);
                subtitle = extra.optString("subtitle");
                avatarUrl = extra.optString("avatar");
            }
            // Stored only after both parses succeed, so a tap opens the last message that parsed.
            mMsgJsonStr = newMessageJson;

            RemixStat.statPushAppExpose(newMessageJson);
            SimpleDraweeView avatar = mOverlayView.findViewById(R.id.avatar);
            LottieAnimationView lavAnimView = mOverlayView.findViewById(R.id.lav_avatar);
            TextView name = mOverlayView.findViewById(R.id.name);
            TextView content = mOverlayView.findViewById(R.id.content);
            TextView tvLiving = mOverlayView.findViewById(R.id.tv_living);

            // Types handled explicitly get a fixed icon or title and stop the avatar animation,
            // except follow_live, which plays it.
            tvLiving.setVisibility(TextUtils.equals("follow_live", type) ? View.VISIBLE : View.GONE);
            if (TextUtils.equals("family_notice", type)) {
                avatar.setImageResource(R.drawable.family_notice);
                lavAnimView.setVisibility(View.INVISIBLE);
                lavAnimView.pauseAnimation();
                content.setText(message);
                name.setText(R.string.msg_drawer_message_family);
            } else if (TextUtils.equals("article_reply", type)) {
                avatar.setImageResource(R.drawable.message_notice);
                lavAnimView.setVisibility(View.INVISIBLE);
                lavAnimView.pauseAnimation();
                content.setText(message);
                name.setText(R.string.msg_drawer_like_your_works);
                name.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            } else if (TextUtils.equals("user_follow", type)) {
                avatar.setImageResource(R.drawable.message_notice);
                lavAnimView.setVisibility(View.INVISIBLE);
                lavAnimView.pauseAnimation();
                content.setText(message);
                name.setText(R.string.msg_drawer_follow);
            } else if ("follow_live".equals(type)) {
                if (TextUtils.isEmpty(subtitle)) {
                    name.setText(R.string.msg_drawer_live);
                } else {
                    name.setText(subtitle);
                }
                if (!TextUtils.isEmpty(subtitle) && !TextUtils.isEmpty(message)) {
                    // Drops a leading repeat of the subtitle from the body: subtitle "abc" with
                    // message "abc is live" shows "is live". When either one is empty, the fixed
                    // living text is shown instead.
                    if (message.startsWith(subtitle)) {
                        content.setText(message.substring(subtitle.length()).trim());
                    } else {
                        content.setText(message);
                    }
                } else {
                    content.setText(R.string.msg_drawer_living);
                }
                if (!TextUtils.isEmpty(avatarUrl)) {
                    avatar.setImageURI(avatarUrl);
                } else {
                    avatar.setImageResource(R.mipmap.ic_launcher);
                }
                lavAnimView.setVisibility(View.VISIBLE);
                lavAnimView.playAnimation();
            } else if ("system_notice".equals(type)) {
                avatar.setImageResource(R.mipmap.ic_launcher);
                lavAnimView.setVisibility(View.INVISIBLE);
                lavAnimView.pauseAnimation();
                name.setText(R.string.msg_drawer_system);
                content.setText(message);
            } else if (TextUtils.isEmpty(type)) {
                avatar.setImageResource(R.mipmap.ic_launcher);
                lavAnimView.setVisibility(View.INVISIBLE);
                lavAnimView.pauseAnimation();
                name.setText(R.string.msg_drawer_system);
                content.setText(message);
            } else {
                // Any other type uses the URL and subtitle from extra as given, and leaves the
                // animation view as the previous message set it.
                avatar.setImageURI(avatarUrl);
                name.setText(subtitle);
                content.setText(message);
            }
            // Posted to the view rather than read now, so the height comes from the view once it
            // has been measured; from then on drags and slide-outs use the banner's own height as
            // the fade distance.
            mOverlayView.post(new Runnable() {
                @Override
                public void run() {
                    if (mOverlayView != null) {
                        mMaxOffsetDistance = mOverlayView.getMeasuredHeight();
                    }
                }
            });
            // Reinstalled for each message. Returning true keeps all touches on the banner, and
            // ACTION_UP is checked only after the detector has seen it.
            mOverlayView.setOnTouchListener(new View.OnTouchListener() {
                @SuppressLint("ClickableViewAccessibility")
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    mDisappearGestureDetector.onTouchEvent(event);
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        onTouchUp();
                    }
                    return true;
                }
            });
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Records the click, then builds the redirect intent from the type and the extra object, using
     * an empty object when extra is absent. Failures are printed and ignored.
     */
    private void toJump(String messageJson) {
        try {
            RemixStat.statPushAppClick(messageJson);
            JSONObject jsonObject = new JSONObject(messageJson);
            String type = jsonObject.optString("type");
            JSONObject extraJsonObject = new JSONObject();
            String extraString = jsonObject.optString("extra");
            if (!TextUtils.isEmpty(extraString)) {
                extraJsonObject = new JSONObject(extraString);
            }
            Context context = AppHelper.getInstance().getAppContext();
            context.startActivity(NotificationHelper.getRedirectIntent(context, type, extraJsonObject));
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing while notifications are disabled. If a banner is already attached, only its
     * content and timer change and a running slide-out stops; it is not added again.
     */
    public void showNewMessageWindow(Context context, String newMessageJson) {
        if (!NotificationUtils2.getCanShowNotification()) {
            RemixLogger.e(TAG, "disabled show new message");
            return;
        }
        if (mOverlayView != null) {
            RemixLogger.e(TAG, "view is already added here, directly set new message content");
            // Clearing mDisappearing ends a running slide-out. requestLayout lets the next layout
            // pass return the view to its place in the window, undoing offsets that layout() set
            // during a drag or slide.
            mDisappearing = false;
            mOverlayView.setAlpha(1f);
            mOverlayView.requestLayout();
            setNewMessageContent(context, newMessageJson);
            return;
        }

        mDisappearing = false;
        initDisappearGestureDetector(context);
        // Content is filled before the window is added, so the close timer is already counting
        // when the banner appears.
        mOverlayView = LayoutInflater.from(context).inflate(R.layout.view_new_message, null);
        setNewMessageContent(context, newMessageJson);

        // Full screen width less 2 dp on each side, 96 dp tall, placed just below the status bar.
        int marginLeft = DisplayUtils.dp2Px(2);
        int marginTop = DisplayUtils.getStatusBarHeight();

        int width = DisplayUtils.getScreenExactWidth() - marginLeft * 2;
        int height = DisplayUtils.dp2Px(96);
        addView(context, mOverlayView, width, height, marginLeft, marginTop);
    }
}
