/*
 * Shows a live stream in one floating window that can be dragged over the app's screens, kept as a
 * lazily created singleton. show(live, url, width, height) stores the stream and works out the
 * view size, then show() checks the stream, its size, the user switch, the attached activity and
 * the overlay permission. If all pass, it creates or reuses a LiveOverlayView and places it at a
 * side edge within fixed top and bottom margins. A touch listener drags the view and snaps it
 * sideways, and a single tap opens the live detail page. dismiss() clears the stored stream, so
 * show() with no arguments dismisses again until a new stream is passed in.
 */
package qsbk.app.remix.ui.widget.overlay;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.bytedance.applog.tracker.Tracker;
import com.google.android.exoplayer2.video.VideoListener;

import qsbk.app.core.model.CommonVideo;
import qsbk.app.core.utils.AppHelper;
import qsbk.app.core.utils.AppSettings;
import qsbk.app.core.utils.DisplayUtils;
import qsbk.app.core.utils.RemixLogger;
import qsbk.app.core.utils.ToastUtils;
import qsbk.app.live.ui.LiveBaseActivity;
import qsbk.app.live.utils.LiveUtils;
import qsbk.app.live.utils.OverlayWindowUtils;
import qsbk.app.remix.R;

public class LiveOverlayWindowManager extends OverlayWindowManager {
    protected static final java.lang.String TAG = "LiveOverlayWindow";
    /**
     * The screen size is read once when the singleton is built and never reassigned here.
     */
    private int mWindowWidth = DisplayUtils.getScreenWidth();
    private int mWindowHeight = DisplayUtils.getScreenHeight();

    private int mHorizontalSpace = DisplayUtils.dp2Px(12);
    private int mTopSpace = DisplayUtils.dp2Px(84);
    private int mBottomSpace = DisplayUtils.dp2Px(50);
    private CommonVideo mLive;
    private LiveOverlayView mOverlayView;
    private int mLiveWidth;
    private int mLiveHeight;
    /**
     * These two values do two jobs: an incoming 450x400 size switches PK mode on, and in PK mode
     * they are also the view size in pixels, e.g. a 450x400 stream gives a 450-pixel-wide view.
     */
    private int mLivePKWidth = 450;
    private int mLivePKHeight = 400;
    private GestureDetector mGestureDetector;
    private boolean mPKModeOn = false;

    private void onCloseClicked(View v) {
        Tracker.onClick(v);
        AppSettings settings = AppSettings.INSTANCE;
        // The stored count makes the tip appear on the first three close clicks only, across app
        // runs.
        int n = settings.getLiveOverlayCloseClicked();
        if (n < 3) {
            ToastUtils.Short(AppHelper.getString(R.string.live_overlay_close_tips, AppHelper.getString(R.string.live_ovo_confirm)));
            settings.setLiveOverlayCloseClicked(n + 1);
        }
        dismiss();
    }

    private boolean canShowLiveOverlay() {
        // A status of 0, a missing stream, a non-positive size or the user switch being off each
        // block the overlay.
        return mLive != null && mLive.status != 0 && mLiveWidth > 0 && mLiveHeight > 0 && AppSettings.INSTANCE.getLiveOverlaySwitch();
    }

    private LiveOverlayWindowManager() {
    }

    @SuppressLint("StaticFieldLeak")
    private volatile static LiveOverlayWindowManager INSTANCE;

    /**
     * Double-checked locking; the volatile field keeps a half-built instance from being seen by
     * another thread.
     */
    public static LiveOverlayWindowManager getInstance() {
        if (INSTANCE == null) {
            synchronized (OverlayWindowManager.class) {
                if (INSTANCE == null) {
                    INSTANCE = new LiveOverlayWindowManager();
                }
            }
        }
        return INSTANCE;
    }

    @Override
    public void dismiss() {
        // Clearing the stream makes canShowLiveOverlay() false, so a later show() without
        // arguments dismisses instead of showing.
        mLive = null;
        removeOverlayViewSafety();
    }

    public boolean hasLive() {
        return mLive != null;
    }

    /**
     * The view stays attached and keeps playing, so show() can make it visible again without
     * rebuilding it.
     */
    public void hide() {
        if (mOverlayView != null) {
            mOverlayView.setVisibility(View.GONE);
        }
    }

    public void removeOverlayViewSafety() {
        if (mOverlayView != null) {
            // Playback is stopped before the view leaves the window.
            mOverlayView.stopLive();
            removeViewSafety(mOverlayView);
            mOverlayView = null;
        }
    }

    public void show(CommonVideo live, String liveUrl, int liveWidth, int liveHeight) {
        mLive = live;
        // A stream reported with the PK size is shown with a fixed size.
        mPKModeOn = liveWidth == mLivePKWidth && liveHeight == mLivePKHeight;
        if (!mPKModeOn) {
            mLiveWidth = liveWidth;
            mLiveHeight = liveHeight;
        } else {
            mLiveWidth = DisplayUtils.dp2Px(135);
            mLiveHeight = DisplayUtils.dp2Px(240);
        }
        // Wide streams are capped at half the screen width, keeping the aspect ratio: 1920x1080 on
        // a 1080-pixel screen gives 540 wide and 540*1080/1920 = 303 high.
        if (liveWidth > liveHeight && liveWidth > mWindowWidth / 2) {
            mLiveWidth = mWindowWidth / 2;
            mLiveHeight = mLiveWidth * liveHeight / liveWidth;
            show();
            return;
        }
        // Tall streams are capped at a third of the screen height: 720x1280 on a 2340-pixel screen
        // gives 780 high and 780*720/1280 = 438 wide. A square size takes neither branch.
        if (liveWidth < liveHeight && liveHeight > mWindowHeight / 3) {
            mLiveHeight = mWindowHeight / 3;
            mLiveWidth = mLiveHeight * liveWidth / liveHeight;
            show();
            return;
        }
        show();
    }

    /**
     * Returns the permission state at call time, not the dialog outcome; the dialog appears only
     * when permission is missing and the context is a non-finishing Activity.
     */
    public boolean showOverlayPermissionRequestDialogIfRequired(Context context) {
        boolean hasPermission = OverlayWindowUtils.checkPermission(context);
        if (!hasPermission && context instanceof Activity && !((Activity) context).isFinishing()) {
            AlertDialog dialog = new AlertDialog.Builder(context, R.style.Theme_AppCompat_Light_Dialog_Alert)
                    .setTitle(context.getString(R.string.live_overlay_permission_tips))
                    .setPositiveButton(context.getString(R.string.noble_immediately) + context
                            .getString(R.string.live_ovo_disturb_enable), (dialogInterface, which) -> {
                        Tracker.onClick(dialogInterface, which);
                        OverlayWindowUtils.jumpManageOverlayPermission(context);
                    })
                    .setNegativeButton(context.getString(R.string.audio_room_ignore), (dialogInterface, which) -> {
                        Tracker.onClick(dialogInterface, which);
                        ToastUtils.Short(context.getString(R.string.live_overlay_close_tips, context.getString(R.string.live_ovo_disturb_enable)));
                        // Turning the switch off makes canShowLiveOverlay() fail on later calls
                        // until the setting is turned back on.
                        AppSettings.INSTANCE.setLiveOverlaySwitch(false);
                    })
                    .setCancelable(false)
                    .create();
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        }
        return hasPermission;
    }

    private int getViewHeight() {
        // In PK mode the fixed PK pixel size wins over the size computed in show(live, ...).
        return !mPKModeOn ? mLiveHeight : mLivePKHeight;
    }

    private int getViewWidth() {
        return !mPKModeOn ? mLiveWidth : mLivePKWidth;
    }

    @SuppressLint("ClickableViewAccessibility")
    public void show() {
        Activity activity = AppHelper.getInstance().getAttachedActivity();
        // Because of short-circuiting, the permission dialog is only considered once the stream,
        // the activity and the screen type have passed.
        if (canShowLiveOverlay() && activity != null && !(activity instanceof LiveBaseActivity) && showOverlayPermissionRequestDialogIfRequired(activity)) {
            // A view that is still playing is only made visible again; its position and size stay
            // as they are.
            if (mOverlayView != null && mOverlayView.isPlaying()) {
                if (mOverlayView.getVisibility() != View.VISIBLE) {
                    mOverlayView.setVisibility(View.VISIBLE);
                }
                return;
            } else if (mOverlayView == null) {
                // Built with the application context rather than the activity, so the view is not
                // tied to one screen.
                mOverlayView = new LiveOverlayView(AppHelper.getInstance().getAppContext());
                mOverlayView.setOnTouchListener(new View.OnTouchListener() {
                    // The touch-down offset inside the view is kept so the view stays under the
                    // same point of the finger instead of jumping.
                    float mTouchStartX = 0;
                    float mTouchStartY = 0;
                    float x;
                    float y;

                    private void onAnimatedX(ValueAnimator it) {
                        x = (Float) it.getAnimatedValue();
                        updateViewLayout();
                    }

                    private void updateViewLayout() {
                        if (mParams != null && mWindowManager != null && mOverlayView != null) {
                            // X follows the finger freely, while Y is held between mTopSpace and
                            // the screen height minus the view height and mBottomSpace; e.g. 2340
                            // - 780 - 150 gives a lowest top of 1410.
                            mParams.x = (int) (x - mTouchStartX);
                            float a = y - mTouchStartY;
                            float maxH = mWindowHeight - getViewHeight() - mBottomSpace;
                            if (a > maxH) {
                                a = maxH;
                            } else if (a < mTopSpace) {
                                a = mTopSpace;
                            }
                            mParams.y = (int) a;
                            try {
                                mWindowManager.updateViewLayout(mOverlayView, mParams);
                            } catch (Throwable e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        x = event.getRawX();
                        y = event.getRawY();
                        switch (event.getAction()) {
                            case MotionEvent.ACTION_DOWN:
                                mTouchStartX = event.getX();
                                mTouchStartY = event.getY();
                                break;
                            case MotionEvent.ACTION_UP:
                                // Snap to the nearer horizontal edge.
                                float dstX = x > mWindowWidth / 2F ? mWindowWidth - getViewWidth() - mHorizontalSpace : mHorizontalSpace;
                                // Animating the raw X towards dstX plus the touch offset leaves
                                // mParams.x equal to dstX when the slide ends; nothing runs if the
                                // view is already there.
                                float oldX = x;
                                if (oldX != (dstX + mTouchStartX)) {
                                    ValueAnimator valueAnimator = ValueAnimator.ofFloat(oldX, dstX + mTouchStartX);
                                    valueAnimator.setDuration(400);
                                    valueAnimator.addUpdateListener(animation -> onAnimatedX(animation));
                                    valueAnimator.addListener(new AnimatorListenerAdapter() {

                                        @Override
                                        public void onAnimationStart(Animator animation) {
                                            super.onAnimationStart(animation);
                                            if (mOverlayView != null) {
                                                // The view is disabled while it slides and enabled
                                                // again at the end. The offsets are then reset; the
                                                // next touch-down sets them again.
                                                mOverlayView.setEnabled(false);
                                            }
                                        }

                                        @Override
                                        public void onAnimationEnd(Animator animation) {
                                            super.onAnimationEnd(animation);
                                            if (mOverlayView != null) {
                                                mOverlayView.setEnabled(true);
                                            }
                                            mTouchStartY = 0;
                                            mTouchStartX = 0;
                                        }
                                    });
                                    valueAnimator.start();
                                }
                                break;
                            case MotionEvent.ACTION_MOVE:
                                updateViewLayout();
                                break;
                            default:
                                break;
                        }
                        // Every event also goes to the gesture detector, whose result is returned.
                        // The detector is created below, before the view is added and can get
                        // touches.
                        return mGestureDetector.onTouchEvent(event);
                    }
                });
                mOverlayView.setOnCloseClickListener(v -> onCloseClicked(v));
                mGestureDetector = new GestureDetector(activity, new GestureDetector.SimpleOnGestureListener() {

                    @Override
                    public boolean onSingleTapConfirmed(MotionEvent e) {
                        // The detail page opens only for a stream that has not ended, but the
                        // overlay is dismissed either way.
                        if (mOverlayView != null && !mOverlayView.isLiveEnded()) {
                            com.alibaba.android.arouter.launcher.ARouter.getInstance().build("/live/detail")
                                    .withSerializable("live", mLive)
                                    .navigation();
                        }
                        dismiss();
                        return false;
                    }
                });
                LiveUtils.setCornerAfterLollipop(mOverlayView, DisplayUtils.dp2Px(5));
            }
            mOverlayView.addVideoListener(new VideoListener() {
                @Override
                public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
                    // Acts only when the decoded video's orientation differs from the window's
                    // current shape, e.g. a portrait window receiving a landscape frame.
                    if (mParams != null && mWindowManager != null && mOverlayView != null && ((mParams.width > mParams.height && width < height) || (mParams.width < mParams.height && width > height))) {
                        RemixLogger.d(TAG, "onVideoSizeChanged " + mParams.width + "/" + mParams.height + " -> " + width + "/" + height);
                        try {
                            // Landscape video switches to the fixed PK size, and portrait video
                            // goes back to the stored stream size.
                            mPKModeOn = width > height;
                            int widgetWidth = getViewWidth();
                            int widgetHeight = getViewHeight();
                            mParams.width = widgetWidth;
                            mParams.height = widgetHeight;
                            // Past the right limit, or anywhere in the right half, the view is
                            // pinned to the right margin so a resize keeps it docked to that edge.
                            int maxX = mWindowWidth - widgetWidth - mHorizontalSpace;
                            if (mParams.x > maxX) {
                                mParams.x = maxX;
                            } else if (mParams.x > mWindowWidth / 2F && mParams.x + widgetWidth != maxX) {
                                mParams.x = maxX;
                            }
                            // This bottom limit also subtracts mHorizontalSpace, so it sits lower
                            // on screen than the drag limit used in updateViewLayout().
                            int maxHeight = mWindowHeight - widgetHeight - mBottomSpace - mHorizontalSpace;
                            if (mParams.y > maxHeight) {
                                mParams.y = maxHeight;
                            }
                            mWindowManager.updateViewLayout(mOverlayView, mParams);
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
            mOverlayView.setLiveData(mLive);
            mOverlayView.setVisibility(View.VISIBLE);
            int widgetWidth = getViewWidth();
            int widgetHeight = getViewHeight();
            int orientationX;
            // Params from an earlier show keep the view on its side: any x past the left margin
            // puts it on the right. The first show always starts on the right.
            if (mParams != null) {
                if (mParams.x > mHorizontalSpace) {
                    orientationX = mWindowWidth - widgetWidth - mHorizontalSpace;
                } else {
                    orientationX = mHorizontalSpace;
                }
            } else {
                orientationX = mWindowWidth - widgetWidth - mHorizontalSpace;
            }
            int maxHeight = mWindowHeight - widgetHeight - mBottomSpace - mHorizontalSpace;
            int orientationY;
            // An earlier y is kept but clamped into [mTopSpace, maxHeight]; the first show starts
            // at maxHeight, the lowest allowed spot.
            if (mParams != null) {
                if (mParams.y < mTopSpace) {
                    orientationY = mTopSpace;
                } else if (mParams.y < maxHeight) {
                    orientationY = mParams.y;
                } else {
                    orientationY = maxHeight;
                }
            } else {
                orientationY = maxHeight;
            }
            // Size and start position go to the base class, which owns mParams and mWindowManager
            // used by the listeners above.
            addView(activity, mOverlayView, widgetWidth, widgetHeight, orientationX, orientationY);
        } else {
            // Any failed check clears the stream and removes the view.
            dismiss();
        }
    }
}
