/*
 * Shows a round, draggable launcher-icon bubble over other apps while the user is an online
 * anchor. show checks that nothing is shown yet, that overlay permission is granted and that the
 * anchor is online. It then builds the view, its drag handling and a tap detector, places the
 * bubble at the lower right and starts a polling loop. The loop checks the anchor web socket every
 * 3 s when connected and every 1 s when not, swapping the icon, and stops once dismiss clears
 * mOverlayView. Dragging moves the window with the finger; on release it animates to the nearer
 * side edge. A tap opens the splash screen and removes the bubble.
 */
package qsbk.app.remix.ui.widget.overlay;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import de.hdodenhof.circleimageview.CircleImageView;

import qsbk.app.core.utils.AppHelper;
import qsbk.app.core.utils.DisplayUtils;
import qsbk.app.core.utils.RemixLogger;
import qsbk.app.core.utils.websocket.WebSocketClient;
import qsbk.app.live.oneonone.OneOnOneRoom;
import qsbk.app.live.ui.ovo.OvoHelper;
import qsbk.app.live.utils.OverlayWindowUtils;
import qsbk.app.remix.R;
import qsbk.app.remix.ui.SplashActivity;

public class OvoOverlayWindowManager extends OverlayWindowManager {

    private static final String TAG = "OvoOverlayWindowManager";
    private static volatile OvoOverlayWindowManager INSTANCE;
    /**
     * Pixel sizes fixed in the constructor; the screen size is also read only once, there.
     */
    private int mOverlaySize;
    private int mHorizontalSpace;
    private int mTopSpace;
    private int mWindowWidth;
    private int mWindowHeight;
    private int mBottomSpace;
    private GestureDetector mGestureDetector;
    private Runnable mCheckAnchorWebSocketConnectStatusRunnable = new Runnable() {
        @Override
        public void run() {
            // Also the stop condition: after dismiss sets mOverlayView to null this check fails
            // and nothing is reposted.
            if (mOverlayView instanceof ImageView) {
                WebSocketClient anchorClient = OneOnOneRoom.getAnchorInstance();
                boolean isAnchorConnected = anchorClient != null && anchorClient.isConnected();
                int resId = isAnchorConnected ? R.drawable.ic_launcher : R.drawable.shape_app_overlay_no_wifi;
                ((ImageView) mOverlayView).setImageResource(resId);
                mHandler.postDelayed(this, isAnchorConnected ? 3000L : 1000L);
            }
        }
    };

    private OvoOverlayWindowManager() {
        mOverlaySize = DisplayUtils.dp2Px(50);
        mHorizontalSpace = DisplayUtils.dp2Px(12);
        mTopSpace = DisplayUtils.dp2Px(84);
        mBottomSpace = DisplayUtils.dp2Px(50);
        mWindowWidth = DisplayUtils.getScreenWidth();
        mWindowHeight = DisplayUtils.getScreenHeight();
    }

    public static OvoOverlayWindowManager getInstance() {
        if (INSTANCE == null) {
            synchronized (OvoOverlayWindowManager.class) {
                if (INSTANCE == null) {
                    INSTANCE = new OvoOverlayWindowManager();
                }
            }
        }
        return INSTANCE;
    }

    public void show() {
        if (mOverlayView != null) {
            RemixLogger.e(TAG, "show: view is already added here");
            return;
        }

        final Context context = AppHelper.getInstance().getAppContext();
        if (!OverlayWindowUtils.checkPermission(context)) {
            dismiss();
            return;
        }

        if (!OvoHelper.isOnlineAnchor()) {
            dismiss();
            return;
        }

        mOverlayView = new CircleImageView(context);
        int backgroundColor = context.getResources().getColor(R.color.black_50_percent_transparent);
        ((CircleImageView) mOverlayView).setBorderColor(backgroundColor);
        ((CircleImageView) mOverlayView).setBorderWidth(DisplayUtils.dp2Px(3));
        ((CircleImageView) mOverlayView).setImageResource(R.drawable.ic_launcher);
        mOverlayView.setOnTouchListener(new View.OnTouchListener() {
            // Current raw finger position and the touch point's offset inside the bubble. The
            // window's x is the raw x minus that offset, so the bubble stays under the finger.
            float x;
            float y;
            float mTouchStartX;
            float mTouchStartY;

            // Only y is clamped, to between mTopSpace and the screen height less the bubble size
            // and mBottomSpace. Example at 3 px per dp on a 1920 px screen: size 150 and bottom
            // space 150 give maxY 1620, and the top bound is 252. Nothing moves until addView has
            // set mParams.
            private void updateViewLayout() {
                if (mParams != null && mWindowManager != null && mOverlayView != null) {
                    mParams.x = (int) (x - mTouchStartX);

                    float newY = y - mTouchStartY;
                    float maxY = mWindowHeight - mOverlaySize - mBottomSpace;
                    if (newY > maxY) {
                        newY = maxY;
                    } else if (newY < mTopSpace) {
                        newY = mTopSpace;
                    }
                    mParams.y = (int) newY;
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
                    case MotionEvent.ACTION_MOVE:
                        updateViewLayout();
                        break;
                    case MotionEvent.ACTION_UP:
                        float finalX;
                        // Snaps to the right edge when the finger is past mid-screen, otherwise to
                        // the left edge. Example at 3 px per dp on a 1080 px screen: the right
                        // target is 1080 - 150 - 36 = 894.
                        if (x > mWindowWidth / 2f) {
                            finalX = mWindowWidth - mOverlaySize - mHorizontalSpace;
                        } else {
                            finalX = mHorizontalSpace;
                        }
                        // The animation runs on the raw x with the touch offset added back, so
                        // updateViewLayout ends with window x equal to finalX; y keeps its last
                        // value. The bubble is disabled while it moves, and the offsets are zeroed
                        // at the end.
                        if (x != finalX + mTouchStartX) {
                            ValueAnimator valueAnimator = ValueAnimator.ofFloat(x, finalX + mTouchStartX);
                            valueAnimator.setDuration(400);
                            valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                                @Override
                                public void onAnimationUpdate(ValueAnimator animation) {
                                    float newX = (float) animation.getAnimatedValue();
                                    x = newX;
                                    updateViewLayout();
                                }
                            });
                            valueAnimator.addListener(new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    if (mOverlayView != null) {
                                        mOverlayView.setEnabled(true);
                                    }
                                    mTouchStartX = 0f;
                                    mTouchStartY = 0f;
                                }

                                @Override
                                public void onAnimationStart(Animator animation) {
                                    if (mOverlayView != null) {
                                        mOverlayView.setEnabled(false);
                                    }
                                }
                            });
                            valueAnimator.start();
                        }
                        break;
                }

                // Every event, including those handled above, also goes to the tap detector, and
                // its result is the listener's return value.
                return mGestureDetector.onTouchEvent(event);
            }
        });

        // Created after the touch listener that refers to it but before the view is added, so it
        // exists by the first touch.
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                SplashActivity.launch(context);
                dismiss();
                return false;
            }
        });

        // Starts at the lower right, one extra mHorizontalSpace above the bottom margin.
        int xOrigin = mWindowWidth - mOverlaySize - mHorizontalSpace;
        int yOrigin = mWindowHeight - mOverlaySize - mBottomSpace - mHorizontalSpace;
        addView(context, mOverlayView, mOverlaySize, mOverlaySize, xOrigin, yOrigin);
        // Removing first keeps a single polling loop even if an earlier one is still queued.
        mHandler.removeCallbacks(mCheckAnchorWebSocketConnectStatusRunnable);
        mHandler.post(mCheckAnchorWebSocketConnectStatusRunnable);
    }

}
