/*
 * Runs the mic-link flow for both anchor and viewer from live messages of types 52 and 53. On the
 * anchor side, a request shows a waiting panel and starts 24 s and 30 s timers. An answer of 2 or
 * 3 then stops the anchor's push and opens the link. On the viewer side, messages not aimed at the
 * viewer's own user are ignored. Operation 1 opens MicConnectDialog to send a reply, and 2 or 3
 * close the viewer's live view before linking. A panel inflated from a ViewStub shows the peer and
 * a close button and holds the anchor's local video, while remote video goes into the base class
 * container. Link time is measured from doMicConnect to the close message and reported through
 * LiveStat.
 */
package qsbk.app.live.presenter.mic;

import android.graphics.Color;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import com.bytedance.applog.tracker.Tracker;
import com.facebook.drawee.view.SimpleDraweeView;

import app.core.user.UserInfoHelper;
import qsbk.app.core.model.User;
import qsbk.app.core.utils.AppHelper;
import qsbk.app.core.utils.AppInfo;
import qsbk.app.core.utils.DisplayUtils;
import qsbk.app.core.utils.NotificationUtils2;
import qsbk.app.core.utils.RemixLogger;
import qsbk.app.core.utils.ToastUtils;
import qsbk.app.core.widget.dialog.DialogBuilder;
import qsbk.app.core.widget.dialog.DialogFragment;
import qsbk.app.live.R;
import qsbk.app.live.stat.LiveStat;
import qsbk.app.live.model.LiveMessage;
import qsbk.app.live.model.LiveMicMessage;
import qsbk.app.live.ui.mic.MicConnectDialog;
import qsbk.app.live.utils.LiveUtils;

public class MicPresenter extends MicBasePresenter {
    private static final String TAG = "StreamMediaPresenter";
    private FrameLayout mMicUserInfo; //显示连麦连接状态消息
    private TextView mMicUserTips; //连麦连接状态，正在连接麦上，连接中
    private SimpleDraweeView mMicUserIcon; //连麦连接状态
    private TextView mMicUserName; //连麦用户姓名
    private ImageView mMicUserClose; //中断连接
    /**
     * Fixed 60 dp, converted to pixels once when the presenter is built.
     */
    private final int mMicMarginBottom = DisplayUtils.dp2Px(60);
    private MicConnectDialog mMicConnectDialog;  //连麦确认dialog
    private View mLocalVideoView;

    public MicPresenter(FragmentActivity activity) {
        super(activity);
    }

    /**
     * Posted for 24 s when the anchor receives operation 1; removeMicTips cancels it.
     */
    private final Runnable mTipsMicUserMayLeave = new Runnable() {
        @Override
        public void run() {
            ToastUtils.Short(R.string.live_mic_user_may_leave_tips);
        }
    };

    /**
     * Posted for 30 s alongside the tip. If nothing cancels it, the pending link is closed through
     * doMicCloseConfirm, which sends a close only while mMicUser is set.
     */
    private final Runnable mCloseMicWaitWindow = new Runnable() {
        @Override
        public void run() {
            doMicCloseConfirm();
        }
    };

    /**
     * Zero means no measurement is running; doMicConnect sets it and a successful report clears
     * it.
     */
    private long startConnectMicStatMills = 0;
    private void startConnectMicStat() {
        startConnectMicStatMills = SystemClock.elapsedRealtime();
    }

    /**
     * Uses elapsedRealtime, so wall-clock changes do not skew the value. Integer division
     * truncates: 2500 ms reports 2 s, while 900 ms gives 0 and returns without clearing the start,
     * so a later close can still report.
     */
    private void statConnectMicDuration(@NonNull LiveMicMessage message) {
        if (startConnectMicStatMills <= 0) {
            return;
        }
        long endTime = SystemClock.elapsedRealtime();
        long mills = endTime - startConnectMicStatMills;
        long seconds = mills / 1000;
        if (seconds <= 0)
            return;

        LiveStat.LinkStat.statMobileLinkEndClick(mActivity.isAnchor(message), seconds);

        startConnectMicStatMills = 0;
    }

    @Override
    public void closeMicConnect() {
        super.closeMicConnect();
        // Turns notifications back on after doMicConnect disabled them.
        NotificationUtils2.setCanShowNotification(true);
        hideMicUserInfo();
        // The local video was added into the panel by setupLocalVideo; detaching it here keeps a
        // stale view from showing in the next link.
        if (mMicUserInfo != null && mLocalVideoView != null) {
            mMicUserInfo.removeView(mLocalVideoView);
            mLocalVideoView = null;
        }
    }

    public void dynamicUpdateMicLocation(int translation) {
        // Only acts while a link is open; otherwise the panel keeps its current margin.
        if (mMicUserInfo != null && isMicConnecting()) {
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mMicUserInfo.getLayoutParams();
            lp.bottomMargin = translation;
            mMicUserInfo.setLayoutParams(lp);
        }
    }

    public int getMicMarginBottom() {
        return mMicMarginBottom;
    }

    @Override
    public boolean filterMessage(LiveMessage message) {
        // Returns true only for types 52 and 53, leaving other types to other handlers. For type
        // 53 only the panel changes, and unlisted operations are consumed without effect.
        switch (message.getMessageType()) {
            case 52:
                handleMicMessage((LiveMicMessage) message);
                break;
            case 53:
                LiveMicMessage micStatus = (LiveMicMessage) message;
                switch (micStatus.getOperation()) {
                    case 2:
                    case 3:
                        showMicUserInfo(micStatus.getMicUser(), micStatus.getOperation());
                        break;
                    case 5:
                        hideMicUserInfo();
                        break;
                }
                break;
            default:
                return false;
        }
        return true;
    }

    private void removeMicTips() {
        removeDelayed(mTipsMicUserMayLeave);
        removeDelayed(mCloseMicWaitWindow);
    }

    /**
     * 处理连麦消息
     */
    private void handleMicMessage(@NonNull LiveMicMessage message) {
        int operation = message.getOperation();
        // The anchor acts on every operation from any sender; only the viewer branch filters by
        // target.
        if (isAnchor()) { //主播处理
            switch (operation) {
                // Starts the tip and auto-close timers and shows the waiting panel; a later 2, 3
                // or 4 cancels both timers.
                case 1:
                    // 拿到连麦人信息
                    postDelayed(mTipsMicUserMayLeave, 24 * 1000);
                    postDelayed(mCloseMicWaitWindow, 30 * 1000);
                    mMicUser = message.getMicUser();
                    showMicUserInfo(mMicUser, operation);
                    break;
                case 2:
                case 3:
                    mMicConnectType = operation;
                    mMicUser = message.getMicUser();
                    removeMicTips();
                    showMicUserInfo(mMicUser, operation);
                    // The anchor's own push stops before doMicConnect opens the link stream.
                    mLivePushActivity.stopPush(false);
                    doMicConnect(operation, message);
                    break;
                case 4:
                    removeMicTips();
                    hideMicUserInfo();
                    mMicUser = null;
                    ToastUtils.Long(R.string.live_mic_user_busy_tips);
                    break;

                case 5:
                    // A close sent from this device was already handled by doMicCloseConfirm, so
                    // only a peer's close shows the toast and tears down the link. The duration is
                    // reported in either case.
                    if (!message.isMicMsgFromMe()) {
                        removeMicTips();
                        ToastUtils.Long(R.string.live_mic_user_close_tips);
                        closeMicConnect();
                    }
                    statConnectMicDuration(message);
                    break;
            }
        } else { // 观众处理
            // Viewers act only when both source and source id match their own user, so requests
            // meant for other viewers are dropped.
            if (mActivity.mUser.getOriginId() != message.getSourceId() ||
            mActivity.mUser.getOrigin() != message.getSource()) {
                return;
            }
            switch (operation) {
                case 1:
                    mMicChannel = message.getChannel();
                    mMicConnectDialog = new MicConnectDialog(mActivity, new MicConnectDialog.MicConnectListener() {
                        @Override
                        public void micConnectClick(int type) {
                            // On systems below API 16, the reply is forced to operation 4 whatever
                            // the user chose.
                            if (AppInfo.getSystemSDKInt() < Build.VERSION_CODES.JELLY_BEAN) {
                                ToastUtils.Long(R.string.live_mic_system_low_tips);
                                type = 4;
                            }

                            // The reply reuses the channel saved when the request arrived.
                            LiveMessage responseMsg = LiveMessage.createMicMessage(mActivity.mUser.getOriginId(), type,
                                    mMicChannel, mActivity.mUser.getOrigin(), mActivity.mUser.getOriginId());
                            mActivity.sendLiveMessageAndRefreshUI(responseMsg);
                        }
                    });
                    mMicConnectDialog.show();
                    break;
                case 2:
                case 3:
                    // 拿到连麦人信息
                    mMicChannel = message.getChannel();
                    mMicConnectType = operation;
                    mMicUser = message.getMicUser();
                    // Closes the viewer's current live view before the panel is shown and the link
                    // opened.
                    mActivity.passiveCloseLive();

                    showMicUserInfo(mMicUser, operation);
                    doMicConnect(operation, message);
                    break;
                case 4:
                    break;

                case 5:
                    if (!message.isMicMsgFromMe()) {
                        // If the confirm dialog was still open, dismissing it is the whole
                        // response: no toast and no closeMicConnect.
                        boolean isPkDialogShowing = hideMicConnectDialog();
                        if (!isPkDialogShowing) {
                            ToastUtils.Long(R.string.live_mic_user_close_tips);
                            closeMicConnect();
                        }
                    }
                    statConnectMicDuration(message);
                    break;
            }
        }
    }

    private void doMicConnect(int operation, @NonNull LiveMicMessage message) {
        // Notifications stay off while the link lasts, until closeMicConnect. If no stored user or
        // nickId exists, "0" is sent. Duration timing starts only after openMicConnect has been
        // called.
        NotificationUtils2.setCanShowNotification(false);
        mActivity.showConnecting();

        initMicConnect();

        User user = UserInfoHelper.getUser();
        String nickId = user == null || TextUtils.isEmpty(user.nickId) ? "0" : user.nickId;

        getStreamMediaMicPresenter().openMicConnect(operation, mMicChannel, "0", nickId);

        LiveStat.LinkStat.statMobileLinkStartClick(mActivity.isAnchor(message));
        startConnectMicStat();
    }

    private void showMicUserInfo(User micUser , int status) {
        RemixLogger.d(TAG, "showMicUserInfo userId "+ (micUser == null ? 0 : micUser.getOriginId())+", state " + status);
        // The ViewStub is found only until its first inflation, because inflating replaces it in
        // the hierarchy; later calls reuse the cached views. For game lives, 201 dp is added to
        // the stub's bottom margin before inflating, so the offset is applied only once.
        ViewStub vs = findViewById(R.id.live_mic_user_info);
        if (vs != null) {
            if (mActivity.isGameLive()) {
                FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) vs.getLayoutParams();
                lp.bottomMargin = lp.bottomMargin + DisplayUtils.dp2Px(201);
            }
            mMicUserInfo =  (FrameLayout) vs.inflate();
            mMicUserClose = findViewById(R.id.mic_user_close);
            mMicUserIcon = findViewById(R.id.mic_user_icon);
            mMicUserTips = findViewById(R.id.mic_user_tips);
            mMicUserName = findViewById(R.id.mic_user_name);
        }
        if (mMicUserInfo != null) {
            mMicUserInfo.setVisibility(View.VISIBLE);
            // Status 1 shows the animated waiting icon and tip. Status 2 shows the peer's avatar
            // with a connecting tip. Status 3 hides the icon and tip and clears the background.
            // Other values update only the name and the close button.
            if (status == 1) {
                mMicUserIcon.setVisibility(View.VISIBLE);
                AppHelper.getInstance().getImageProvider().loadWebpImage(mMicUserIcon, "res://raw/"+ R.raw.live_mic_icon);
                mMicUserTips.setVisibility(View.VISIBLE);
                mMicUserTips.setText(R.string.live_mic_waiting);
                mMicUserTips.setCompoundDrawablesWithIntrinsicBounds(0,0,0,0);
                mMicUserInfo.setBackgroundResource(R.drawable.bg_mic_user_info);
            } else if (status == 2) {
                mMicUserIcon.setVisibility(View.VISIBLE);
                mMicUserIcon.setImageURI(micUser.headUrl);
                mMicUserTips.setVisibility(View.VISIBLE);
                mMicUserTips.setText(R.string.live_mic_connecting);
                mMicUserTips.setCompoundDrawablesWithIntrinsicBounds(R.drawable.live_mic_ic_audio,0,0,0);
                mMicUserInfo.setBackgroundResource(R.drawable.bg_mic_user_info);
            } else if (status == 3) {
                mMicUserIcon.setVisibility(View.GONE);
                mMicUserTips.setVisibility(View.GONE);
                mMicUserInfo.setBackgroundColor(Color.TRANSPARENT);
            }
            mMicUserName.setText(micUser.name);
            mMicUserName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Tracker.onClick(view);
                    mActivity.onUserNameClicked(micUser);
                }
            });
            // The close button appears only for a logged-in user who is either the anchor or the
            // linked peer.
            boolean shouldShow = AppHelper.getInstance().getUserInfoProvider().isLogin() && (isAnchor() || micUser.isMe());
            mMicUserClose.setVisibility(shouldShow ? View.VISIBLE : View.GONE);

            mMicUserClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Tracker.onClick(view);
                    doMicClose();
                }
            });
        }
    }

    /**
     * 隐藏连麦dialog
     */
    public boolean hideMicConnectDialog() {
        // Reports whether the dialog was showing; case 5 uses this to choose between just
        // dismissing it and a full close.
        boolean isShow = false;
        if (mMicConnectDialog != null && mMicConnectDialog.isShowing()) {
            mMicConnectDialog.dismiss();
            isShow = true;
        }
        return isShow;
    }

    public void hideMicUserInfo(){
        if (mMicUserInfo != null) {
            mMicUserInfo.setVisibility(View.GONE);
        }
    }

    public boolean isShowingMicUserInfo() {
        return mMicUserInfo != null && mMicUserInfo.getVisibility() == View.VISIBLE;
    }


    public void doMicClose() {
        // Closing goes through a confirm dialog, and only its positive action calls
        // doMicCloseConfirm.
        DialogBuilder.ActionDialogBuilder dialogBuilder = new DialogBuilder.ActionDialogBuilder(R.style.SimpleDialog) {
            @Override
            public void onPositiveActionClicked(DialogFragment fragment) {
                super.onPositiveActionClicked(fragment);
                doMicCloseConfirm();
            }
        };
        dialogBuilder.message(mActivity.getString(R.string.live_mic_close))
                .positiveAction(mActivity.getString(R.string.setting_confirm))
                .negativeAction(mActivity.getString(R.string.setting_cancel));
        AppHelper.showDialogFragment(mActivity, dialogBuilder);
    }

    public void doMicCloseConfirm() {
        // Does nothing without a peer, so a 30 s timer firing after a manual close sends no second
        // close message. The stream is torn down only when a channel is known, but the peer is
        // cleared and the panel hidden in every case.
        if (mMicUser != null) {
            removeMicTips();
            LiveMessage messageMicClose = LiveMessage.createMicMessage(mActivity.mUser.getOriginId(), 5,
                    mMicChannel, mMicUser.getOrigin(), mMicUser.getOriginId());
            mActivity.sendLiveMessageAndRefreshUI(messageMicClose);
            if (!TextUtils.isEmpty(mMicChannel)) {
                closeMicConnect();
            }
            mMicUser = null;
            hideMicUserInfo();
        }
    }

    public void setupLocalVideo(View localVideoView) {
        // Inserted at index 0 so the panel's own child views draw above the video.
        View videoView = localVideoView;
        mLocalVideoView = localVideoView;
        if (mMicUserInfo != null) {
            mMicUserInfo.addView(videoView, 0);
        } else {
            RemixLogger.e(TAG, "setupLocalVideo failed, mic view container is null");
        }
        // The view stays invisible for 2 s after being attached, even when the container is
        // missing.
        videoView.setVisibility(View.INVISIBLE);
        postDelayed(new Runnable() {
            @Override
            public void run() {
                videoView.setVisibility(View.VISIBLE);
            }
        }, 2000);

        LiveUtils.setCornerAfterLollipop(mMicUserInfo, DisplayUtils.dp2Px(5));
    }

    protected void setupRemoteVideo(SurfaceView videoView, int uid) {
        // Only one remote view is kept, because the container is emptied before each add.
        mSurfaceViewContainer1.removeAllViews();
        mSurfaceViewContainer1.addView(videoView);

        // Hidden through alpha, then shown at once when uid is positive and after 2 s otherwise;
        // for example, uid 0 waits 2000 ms.
        mSurfaceViewContainer1.setAlpha(.0f);

        postDelayed(new Runnable() {
            @Override
            public void run() {
                mSurfaceViewContainer1.setAlpha(1.0f);
            }
        }, uid > 0 ? 0 : 2000);
    }

    public void setupRemoteVideo(int uid, SurfaceView view) {
        // An anchor uses the incoming view only for link type 3, placing it in the panel as local
        // video; a viewer always puts it in the remote container.
        if (isAnchor()) { //主播
            if(mMicConnectType == 3) {
                setupLocalVideo(view);
            }
        } else { //用户
            setupRemoteVideo(view, uid);
        }
    }

}
