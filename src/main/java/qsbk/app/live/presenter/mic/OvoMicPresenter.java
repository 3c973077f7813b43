/*
 * Drives the two video windows of a one-to-one mic connection: a full-screen container and a small
 * draggable preview container. Which of the two is the small one is tracked only through their
 * elevations, and onSwitchVideoView toggles it by swapping layout params, elevations, touch
 * handling and corners. resetVideoView looks the views up and must run before the switching and
 * dragging code, which dereferences the containers. setupRemoteVideo swaps the remote SurfaceView
 * into a local view's slot, and resetVideoView swaps it back out.
 */
package qsbk.app.live.presenter.mic;

import android.annotation.SuppressLint;
import android.os.Build;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.core.view.GestureDetectorCompat;
import androidx.fragment.app.FragmentActivity;

import app.core.stat.StatManager;
import qsbk.app.core.utils.DisplayUtils;
import qsbk.app.core.utils.RemixLogger;
import qsbk.app.live.R;
import qsbk.app.live.ui.ovo.OvoAnchorActivity;
import qsbk.app.live.ui.ovo.OvoBaseActivity;
import qsbk.app.live.utils.LiveUtils;

public class OvoMicPresenter extends MicBasePresenter implements View.OnTouchListener {
    private static final String TAG = "OvoMicPresenter";

    private OvoBaseActivity mActivity;

    private int mScreenWidth;// 屏幕宽度
    private int mScreenHeight;
    /**
     * Size of the small window in pixels (100 by 150 dp), kept clear of the right and bottom
     * screen edges while dragging.
     */
    private int mSmallVideoWidth;
    private int mSmallVideoHeight;
    private int mCornerRadius;
    private GestureDetectorCompat mGestureDetector;
    private boolean isAnchor;

    private FrameLayout mPreviewContainer;
    private FrameLayout mTextureViewContainer;
    private View mTextureViewPreview;
    private View mTextureView;
    private View mBackgroundIv;
    private View mLocalVideoView;
    private View mRemoteVideoView;
    /**
     * Raw screen coordinates used as the drag anchor; each axis is updated only while the window
     * is not clamped on that axis.
     */
    private int mTouchStartX, mTouchStartY;


    public OvoMicPresenter(final FragmentActivity activity) {
        super(activity);
        mActivity = (OvoBaseActivity) activity;
        mScreenWidth = DisplayUtils.getScreenWidth();
        mScreenHeight = DisplayUtils.getScreenExactHeight();
        mSmallVideoWidth = DisplayUtils.dp2Px(100);
        mSmallVideoHeight = DisplayUtils.dp2Px(150);
        mCornerRadius = DisplayUtils.dp2Px(5);
        isAnchor = mActivity instanceof OvoAnchorActivity;
        mGestureDetector = new GestureDetectorCompat(mActivity, new SingleTapListener());

    }

    /**
     * Receives every event passed to onTouch and toggles which container is small on a confirmed
     * single tap, but only while a mic connection is active.
     */
    protected class SingleTapListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            if (isMicConnecting()) {
                onSwitchVideoView();
            }
            return super.onSingleTapConfirmed(e);
        }
    }

    private void ensureSmallWindowLocation() {
        RemixLogger.d(TAG, "ensureSmallWindowLocation");
        // Skips the reset until the container has been laid out (width above zero); otherwise it
        // restores the default right and top margins, the top one below the status bar, and clears
        // any drag offset.
        if (mPreviewContainer != null && mPreviewContainer.getWidth() > 0) {
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mPreviewContainer.getLayoutParams();
            lp.rightMargin = DisplayUtils.getDimen(R.dimen.live_ovo_preview_right);
            lp.topMargin = DisplayUtils.getStatusBarHeight() + DisplayUtils.getDimen(R.dimen.live_ovo_preview_top);
            mPreviewContainer.setLayoutParams(lp);
            mPreviewContainer.setTranslationX(0);
            mPreviewContainer.setTranslationY(0);
        }
    }

    /**
     * True when the preview container sits at or above the full-screen one. After
     * onSwitchVideoView runs from the true state it sets preview to -1 and full-screen to 1, so
     * this turns false; the next switch returns both to 0 and it is true again. Below Lollipop it
     * is always true.
     */
    private boolean isLocalVideoViewInPreviewWindow() {
        return (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) || mPreviewContainer.getElevation() >= mTextureViewContainer.getElevation();
    }

    @Override
    public void closeMicConnect() {
        RemixLogger.d(TAG, "closeMicConnect");
        getStreamMediaMicPresenter().closeMicConnect();
        // Puts the local view back and makes the preview container the small window again before
        // both containers are hidden and their offsets cleared.
        resetVideoView();
        if (mTextureViewContainer != null) {
            mTextureViewContainer.setTranslationX(0);
            mTextureViewContainer.setTranslationY(0);
            mTextureViewContainer.setVisibility(View.GONE);
        }
        if (mPreviewContainer != null) {
            mPreviewContainer.setTranslationX(0);
            mPreviewContainer.setTranslationY(0);
            mPreviewContainer.setVisibility(View.GONE);
        }
    }

    @Override
    public void detachActivity() {
        super.detachActivity();
        // Tears the connection down after the base detach so the containers are hidden when the
        // activity goes away.
        closeMicConnect();
    }

    @Override
    public boolean isMicConnecting() {
        return getStreamMediaMicPresenter().isMicConnecting();
    }

    public void doMicConnect(String anchorId, int anchorCameraId, int anchorChannelId) {
        StatManager.onEvent("1v1_doMicConnect", anchorId, anchorCameraId, anchorChannelId);
        initMicConnect();
        // Camera and channel ids are passed as strings; the small window is then returned to its
        // default margins.
        getStreamMediaMicPresenter().openMicConnect(3, anchorId, String.valueOf(anchorCameraId), String.valueOf(anchorChannelId));
        ensureSmallWindowLocation();
    }

    public void ensureShowSmallWindow() {
        // Switches only when no remote view is attached and the preview container is not the small
        // window, so the preview container becomes the small window again.
        if (mRemoteVideoView == null && !isLocalVideoViewInPreviewWindow()) {
            onSwitchVideoView();
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    public void onSwitchVideoView() {
        // Swapping relies on elevation, so nothing changes below Lollipop.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) return;
        boolean inPreviewWindow = isLocalVideoViewInPreviewWindow();
        RemixLogger.d(TAG, "onSwitchVideoView " + inPreviewWindow);

        // The names are crossed: each container takes the other's layout params, so the small
        // window's size and margins move to the other container.
        FrameLayout.LayoutParams previewLp = (FrameLayout.LayoutParams) mTextureViewContainer.getLayoutParams();
        FrameLayout.LayoutParams textureLp = (FrameLayout.LayoutParams) mPreviewContainer.getLayoutParams();
        mTextureViewContainer.setLayoutParams(textureLp);
        mPreviewContainer.setLayoutParams(previewLp);
        mTextureViewContainer.setTranslationX(0);
        mTextureViewContainer.setTranslationY(0);
        mPreviewContainer.setTranslationX(0);
        mPreviewContainer.setTranslationY(0);

        // From the preview-is-small state the full-screen container rises to 1 and preview drops
        // to -1, both above the background at -2; from the other state all three return to 0.
        mBackgroundIv.setElevation(inPreviewWindow ? -2 : 0);
        mTextureViewContainer.setElevation(inPreviewWindow ? 1 : 0);
        mPreviewContainer.setElevation(inPreviewWindow ? -1 : 0);

        // Only the container that becomes small gets this listener, so only it can be dragged or
        // tapped to switch back.
        mTextureViewContainer.setOnTouchListener(inPreviewWindow ? this : null);
        mPreviewContainer.setOnTouchListener(!inPreviewWindow ? this : null);

        LiveUtils.setCornerAfterLollipop(mTextureViewContainer, inPreviewWindow ? mCornerRadius : 0);
        LiveUtils.setCornerAfterLollipop(mPreviewContainer, !inPreviewWindow ? mCornerRadius : 0);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                // The dragged view is whichever container is currently small, not necessarily v.
                View previewContainer = isLocalVideoViewInPreviewWindow() ?
                        mPreviewContainer : mTextureViewContainer;
                // Adds the finger's movement since the anchor to the window's current position.
                float rx = previewContainer.getX() + (int) event.getRawX() - mTouchStartX;
                float ry = previewContainer.getY() + (int) event.getRawY() - mTouchStartY;

                // Clamping keeps the window fully on screen; while clamped the anchor stays put,
                // so the finger must come back past it before the window leaves the edge. Example:
                // a 1080 px screen and a 300 px window allow x from 0 to 780.
                if (rx < 0) {
                    rx = 0;
                } else if (rx > mScreenWidth - mSmallVideoWidth) {
                    rx = mScreenWidth - mSmallVideoWidth;
                } else {
                    mTouchStartX = (int) event.getRawX();
                }
                if (ry < 0) {
                    ry = 0;
                } else if (ry > mScreenHeight - mSmallVideoHeight) {
                    ry = mScreenHeight - mSmallVideoHeight;
                } else {
                    mTouchStartY = (int) event.getRawY();
                }

                FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) previewContainer.getLayoutParams();
                // Position is applied as margins: in that example an x of 200 becomes a right
                // margin of 1080 - 200 - 300 = 580.
                lp.rightMargin = (int) (mScreenWidth - rx - mSmallVideoWidth);
                lp.topMargin = (int) ry;
                previewContainer.setLayoutParams(lp);
                RemixLogger.d(TAG, "dragVideoView target " + rx + "," + ry);
                break;
            case MotionEvent.ACTION_DOWN:
                mTouchStartX = (int) event.getRawX();
                mTouchStartY = (int) event.getRawY();
                break;
        }
        // Every event also reaches the tap detector, and returning true keeps the container
        // receiving the rest of the gesture.
        mGestureDetector.onTouchEvent(event);
        return true;
    }

    protected void exchangeVideoView(View masterView, View slaveView) {
        // Does nothing when the replacement is already attached or the view to replace is not;
        // otherwise the replacement takes the old view's index, layout params and id, so lookups
        // and layout rules aimed at that id reach it.
        if (slaveView.getParent() != null) return;
        ViewGroup parent = (ViewGroup) masterView.getParent();
        if (parent == null) return;
        int index = parent.indexOfChild(masterView);
        parent.removeView(masterView);
        slaveView.setLayoutParams(masterView.getLayoutParams());
        slaveView.setId(masterView.getId());
        parent.addView(slaveView, index);
    }

    public void resetVideoView() {
        RemixLogger.d(TAG, "resetVideoView");
        // Views are looked up only on the first call, which also makes the preview container
        // draggable; later calls just clear drag offsets.
        if (mBackgroundIv == null) mBackgroundIv = findViewById(R.id.live_ovo_aty_full_screen_background);
        if (mTextureViewContainer == null) {
            mTextureViewContainer = findViewById(R.id.live_ovo_aty_fl_ttv_container);
            mTextureView = findViewById(R.id.live_ovo_aty_ttv);
        } else {
            mTextureViewContainer.setTranslationX(0);
            mTextureViewContainer.setTranslationY(0);
        }
        if (mPreviewContainer == null) {
            mPreviewContainer = findViewById(R.id.live_ovo_aty_fl_preview_container);
            mTextureViewPreview = findViewById(R.id.live_ovo_aty_ttv_preview);
            mPreviewContainer.setOnTouchListener(this);
        } else {
            mPreviewContainer.setTranslationX(0);
            mPreviewContainer.setTranslationY(0);
        }
        // Puts the local view back in the remote view's slot and forgets both, so setupRemoteVideo
        // can swap again.
        if (mRemoteVideoView != null) {
            exchangeVideoView(mRemoteVideoView, mLocalVideoView);
            mRemoteVideoView = mLocalVideoView = null;
        }

        // Restores the preview container as the small window.
        if (!isLocalVideoViewInPreviewWindow()) {
            onSwitchVideoView();
        }

        mStreamMediaPresenter.mRemoteCameraOpen = false;
    }

    public void setupRemoteVideo(SurfaceView previewView) {
        // On the anchor side the preview texture is replaced, otherwise the full-screen texture;
        // the remote SurfaceView takes its place with the same id and params.
        mLocalVideoView = isAnchor ? mTextureViewPreview : mTextureView;
        mRemoteVideoView = previewView;
        exchangeVideoView(mLocalVideoView, mRemoteVideoView);
        if (!isLocalVideoViewInPreviewWindow()) {
            onSwitchVideoView();
        }
    }

}
