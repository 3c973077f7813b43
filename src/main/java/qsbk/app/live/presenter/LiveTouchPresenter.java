/*
 * Turns touch drags on a live room screen into scrolling: sideways drags slide the content layer
 * up to one screen width either way, and vertical drags, where allowed, move the room away while a
 * blurred preview of the neighbouring room follows. onTouch fixes the gesture's direction once per
 * gesture, on the first move beyond 10 px, and a release with no direction set counts as a tap. On
 * release, scrollTo animates the dragged view to a snapped offset, and its listeners swap the gift
 * layer and the close button or start the room switch. mDirection, mVerticalUp and the last touch
 * point are shared by the touch events of one gesture and by the animation callbacks.
 */
package qsbk.app.live.presenter;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.facebook.drawee.view.SimpleDraweeView;

import qsbk.app.core.model.CommonVideo;
import qsbk.app.core.utils.DisplayUtils;
import qsbk.app.core.utils.AppHelper;
import qsbk.app.core.utils.RemixLogger;
import qsbk.app.live.R;
import qsbk.app.live.ui.LiveBaseActivity;
import qsbk.app.live.ui.LivePullActivity;
import qsbk.app.live.ui.StreamMediaActivity;
import qsbk.app.live.ui.helper.LiveHelper;
import qsbk.app.live.utils.VibrationHelper;
import qsbk.app.live.widget.gift.LargeGiftLayout;

public class LiveTouchPresenter extends LivePresenter implements View.OnTouchListener {
    private static final String TAG = "LiveTouchPresenter";
    /**
     * UNKNOWN means the gesture is claimed but scrolls nothing; NONE means no direction has been
     * chosen yet, and is also the resting state between gestures.
     */
    public static final int UNKNOWN = 0;
    public static final int HORIZONTAL = 2;
    public static final int VERTICAL = 3;
    public static final int NONE = -1;
    /**
     * Scroll limits and snap thresholds are measured against these screen sizes.
     */
    public final int mScreenWidth = DisplayUtils.getScreenWidth();
    public final int mScreenHeight = DisplayUtils.getScreenExactHeight();
    /**
     * Raw coordinates of the previous event; both being zero is read as "not set" and is restored
     * on ACTION_UP.
     */
    private int mLastX;
    private int mLastY;
    private int mDownX;
    private int mDownY;
    private int mOffsetX;
    private int mOffsetY;
    private int mDirection = NONE;
    /**
     * Null means the preview has not been set up for the current vertical drag; otherwise it holds
     * whether that drag runs up from the down point.
     */
    private Boolean mVerticalUp = null;
    /**
     * Inflated on first use and inserted at index 0 of the content root so that it draws beneath
     * the room's own views.
     */
    private View mNextView;
    /**
     * Neighbour shown in the preview; while it is null a vertical release always snaps back.
     */
    private CommonVideo mSwitchLive;

    private FrameLayout mContentContainer;
    private LargeGiftLayout mLargeGiftAnimLayout;
    private ViewGroup mRootView;
    private View mContainer;

    public LiveTouchPresenter(FragmentActivity activity) {
        super(activity);
        mRootView = findViewById(android.R.id.content);
        mContainer = findViewById(R.id.container);
        mContentContainer = findViewById(R.id.layout_content);
        mLargeGiftAnimLayout = findViewById(R.id.large_gift_anim);
    }

    private View getDecorView() {
        return mBaseActivity.getWindow().getDecorView();
    }

    /**
     * Vertical switching needs a LivePullActivity with no mic connection in progress, and a touch
     * that is not on the activity's recycler view.
     */
    public boolean isAllowVerticalScrollSwitchLive(final View v) {
        return mActivity instanceof LivePullActivity && !mActivity.isMicConnecting() && v != mActivity.mRecyclerView;
    }

    /**
     * Stays true from classification, or from an intercepted down, until the snap animation ends.
     */
    public boolean isScrolling() {
        return mDirection != NONE;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(final View v, MotionEvent event) {
        // Raw screen coordinates are used so that scrolling the touched views does not shift the
        // reference point.
        int y = (int) event.getRawY();
        int x = (int) event.getRawX();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                mDownX = x;
                mLastX = x;
                mDownY = y;
                mLastY = y;
                // An intercepted tap marks the gesture UNKNOWN, so moves never classify it and
                // ACTION_UP only resets the scroll, without sending a love.
                if (mBaseActivity instanceof StreamMediaActivity && ((StreamMediaActivity) mBaseActivity).onInterceptTapPressed()) {
                    mDirection = UNKNOWN;
                } else {
                    mDirection = NONE;
                }
            }
            break;
            case MotionEvent.ACTION_MOVE: {
                // A move arriving after ACTION_UP cleared the point, without a fresh down, is
                // seeded here so that its first offset is zero.
                if (mLastX == 0 && mLastY == 0) {
                    mLastX = mDownX = x;
                    mLastY = mDownY = y;
                }
                boolean show = false;
                if (mDirection == NONE) {
                    int dx = Math.abs(mDownX - x);
                    int dy = Math.abs(mDownY - y);
                    // Ties go to horizontal: dx 15 and dy 15 give HORIZONTAL, while dx 5 and dy 30
                    // give VERTICAL only when vertical switching is allowed.
                    if (dx > 10 || dy > 10) {
                        if (dx >= dy) {
                            mDirection = HORIZONTAL;
                        } else if (isAllowVerticalScrollSwitchLive(v)) {
                            // lazily add the preview of the neighbouring live room below the content
                            if (mNextView == null) {
                                mNextView = LayoutInflater.from(mBaseActivity).inflate(R.layout.live_next_view, mRootView, false);
                                mRootView.addView(mNextView, 0);
                            }
                            if (mNextView != null) {
                                mDirection = VERTICAL;
                                show = true;
                            } else {
                                mDirection = UNKNOWN;
                            }
                        } else {
                            mDirection = UNKNOWN;
                        }
                    }
                    // The preview stays hidden below the threshold and for any outcome other than
                    // VERTICAL.
                    if (mNextView != null) {
                        mNextView.setVisibility(show ? View.VISIBLE : View.GONE);
                    }
                }
                // Offsets are deltas since the previous event, not since the down point.
                mOffsetX = x - mLastX;
                mOffsetY = y - mLastY;
                if (mDirection == HORIZONTAL) {
                    // A negative scroll delta makes the content follow the finger: a 20 px drag to
                    // the right lowers scrollX by 20, and the result is clamped to plus or minus
                    // the screen width.
                    mContentContainer.scrollBy(-mOffsetX, 0);
                    if (mContentContainer.getScrollX() > mScreenWidth) {
                        mContentContainer.scrollTo(mScreenWidth, 0);
                    } else if (mContentContainer.getScrollX() < -mScreenWidth) {
                        mContentContainer.scrollTo(-mScreenWidth, 0);
                    }
                } else if (mDirection == VERTICAL) {
                    // Direction is measured from the down point, so dragging back past it flips
                    // the preview to the other neighbour.
                    boolean currentVerticalUp = (mDownY - y) > 0;
                    // refresh the preview only when the swipe direction changes
                    if (mVerticalUp == null || mVerticalUp != currentVerticalUp) {
                        mVerticalUp = currentVerticalUp;
                        mSwitchLive = mVerticalUp ? LiveHelper.getNextLive(false) : LiveHelper.getPrevLive(false);
                        SimpleDraweeView ivNext = mNextView.findViewById(R.id.iv_next);
                        if (mSwitchLive != null) {
                            AppHelper.getInstance().getImageProvider().loadBlurImage(ivNext, mSwitchLive.getLiveBgUrl(), 5, 10);
                        } else {
                            ivNext.setImageURI((String) null);
                        }
                        View containerNext = mNextView.findViewById(R.id.container_next);
                        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) containerNext.getLayoutParams();
                        // The preview starts one screen height below the screen for an up swipe,
                        // or above it for a down swipe, and then moves in step with mContainer.
                        layoutParams.gravity = mVerticalUp ? Gravity.TOP : Gravity.BOTTOM;
                        containerNext.setLayoutParams(layoutParams);
                        containerNext.setAlpha(1);
                        TextView nextTv = mNextView.findViewById(R.id.tv_next);
                        nextTv.setText(mVerticalUp ? "上滑进入下一个直播间" : "下滑进入上一个直播间");
                        mNextView.findViewById(R.id.iv_arrow_up).setVisibility(mVerticalUp ? View.VISIBLE : View.GONE);
                        mNextView.findViewById(R.id.iv_arrow_down).setVisibility(mVerticalUp ? View.GONE : View.VISIBLE);
                        mNextView.scrollTo(0, mVerticalUp ? -mScreenHeight : mScreenHeight);
                    }
                    mContainer.scrollBy(0, -mOffsetY);
                    mNextView.scrollBy(0, -mOffsetY);
                }
                RemixLogger.d(TAG, "onTouch direction " + mDirection + " verticalUp " + mVerticalUp + " offsetY " + mOffsetY + " nextView " + (mNextView != null ? mNextView.getScrollY() : ""));
                mLastY = y;
                mLastX = x;
            }
            break;
            case MotionEvent.ACTION_UP: {
                // A horizontal release commits only past a quarter width in the direction already
                // scrolled; with width 1080 the threshold is 270, so a 300 px leftward drag snaps
                // to 1080.
                if (mDirection == HORIZONTAL) {
                    int offset = mDownX - x;
                    if (mContentContainer.getScrollX() > 0 && offset > mScreenWidth / 4) {
                        scrollTo(mContentContainer, mScreenWidth);
                    } else if (mContentContainer.getScrollX() < 0 && offset < -mScreenWidth / 4) {
                        scrollTo(mContentContainer, -mScreenWidth);
                    } else {
                        scrollTo(mContentContainer, 0);
                    }
                } else if (mDirection == VERTICAL) {
                    int offset = mDownY - y;
                    // A vertical release needs a neighbour and a drag over a fifth of the height;
                    // with height 1920 a 400 px upward drag passes the 384 px threshold.
                    if (mSwitchLive != null && mContainer.getScrollY() > 0 && offset > mScreenHeight / 5) {
                        scrollTo(mContainer, mScreenHeight);
                    } else if (mSwitchLive != null && mContainer.getScrollY() < 0 && offset < -mScreenHeight / 5) {
                        scrollTo(mContainer, -mScreenHeight);
                    } else {
                        scrollTo(mContainer, 0);
                    }
                } else if (mDirection == UNKNOWN) {
                    resetViewScroll();
                } else if (mDirection == NONE && mActivity != null && !mActivity.mPkPresenter.onInterceptTouchEvent(v)) {
                    mActivity.doSendLove();
                    resetViewScroll();
                }
                mLastX = mLastY = 0;
            }
            break;
        }
        // The event is still passed to the view's own handler, and that handler's result is
        // returned.
        return v.onTouchEvent(event);
    }

    /**
     * Also clears any scroll left on the window's decor view.
     */
    private void resetViewScroll() {
        getDecorView().scrollTo(0, 0);
        mContentContainer.scrollTo(0, 0);
        mContainer.scrollTo(0, 0);
    }

    /**
     * Animates the current scroll along the axis chosen by mDirection to offset over 250 ms; any
     * move away from zero first stops the decor presenter's animation.
     */
    private void scrollTo(final View v, final int offset) {
        if (offset != 0 && mActivity != null) {
            mActivity.mDecorPresenter.stopAnimation(true);
        }
        int to;
        if (mDirection == VERTICAL) {
            to = v.getScrollY();
        } else {
            to = v.getScrollX();
        }
        ValueAnimator anim = ValueAnimator.ofInt(to, offset);
        anim.addUpdateListener(animation -> applyScrollAnimation(v, to, animation));
        anim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                v.setEnabled(false);
                // Sliding away hides the large gift layer at the start and shows the close-scroll
                // button at the end; sliding back hides the button at the start and shows the gift
                // layer at the end.
                if (mDirection == HORIZONTAL) {
                    if (offset == 0) {
                        if (mActivity != null && mActivity.btnCloseScroll != null) {
                            mActivity.btnCloseScroll.setVisibility(View.GONE);
                        }
                    } else {
                        mLargeGiftAnimLayout.clearAnim();
                        mLargeGiftAnimLayout.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (mDirection == HORIZONTAL) {
                    if (offset == 0) {
                        mLargeGiftAnimLayout.setVisibility(View.VISIBLE);
                    } else {
                        if (mActivity != null && mActivity.btnCloseScroll != null) {
                            mActivity.btnCloseScroll.setVisibility(View.VISIBLE);
                        }
                    }
                } else {
                    if (mDirection == VERTICAL) {
                        if (offset != 0) {
                            // The six alpha keyframes sit at 300 ms steps, so the view stays
                            // invisible for 900 ms, reaches 0.5 at 1200 ms and 1 at 1500 ms; at
                            // its start the view is scrolled home and switchLive receives the
                            // neighbour fetched with true.
                            ObjectAnimator next = ObjectAnimator.ofFloat(v, View.ALPHA, 0f, 0f, 0f, 0f, 0.5f, 1f).setDuration(1500);
                            next.addListener(new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationStart(Animator animation) {
                                    v.scrollTo(0, 0);
                                    CommonVideo nextVideo = mVerticalUp ? LiveHelper.getNextLive(true) : LiveHelper.getPrevLive(true);
                                    if (nextVideo != null) {
                                        ((LivePullActivity) mActivity).switchLive(nextVideo);
                                    }
                                }
                            });
                            next.start();
                            VibrationHelper.vibrator(5);
                        }
                        // Cleared so that the next vertical drag rebuilds the preview for its own
                        // direction.
                        mVerticalUp = null;
                    }
                }
                // Direction is reset only here, because the update listener reads it on every
                // frame until the animation ends.
                mDirection = NONE;
                v.setEnabled(true);
            }
        });
        anim.setDuration(250);
        anim.start();
    }

    /**
     * The sign of from tells which side the preview sits on: for an up swipe the preview's scrollY
     * is offset minus the height, so at offset equal to the height it fills the screen, while its
     * label fades as the fraction nears 1.
     */
    private void applyScrollAnimation(View v, int from, ValueAnimator animation) {
        int offset = (int) animation.getAnimatedValue();
        if (mDirection == HORIZONTAL) {
            v.scrollTo(offset, 0);
        } else if (mDirection == VERTICAL) {
            v.scrollTo(0, offset);
            if (from >= 0) {
                mNextView.scrollTo(0, offset - mScreenHeight);
            } else {
                mNextView.scrollTo(0, offset + mScreenHeight);
            }
            mNextView.findViewById(R.id.container_next).setAlpha(1 - animation.getAnimatedFraction());
        }
    }

    /**
     * Maps offset 0 to 200 and a full width to 0; with width 1080, an offset of 540 gives 100.
     */
    private int getAlpha(int offset) {
        return (int) (((float) mScreenWidth - offset) * 200f / mScreenWidth);
    }
}
