/*
 * Screen where a user previews one recommended anchor's stream and then calls them, accepts an
 * incoming invite, or handles a fake call. initData(Intent) injects the routed extras and, given a
 * room id, fetches anchor info and a preview URL, then shows the call UI; without an anchor it
 * falls to showInitUIBeforeCall, whose showPickAnchorUI calls loadData. loadData fetches one
 * recommendation, moves it to the front of mRecentItems, starts the preview pull and restarts a
 * countdown animator whose natural end calls loadData again while the pick screen is resumed. When
 * mFakeCall is "1", loadData instead fetches the fake room's anchor and opens the accept UI.
 * Almost every method reads the shared current anchor mOvo, so it must be set before any call path
 * runs.
 */
package qsbk.app.live.ui.ovo;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.android.volley.Request;
import com.app.hubert.guide.NewbieGuide;
import com.app.hubert.guide.core.Controller;
import com.app.hubert.guide.listener.OnGuideChangedListener;
import com.app.hubert.guide.listener.OnHighlightDrewListener;
import com.app.hubert.guide.model.GuidePage;
import com.app.hubert.guide.model.HighLight;
import com.app.hubert.guide.model.HighlightOptions;
import com.app.hubert.guide.model.RelativeGuide;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import qsbk.app.core.adapter.base.BaseQuickAdapter;
import qsbk.app.core.model.Ovo;
import qsbk.app.core.model.User;
import qsbk.app.core.model.UserExtra;
import qsbk.app.core.model.UserExtraItem;
import qsbk.app.core.net.RequestCallback;
import qsbk.app.core.net.HttpClient;
import qsbk.app.core.net.RequestBuilder;
import qsbk.app.core.net.response.BaseResponse;
import qsbk.app.core.net.response.BaseResponseExKt;
import app.core.user.UserInfoHelper;
import qsbk.app.core.utils.AppHelper;
import qsbk.app.core.utils.AppSettings;
import qsbk.app.core.utils.DisplayUtils;
import qsbk.app.core.utils.NotificationUtils2;
import qsbk.app.core.utils.PermissionUtils;
import qsbk.app.core.utils.RemixLogger;
import qsbk.app.core.utils.StringFormatUtils;
import qsbk.app.live.R;
import qsbk.app.live.model.LiveDialRequestMessage;
import qsbk.app.live.model.LiveRoom;
import qsbk.app.live.presenter.stream.LiveStreamer;
import qsbk.app.live.presenter.stream.StreamStateListener;
import qsbk.app.live.stat.OvoStats;
import qsbk.app.live.utils.GuideHighlightUtils;
import qsbk.app.live.utils.GuideManager;
import qsbk.app.live.utils.OvoAbConfig;
import qsbk.app.live.widget.CircleProgressView;
import qsbk.app.live.widget.live.LivePermissionDialog;

/**
 * 用户选择等待连线界面
 */
@Route(path = "/ovo/detail", extras = 1)
public class OvoUserActivity extends OvoBaseActivity {

    /**
     * Filled from the "id" extra. When non-empty, initData builds mOvo from it if it is all
     * digits, initCallUi shows the accept UI instead of the start-call UI, and initWebSocket marks
     * this side as the acceptor.
     */
    @Autowired(name = "id")
    public String mRoomId;

    /**
     * Room id used only on the fake-call path; onFakeCallInfoLoaded parses it with Long.parseLong,
     * so a non-numeric value throws there.
     */
    @Autowired(name = "fake_call_room_id")
    public String mFakeCallRoomId;

    /**
     * Only the exact value "1" counts as a fake call (see isFakeCall); resetFakeCall sets it to
     * "", after which loadData and showStartCallUI take their normal paths.
     */
    @Autowired(name = "fake_call")
    protected String mFakeCall;

    /**
     * Non-null while a date guide is on screen; the guide methods return early while it is set, so
     * only one guide shows at a time, and a click on the highlight removes the guide and clears
     * this field.
     */
    private Controller mGuideDateController;
    private LinearLayout mStartLayout;
    private CircleProgressView mProgressView;
    private TextView mCountDownTextView;
    private TextView mStartTv;
    private ImageView mStartIv;
    private View mCountDownContainer;
    private TextureView mTextureView;
    private OvoUserHobbyLabelBreakLayout mUserHobbyLabels;
    private StreamStateListener mStreamMediaPullStateListener;
    private ValueAnimator mShowNextAnchorAnimator;   // 显示下一个主播动画
    private int mShowNextAnchorDuration = 10;        // 展示下一主播间隔时间

    /**
     * Ordered most recent first. loadData removes any entry equal to the new anchor before
     * inserting the anchor at index 0, so a repeat moves to the front instead of appearing twice;
     * showRecentVisitAnchorsDialog shows this list.
     */
    private List<Ovo> mRecentItems = new ArrayList<>();  // 最近看过的主播
    /**
     * Set from "stream_type" on each recommend or fake-call load and passed to startLive with the
     * preview URL.
     */
    private int mStreamMediaType = 0; // 视频流类型

    @Override
    protected int getChildLayoutId() {
        return R.layout.live_ovo_user_activity;
    }

    @Override
    public long getRoomId() {
        // Returns 0 while no anchor is loaded.
        return mOvo != null ? mOvo.roomId : 0;
    }

    @Override
    public User getPeer() {
        return mOvo != null ? mOvo.author : null;
    }

    @Override
    protected TextureView getCameraView() {
        return mTextureView;
    }

    @Override
    protected void bindViewManually() {
        super.bindViewManually();
        mTextureView = findViewById(R.id.live_ovo_aty_ttv_preview);
        mCountDownContainer = findViewById(R.id.container_count_down);
        mProgressView = findViewById(R.id.progress_view);
        mCountDownTextView = findViewById(R.id.tv_count_down);
        mUserHobbyLabels = findViewById(R.id.labels);
        mStartTv = findViewById(R.id.tv_start);
        mStartIv = findViewById(R.id.iv_start);
        mStartLayout = findViewById(R.id.btn_start);
    }

    @Override
    protected void bindClickManually() {
        super.bindClickManually();
        findViewById(R.id.btn_viewed).setOnClickListener(this);
        findViewById(R.id.btn_exchange).setOnClickListener(this);
        findViewById(R.id.btn_random).setOnClickListener(this);
        mStartLayout.setOnClickListener(this);
        findViewById(R.id.tv_live_tips).setOnClickListener(this);
    }

    @Override
    protected void initView() {
        super.initView();
        findViewById(R.id.btn_balance_alert_charge).setVisibility(View.VISIBLE);
        // The balance alert opens payment and records a countdown-button stat instead of using the
        // shared onClick dispatch.
        mBalanceAlertContainer.setOnClickListener(this::onBalanceAlertClicked);
    }

    @Override
    protected void initData() {
        // The animator is built before super.initData() because loadData, onStartBtnClicked and
        // showStartCallUI all use it without a null check. It counts 0 to 100 as a percentage over
        // mShowNextAnchorDuration seconds; the default 10 gives 10000 ms.
        mShowNextAnchorAnimator = ValueAnimator.ofInt(0, 100).setDuration(mShowNextAnchorDuration * 1000L);
        mShowNextAnchorAnimator.setInterpolator(new LinearInterpolator());
        mShowNextAnchorAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int progress = (int) animation.getAnimatedValue();
                // The remaining seconds are rounded up: with a 10 s duration, progress 0 shows 10
                // and progress 95 shows 1. Only progress 100 shows 0, so the label reaches 0 just
                // as the timer ends.
                mCountDownTextView.setText(String.valueOf(((100 - progress) * mShowNextAnchorDuration + 99) / 100));
                mProgressView.setProgress(progress);
            }
        });
        mShowNextAnchorAnimator.addListener(new AnimatorListenerAdapter() {

            // ValueAnimator calls onAnimationEnd after cancel() as well, so this flag is what
            // tells a natural end from a cancel. It is reset in onAnimationStart because the same
            // listener serves every restart.
            private boolean mCanceled = false;

            @Override
            public void onAnimationStart(Animator animation) {
                mCanceled = false;
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                mCanceled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The container hides on either kind of end. The next anchor loads only when the
                // countdown ran out, the activity is resumed, and the screen is still in its
                // pre-call pick state.
                mCountDownContainer.setVisibility(View.GONE);
                if (!mCanceled && isOnResume && isInInitUIBeforeCall()) {
                    loadData();
                }
            }
        });
        super.initData();
    }

    protected void initWebSocket() {
        // Needs mOvo to be non-null; showStartCallUI calls this only when the call is not fake.
        LiveRoom room = new LiveRoom(mOvo.roomId);
        mWebSocketPresenter.initWebSocket(room, false);
        mWebSocketPresenter.setAnchor(getPeer());
        mWebSocketPresenter.setUser(mUser);
        // A non-empty routed room id means this side is answering an invite rather than dialing.
        mWebSocketPresenter.setAcceptor(!TextUtils.isEmpty(mRoomId));
    }

    @Override
    protected void initCamera() {
        // The preview texture container starts fully transparent. onRenderedFirstFrame fades it
        // in, and onMicConnected sets it to opaque.
        mPreviewContainer.setVisibility(View.VISIBLE);
        mStreamMediaPresenter.mLocalCameraOpen = OvoHelper.isCameraOpen(this);
        mStreamMediaPullStateListener = new MediaPullStateListener();
        mStreamMediaPresenter.init(getCameraView(), mStreamMediaPullStateListener);
        mTextureViewContainer.setAlpha(0);
    }

    @Override
    protected void initData(Intent intent) {
        // Injection must come first so that mRoomId, mFakeCallRoomId and mFakeCall hold this
        // intent's extras before they are read below.
        ARouter.getInstance().inject(this);
        super.initData(intent);
        // Drops any socket left from an earlier state before the screen decides which UI to show.
        disconnectWebSocket();
        boolean hasUserInfo = true;
        // Builds a placeholder anchor only when none is set and the id is all digits. For example,
        // "12345" gives roomId 12345 with an empty author, and hasUserInfo false forces the
        // room-info request first.
        if (mOvo == null && !TextUtils.isEmpty(mRoomId) && TextUtils.isDigitsOnly(mRoomId)) {
            mOvo = new Ovo();
            mOvo.roomId = Long.parseLong(mRoomId);
            mOvo.author = new User();
            hasUserInfo = false;
        }
        updateStatFakeCall(isFakeCall());
        // With an anchor, initCallUi waits until the info requests finish; without one, the pick
        // screen loads a recommendation instead.
        if (mOvo != null) {
            updateAnchorInfoBeforeCall(hasUserInfo, new RequestBuilder.FinishConsumer() {
                @Override
                public void call() {
                    initCallUi();
                }
            });
        } else {
            showInitUIBeforeCall();
        }
    }

    private void initCallUi() {
        // The preview pull starts before the call UI is chosen, so the anchor's stream plays
        // behind either the waiting-accept or the start-call controls.
        showUserInfo();     // 显示用户信息
        toStartLive();
        if (!TextUtils.isEmpty(mRoomId)) {
            showWaitingAcceptCallUI();
        } else {
            showStartCallUI();  // 显示呼叫主播UI
        }
    }

    private void updateAnchorInfoBeforeCall(boolean hasUserInfo, @NonNull final RequestBuilder.FinishConsumer finish) {
        // No fetch is needed when there is no anchor or a preview URL is already known. finish is
        // passed on so the continuation runs after the last request: directly here, through
        // onFailed of the room-info request, or through onFinished of the live-url request.
        if (mOvo == null || mOvo.author == null
                || !TextUtils.isEmpty(mOvo.hdlLiveUrl)
                || !TextUtils.isEmpty(mOvo.showVideoUrl)) {
            finish.call();
            return;
        }
        if (hasUserInfo) {
            updateAnchorLiveUrlBeforeCall(mOvo.author, finish);
            return;
        }
        // A placeholder author has no origin id, so room info is fetched first to fill the author,
        // price and free-card count before the live-url lookup.
        createReqBuilderOfGetRoomInfo(mRoomId).onSuccess((RequestBuilder.ResponseConsumer) response -> onAnchorInfoLoaded(finish, response)).onFailed((statusCode, content) -> finish.call()).request();
    }

    private void onAnchorInfoLoaded(RequestBuilder.FinishConsumer finish, BaseResponse response) {
        RemixLogger.d("OvoBaseActivity", "updateAnchorInfoBeforeCall:::onSuccess: data = %s", response);
        JSONObject dataObj = response.getData("anchor_info");
        // When "anchor_info" is missing, the placeholder author is kept and the live-url lookup
        // still runs with it.
        if (dataObj != null) {
            User user = new User();
            user.id = dataObj.optLong("remix_uid");
            user.originId = dataObj.optLong("user_id");
            user.origin = dataObj.optInt("source");
            user.name = dataObj.optString("name");
            user.avatar = dataObj.optString("avatar");
            mOvo.author = user;
            mOvo.price = dataObj.optInt("price");
            mOvo.roomId = Long.parseLong(mRoomId);
            int freeCardCount = response.getSimpleDataInt("freeCardCnt");
            mOvo.freeCardCount = freeCardCount;
            // The free-card count is stored both on the anchor, where showUserInfo reads it, and
            // in the shared free-card cache under "free_card_video".
            FreeCardCache.INSTANCE.cache("free_card_video", freeCardCount);
        }
        updateAnchorLiveUrlBeforeCall(mOvo.author, finish);
    }

    private void updateAnchorLiveUrlBeforeCall(User user, final RequestBuilder.FinishConsumer finish) {
        // Silent request tied to the activity lifecycle that looks the anchor up by origin id and
        // source; only its "show_video" part is used.
        RequestBuilder builder = RequestBuilder.url("https://live.service.example/user/info").method(Request.Method.GET).lifecycle(this).param("query_source_id", user.getOriginIdStr()).param("query_source", user.getOriginStr()).tag("updateAnchorLiveUrlBeforeCall").isSilent(true);
        builder.onSuccess((RequestBuilder.ResponseConsumer) response -> onShowVideoLoaded(response)).onFinished(finish).request();
    }

    private void onShowVideoLoaded(BaseResponse response) {
        JSONObject dataObj = response.getData("show_video");
        if (dataObj != null) {
            int liveState = dataObj.optInt("st");
            String hdlUrl = dataObj.optString("vurl");
            // Only when "st" equals 4 and "vurl" is non-empty does the preview switch to the
            // recorded video, so that toStartLive then pulls showVideoUrl instead of hdlLiveUrl.
            if (liveState == 4
                    && !TextUtils.isEmpty(hdlUrl)) {
                mOvo.showType = Ovo.SHOW_TYPE_VIDEO;
                mOvo.showVideoUrl = hdlUrl;
            }
        }

    }

    private RequestBuilder createReqBuilderOfGetRoomInfo(String roomId) {
        // Returns an unsent builder; each caller attaches its own success and failure handlers and
        // calls request(). The tag includes the room id.
        return RequestBuilder.url("https://live.service.example/v1/onematch/select1v1").method(Request.Method.GET).lifecycle(this).tag("room_info_" + roomId).params("room_id", roomId).params("source_id", UserInfoHelper.getUserIdStr()).params("source", UserInfoHelper.getUserOriginStr());
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        if (id == R.id.btn_viewed) {
            showRecentVisitAnchorsDialog();
        } else if (id == R.id.btn_exchange) {
            // Loads the next anchor now and restarts the countdown when the request finishes.
            loadData();
            OvoStats.statOvoRoomRefresh();
        } else if (id == R.id.btn_random) {
            // The argument true makes loadData dial the loaded anchor right away instead of
            // previewing it.
            loadData(true);
            OvoStats.statOvoRoomRandom();
        } else if (id == R.id.btn_start) {
            onStartBtnClicked();
        } else if (id == R.id.tv_live_tips) {
            // Hiding the tips is saved in settings, so showPickAnchorUI keeps them hidden on later
            // visits.
            AppSettings.INSTANCE.setOvoLiveTips(false);
            v.setVisibility(View.GONE);
        }
    }

    private void onBalanceAlertClicked(View v) {
        toPayActivity();
        OvoStats.statOvoCountDownBtnClick();
    }

    private void onCameraStatusChanged() {
        getStreamMediaCameraPresenter().onCameraStatusChanged();
    }

    private void onStartBtnClicked() {
        // Calling needs the microphone. Without permission, the dialog uses REQUEST_PERMISSION,
        // and an OK result in onActivityResult retries this method after 1 s.
        if (!PermissionUtils.checkPermission(getActivity(), Manifest.permission.RECORD_AUDIO)) {
            LivePermissionDialog.show(this, "约会", false, REQUEST_PERMISSION);
            return;
        }
        mCountDownContainer.setVisibility(View.GONE);
        // The countdown is stopped first so that it cannot load a different anchor while the call
        // or live jump is starting.
        mShowNextAnchorAnimator.cancel();
        if (mOvo != null) {
            // A non-live anchor is called. A live anchor opens their live room by origin id and
            // finishes this screen, but only when an author is set.
            if (!mOvo.isLive()) {
                toStartCall();
            } else {
                if (mOvo.author != null) {
                    AppHelper.getInstance().getUserInfoProvider().toLive(this, String.valueOf(mOvo.author.getOriginId()), mOvo.author.getOrigin());
                    finish();
                }
            }
        }
    }

    private void resetFakeCall() {
        mFakeCall = "";
        RemixLogger.d("OvoBaseActivity", "resetFakeCall() called");
    }

    @Override
    protected void onAcceptBtnClicked() {
        // The fake flag is cleared before starting, so the call goes through the normal path and
        // showStartCallUI now opens the WebSocket.
        if (isFakeCall()) {
            resetFakeCall();
            // 是假打呼叫，直接进入直播
            onStartBtnClicked();
            RemixLogger.d("OvoBaseActivity", "onAcceptBtnClicked: fake call, return");
            return;
        }
        if (!PermissionUtils.checkPermission(getActivity(), Manifest.permission.RECORD_AUDIO)) {
            // Unlike onStartBtnClicked, this path passes 0 as the request code rather than
            // REQUEST_PERMISSION.
            LivePermissionDialog.show(this, "约会", false, 0);
            return;
        }
        super.onAcceptBtnClicked();
    }

    @Override
    protected void onHandOffBtnClicked() {
        // A fake call never opened the socket, so hang-up only reports to the server and closes
        // the screen.
        if (isFakeCall()) {
            handOffSystemFakeCall();
            doClose();
            RemixLogger.d("OvoBaseActivity", "onHandOffBtnClicked: fake call, return");
            return;
        }

        // When the screen should stay after a call, it sends a CLOSE dial request and, after 1 s,
        // returns to the pick screen instead of using the base hang-up.
        if (mStayAfterCallEnd) {
            mWebSocketPresenter.sendDialRequest(LiveDialRequestMessage.CLOSE);
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    showInitUIBeforeCall();
                }
            }, 1000L);
        } else {
            super.onHandOffBtnClicked();
        }
    }

    @Override
    protected void onResume() {
        // Coming back from a pause with no ring or call in progress resets the screen to picking,
        // which reloads an anchor and restarts the countdown.
        if (isOnPause && !mWebSocketPresenter.isRingingOrCalling()) {
            showInitUIBeforeCall();
        }
        super.onResume();
    }

    @Override
    public void onMicConnected() {
        // The anchor preview pull stops before the base class connects the mic; then the
        // own-camera texture becomes opaque and the anchor details are hidden.
        getStreamMediaPullPresenter().stopLive(true);
        hideConnecting();
        super.onMicConnected();
        mTextureViewContainer.setAlpha(1);
        mUserHobbyLabels.setVisibility(View.GONE);
        mAnchorInfoTextView.setVisibility(View.GONE);
        mAnchorIntroTextView.setVisibility(View.GONE);
    }

    @Override
    public void onMicDisconnected() {
        super.onMicDisconnected();
        getStreamMediaCameraPresenter().closeCamera();
    }

    @Override
    public void onUpdateCameraStatusUI() {
        SimpleDraweeView iv = findViewById(R.id.iv_avatar_preview);
        if (mUser != null) {
            AppHelper.getInstance().getImageProvider().loadBlurImage(iv, mUser.getAvatar(), 5, 10);
        }
        // The user's blurred avatar covers the preview only while the local camera is off.
        iv.setVisibility(mStreamMediaPresenter.mLocalCameraOpen ? View.GONE : View.VISIBLE);
    }

    /**
     * 展示用户信息，或者展示进入房间的提示
     */
    @Override
    public void showUserInfo() {
        super.showUserInfo();
        // Two modes. On the pick screen it shows hobby labels, the anchor state, the intro and the
        // start button; otherwise it shows the invite status and the per-minute price.
        if (isInInitUIBeforeCall()) {
            List<UserExtraItem> labelItems = new ArrayList<>();
            List<UserExtra> extras = mOvo.authorExtras;
            if (extras != null && !extras.isEmpty()) {
                for (UserExtra extra : mOvo.authorExtras) {
                    if (extra.items == null) {
                        continue;
                    }
                    for (UserExtraItem item : extra.items) {
                        if (item.values != null && !item.values.isEmpty()) {
                            // Only items from extras with category 2 and with non-empty values
                            // become labels; other categories are skipped.
                            if (extra.category == 2) {
                                labelItems.add(item);
                            }
                        }
                    }
                }
            }
            mUserHobbyLabels.setVisibility(View.VISIBLE);
            mUserHobbyLabels.setColorLabels(labelItems);
            mAnchorInfoTextView.setVisibility(View.VISIBLE);
            mAnchorInfoTextView.setText(mOvo.state);
            mAnchorInfoTextView.setTypeface(Typeface.DEFAULT_BOLD);
            mAnchorInfoTextView.setTextSize(16f);

            mAnchorIntroTextView.setVisibility(View.VISIBLE);
            mAnchorIntroTextView.setText(mOvo.author != null ? mOvo.author.intro : null);
            mAnchorIntroTextView.setTypeface(Typeface.DEFAULT);
            mAnchorIntroTextView.setTextSize(14f);

            // Any free card switches the start button to its selected, free-date style.
            final boolean isExchange = mOvo.freeCardCount > 0;
            mStartLayout.setSelected(isExchange);
            if (isExchange) {
                mStartIv.setImageResource(R.drawable.live_ovo_call);
                mStartTv.setTypeface(Typeface.DEFAULT);

                SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(String.format("免费约会\n(免费%s次)", mOvo.freeCardCount));
                // The four-character first line plus its newline take indices 0 to 4, so the bold
                // span ends at 5. For a count of 3 the text has length 11, and indices 5 to 11 get
                // normal weight at 12sp.
                spannableStringBuilder.setSpan(
                        new StyleSpan(Typeface.BOLD),
                        0,
                        5,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableStringBuilder.setSpan(
                        new StyleSpan(Typeface.NORMAL),
                        5,
                        spannableStringBuilder.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableStringBuilder.setSpan(
                        new AbsoluteSizeSpan(DisplayUtils.sp2px(12f)),
                        5,
                        spannableStringBuilder.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                mStartTv.setText(spannableStringBuilder);
            } else {
                // Without free cards, the icon and label follow whether the anchor is live.
                mStartIv.setImageResource(mOvo.isLive() ? R.drawable.live_ovo_live : R.drawable.live_ovo_call);
                mStartTv.setText(mOvo.isLive() ? "观看直播" : "开始约会");
                mStartTv.setTypeface(Typeface.DEFAULT_BOLD);
            }
        } else {
            mUserHobbyLabels.setVisibility(View.GONE);
            mAnchorInfoTextView.setVisibility(View.VISIBLE);
            // The accept-invite tip shows when this side answers or the call is fake; otherwise it
            // shows waiting for the other side.
            String anchorStatus = (mWebSocketPresenter.isAcceptor() || isFakeCall()) ? getString(R.string.live_ovo_invite_accept_tips) : "等待对方接受邀请";
            mAnchorInfoTextView.setText(anchorStatus);
            mAnchorInfoTextView.setTypeface(Typeface.DEFAULT);
            mAnchorInfoTextView.setTextSize(14f);

            mAnchorIntroTextView.setVisibility(View.VISIBLE);
            // The price stays blank when either the anchor or the socket presenter reports free
            // cards; otherwise mOvo.price is formatted per minute, for example 30 as "30钻/分钟".
            String content = mOvo.freeCardCount > 0 || mWebSocketPresenter.mFreeCardCount > 0 ? "" : StringFormatUtils.format("%d钻/分钟", mOvo.price);
            mAnchorIntroTextView.setText(content);
            mAnchorIntroTextView.setTypeface(Typeface.DEFAULT_BOLD);
            mAnchorIntroTextView.setTextSize(16f);

        }
    }

    protected void toStartLive() {
        // The texture is hidden and the connecting indicator is scheduled until the first frame
        // renders.
        mTextureViewContainer.setAlpha(0);
        showConnectingDelayed();
        if (mOvo != null && getStreamMediaPullPresenter() != null) {
            final int showType = mOvo.showType;
            // A recorded-video anchor plays showVideoUrl; any other show type plays hdlLiveUrl.
            // onPlayerError calls this again to restart with the same anchor.
            String preview = showType == Ovo.SHOW_TYPE_VIDEO ? mOvo.showVideoUrl : mOvo.hdlLiveUrl;
            RemixLogger.d("OvoBaseActivity", "toStartLive: url = %s, showType = %s", preview, showType);
            getStreamMediaPullPresenter().startLive(preview, String.valueOf(mOvo.roomId), showType, mStreamMediaType);
        } else {
            RemixLogger.d("OvoBaseActivity", "toStartLive ignored by null object %s or presenter %s", mOvo, getStreamMediaPullPresenter());
        }
    }

    /**
     * 加载主播信息
     */
    private void loadData() {
        loadData(false);
    }

    /**
     * 加载主播信息，startDialUp 为 true 时加载后直接呼叫
     */
    private void loadData(final boolean startDialUp) {
        // Returns at once while the activity is finishing. The loading dialog appears only when no
        // anchor exists yet, and a running countdown is cancelled so it cannot start a second load
        // during this request.
        if (isFinishing()) {
            return;
        }
        if (mOvo == null) {
            showSavingDialog();
        }
        if (mShowNextAnchorAnimator.isRunning()) {
            mShowNextAnchorAnimator.cancel();
        }
        // The fake-call path replaces the recommendation request and never starts the countdown.
        if (isFakeCall()) {
            RemixLogger.d("OvoBaseActivity", "loadData: fake call, return");
            loadDataOfFakeCall();
            return;
        }
        HttpClient.getInstance().get("https://api.service.example/v1/onematch/recommend", new RequestCallback() {

            @Override
            public void onFinished() {
                hideSavingDialog();
                // Unless dialing directly, the countdown restarts from zero with the current
                // duration, so each finished request, successful or not, schedules the next
                // automatic load.
                if (!startDialUp) {
                    mCountDownContainer.setVisibility(View.VISIBLE);
                    mShowNextAnchorAnimator.setCurrentPlayTime(0);
                    mShowNextAnchorAnimator.setDuration(mShowNextAnchorDuration * 1000L);
                    mShowNextAnchorAnimator.start();
                } else {
                    mCountDownContainer.setVisibility(View.GONE);
                }
            }

            @Override
            public void onSuccess(BaseResponse response) {
                Ovo master = BaseResponseExKt.getResponse(response, "recommend_list", new TypeToken<Ovo>() {
                });
                // A result that arrives while ringing or in a call is dropped, so the current peer
                // is not replaced.
                if (master != null && !mWebSocketPresenter.isRingingOrCalling()) {
                    mOvo = master;
                    mRecentItems.remove(mOvo);
                    mRecentItems.add(0, mOvo);
                    mStreamMediaType = response.getSimpleDataInt("stream_type"); // 拉流类型
                    showUserInfo();
                    // Direct dial skips the preview. The normal case starts the preview and
                    // schedules the start-button guide.
                    if (startDialUp) {
                        toStartCall();
                    } else {
                        toStartLive();
                        postGuideDate(mStartLayout);
                    }
                }
                // Read even when no anchor came back; a missing "popup_ts" keeps the current
                // duration, and a new value applies the next time onFinished sets the animator's
                // duration.
                mShowNextAnchorDuration = response.parent.optInt("popup_ts", mShowNextAnchorDuration);
            }
        });
    }

    private void onRecentAnchorSelected(BaseQuickAdapter adapter, View view, int position) {
        // The position indexes mRecentItems as passed to the dialog, so the chosen anchor becomes
        // current, starts previewing, and then follows the start-button logic.
        mOvo = mRecentItems.get(position);
        toStartLive();
        onStartBtnClicked();
    }

    private void onCallConfirmed() {
        // Passed to checkBeforeCall as the continuation that runs once the pre-call check
        // succeeds.
        showStartCallUI();
    }

    private void showRecentVisitAnchorsDialog() {
        new RecentVisitAnchorsDialog(this, mRecentItems, (adapter, view, position) -> onRecentAnchorSelected(adapter, view, position)).show();
    }

    @Override
    protected void showInitUIBeforeCall() {
        RemixLogger.d("OvoBaseActivity", "showInitUIBeforeCall");
        super.showInitUIBeforeCall();
        // Camera UI and camera state refresh before showPickAnchorUI, which disconnects the socket
        // and loads a new anchor.
        onUpdateCameraStatusUI();
        onCameraStatusChanged();
        showPickAnchorUI();
        OvoStats.statOvoRoomVisit();
    }

    @Override
    public void showCallRingUI() {
        super.showCallRingUI();
        mUserHobbyLabels.setVisibility(View.GONE);
        mCountDownContainer.setVisibility(View.GONE);
    }

    private void showStartCallUI() {
        // Only a real call opens the socket, which needs mOvo; a fake call records a dial-visit
        // stat labelled as fake or normal instead.
        if (!isFakeCall()) {
            initWebSocket();
        } else {
            OvoStats.statOvoDialVisit(true, isStatFakeCall() ? "假打呼叫" : "正常呼叫", getPeer());
            RemixLogger.d("OvoBaseActivity", "showStartCallUI: fake call, don't initialize WebSocket");
        }
        mCloseBtn.setVisibility(View.GONE);
        mBottomBar.setVisibility(View.GONE);
        findViewById(R.id.tv_live_tips).setVisibility(View.GONE);
        findViewById(R.id.btn_viewed).setVisibility(View.GONE);
        mActionLinearLayout.setVisibility(View.GONE);
        mCountDownContainer.setVisibility(View.GONE);
        // The countdown is cancelled here too, so no automatic load replaces the anchor once
        // calling starts.
        mShowNextAnchorAnimator.cancel();
        showUserInfo();
        mUserHobbyLabels.setVisibility(View.GONE);
        mUserIntroLinearLayout.setVisibility(View.VISIBLE);
        onUpdateTipsContent();
        mCallActionLayout.setVisibility(View.VISIBLE);
        mHandOffBtn.setVisibility(View.VISIBLE);
        // Only hang-up is offered here; showWaitingAcceptCallUI shows the accept button afterwards
        // for incoming or fake invites.
        mAcceptBtn.setVisibility(View.GONE);
        mFreeCardCountTv.setVisibility(View.GONE);
        setBalanceAlertVisible(false);
        mMicPresenter.resetVideoView();
        onUpdateCameraStatusUI();
        // Notifications are turned off while the call UI is up.
        NotificationUtils2.setCanShowNotification(false);
    }

    private void showPickAnchorUI() {
        // 显示用户选择界面
        mTextureView.setVisibility(View.VISIBLE);
        View liveTipsLayout = findViewById(R.id.tv_live_tips);
        // Whether the tips show comes from settings, which the tips click handler clears.
        boolean visible = AppSettings.INSTANCE.getOvoLiveTips();
        liveTipsLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
        findViewById(R.id.btn_viewed).setVisibility(View.VISIBLE);
        mAnchorInfoTextView.setVisibility(View.GONE);
        // The anchor text styles are reset to pick-screen values, because the call UI in
        // showUserInfo restyles the same views.
        mAnchorInfoTextView.setTypeface(Typeface.DEFAULT_BOLD);
        mAnchorInfoTextView.setTextSize(16f);
        mAnchorIntroTextView.setVisibility(View.GONE);
        mAnchorIntroTextView.setTypeface(Typeface.DEFAULT);
        mAnchorIntroTextView.setTextSize(14f);
        // The socket is dropped before loadData so that a stale connection does not keep
        // isRingingOrCalling true and block the new recommendation.
        disconnectWebSocket();
        loadData();
    }

    private void showWaitingAcceptCallUI() {
        showStartCallUI();
        mAcceptBtn.setVisibility(View.VISIBLE);
        // The free-card count here comes from the socket presenter, not from mOvo, and it controls
        // the button icon, its label, and the count text.
        if (mWebSocketPresenter.mFreeCardCount > 0) {
            mFreeCardCountTv.setVisibility(View.VISIBLE);
            mFreeCardCountTv.setText(String.format("免费约会%s次", mWebSocketPresenter.mFreeCardCount));
            mAcceptBtn.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.live_ovo_free_btn, 0, 0);
            mAcceptBtn.setText("免费约会");
        } else {
            mFreeCardCountTv.setVisibility(View.GONE);
            mAcceptBtn.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.live_ovo_connect_btn, 0, 0);
            mAcceptBtn.setText("接听");
        }
    }

    /**
     * 主动呼叫主播
     */
    private void toStartCall() {
        checkBeforeCall(() -> onCallConfirmed());
    }

    private LiveStreamer getStreamMediaPullPresenter() {
        // Casts the shared presenter; the result is null only when the presenter is null, which
        // toStartLive checks.
        return (LiveStreamer) mStreamMediaPresenter;
    }

    /**
     * Maps preview-stream events to the connecting indicator and the texture fade-in.
     */
    private class MediaPullStateListener implements StreamStateListener {

        @Override
        public void onEnterRoom() {

        }

        @Override
        public void onError() {
            showConnecting();
        }

        @Override
        public void onPlayerError(int what, String msg) {
            // A player error shows the indicator and restarts the pull with the current anchor's
            // URL.
            showConnecting();
            toStartLive();
        }

        @Override
        public void onBuffering() {
            showConnectingDelayed();
        }

        @Override
        public void onRenderedFirstFrame(int audioRendered, int videoRendered) {
            // The texture container fades from transparent to opaque over 200 ms once the first
            // frame arrives.
            ObjectAnimator.ofFloat(mTextureViewContainer, View.ALPHA, 0, 1).setDuration(200).start();
            hideConnecting();
        }

        @Override
        public void onConnect() {
            hideConnecting();
        }

        @Override
        public void onVideoSizeChanged(int width, int height) {
            // Applies a centre-crop transform on top of the texture's default stretch to the view.
            // For example, a 1080x1920 view with 1280x720 video gives scales of 0.84375 and 2.667;
            // the larger, 2.667, makes scaleX 3.16 and scaleY 1, so the video keeps its aspect,
            // fills the height, and its sides are cropped.
            float viewWidth = mTextureView.getWidth();
            float viewHeight = mTextureView.getHeight();

            RemixLogger.d("OvoBaseActivity", "onVideoSizeChanged " + viewWidth + "/" + viewHeight + " -> " + width + "/" + height);
            // Zero or negative sizes, such as before layout, are skipped because dividing by them
            // would give infinite scales.
            if (width <= 0 || height <= 0 || viewWidth <= 0 || viewHeight <= 0) {
                return;
            }
            float scaleWidth = viewWidth / width;
            float scaleHeight = viewHeight / height;

            float max = Math.max(scaleWidth, scaleHeight);
            Matrix matrix = new Matrix();
            float scaleX = max / scaleWidth;
            float scaleY = max / scaleHeight;
            // Scaling about the view centre crops equally from both sides.
            matrix.postScale(scaleX, scaleY, viewWidth / 2, viewHeight / 2);
            RemixLogger.d("OvoBaseActivity", "onVideoSizeChanged scale " + scaleWidth + "/" + scaleHeight + " -> " + scaleX + "/" + scaleY);
            mTextureView.setTransform(matrix);
            mTextureView.postInvalidate();
        }
    }

    private void guideAcceptDate(View anchorView) {
        if (mGuideDateController != null) {
            RemixLogger.d("OvoBaseActivity", "guideAcceptDate: mGuideDateController is not null, return");
            return;
        }
        if (GuideManager.isDateGuided(getApplicationContext())) {
            RemixLogger.d("OvoBaseActivity", "guideAcceptDate: all actions have be done, return");
            return;
        }

        int width = DisplayUtils.dp2Px(70);
        int height = DisplayUtils.dp2Px(99);
        height = Math.max(width, height);
        final int circleHighLightViewWidth = DisplayUtils.dp2Px(140);
        int radius = circleHighLightViewWidth / 2;
        int left = (height - width) / 2;
        int top = (circleHighLightViewWidth - height) / 2;
        int rightMargin = top + left;
        int bottomMargin = top - left;

        int width0 = DisplayUtils.dp2Px(191);
        int width1 = DisplayUtils.dp2Px(70);
        final int margin = -(DisplayUtils.dp2Px(163) - width) / 2;
        final int margin1 = -width0 + width1;
        final int gravity = Gravity.TOP;

        HighlightOptions componentRelativeGuide = new HighlightOptions.Builder()
                .setRelativeGuide(new RelativeGuide(R.layout.guide_date, gravity, margin1 - rightMargin) {
                    @Override
                    protected void offsetMargin(RelativeGuide.MarginInfo params, ViewGroup rootView, View targetInflatedView) {
                        params.leftMargin = params.leftMargin + margin;
                    }
                })
                .setOnHighlightDrewListener(new OnHighlightDrewListener() {
                    @Override
                    public void onHighlightDrew(Canvas canvas, RectF rectF) {
                        int rectWidth = (int) Math.min(rectF.width(), rectF.height());
                        int offset = (circleHighLightViewWidth - rectWidth) / 2;
                        GuideHighlightUtils.drawCircleHighlight(canvas, rectF, offset);
                    }
                })
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        GuideManager.setDateGuided(getApplicationContext());
                        if (mGuideDateController != null) {
                            mGuideDateController.remove();
                            mGuideDateController = null;
                        }
                        GuideHighlightUtils.stateDateGuide(mOvo.freeCardCount > 0, "click");
                    }
                })
                .build();

        final GuidePage builder = GuidePage.newInstance()
                .addHighLightWithOptions(anchorView, HighLight.Shape.CIRCLE, radius, top, componentRelativeGuide, -top, rightMargin - top, -top, bottomMargin - top)
                .setEverywhereCancelable(false);

        mGuideDateController = NewbieGuide
                .with(this)
                .setLabel("guide_date")
                .alwaysShow(true)
                .anchor(getWindow().getDecorView())
                .addGuidePage(builder)
                .show();

        GuideHighlightUtils.stateDateGuide(mOvo.freeCardCount > 0, "show");
    }

    private void guideDate(View anchorView) {
        // Returns early when there is no anchor, a guide is already showing, or the date guide was
        // already completed.
        if (mOvo == null) {
            RemixLogger.d("OvoBaseActivity", "guideDate: mOvo is not null, return");
            return;
        }

        if (mGuideDateController != null) {
            RemixLogger.d("OvoBaseActivity", "guideDate: mGuideDateController is not null, return");
            return;
        }

        if (GuideManager.isDateGuided(getApplicationContext())) {
            RemixLogger.d("OvoBaseActivity", "guideDate: all actions have be done, return");
            return;
        }

        // Strong mode shows a white, non-cancelable backdrop with the close icon hidden, and only
        // a click on the highlight marks the guide done. Weak mode uses a transparent, cancelable
        // backdrop, and any removal marks it done.
        final boolean isStrong = OvoAbConfig.getGuideDateConfig();

        int height = anchorView.getHeight();
        int width = anchorView.getWidth();
        final int width0 = DisplayUtils.dp2Px(156);
        final int width1 = DisplayUtils.dp2Px(164);
        int margin = DisplayUtils.dp2Px(70);
        final int margin0 = -(height + margin);
        // Half the anchor height as radius gives the highlight fully rounded ends.
        final int radius = height / 2;
        final int gravity = Gravity.BOTTOM;
        final int borderWidth = DisplayUtils.dp2Px(2);

        HighlightOptions componentRelativeGuide = new HighlightOptions.Builder()
                .setRelativeGuide(new RelativeGuide(R.layout.guide_date, gravity, margin0) {
                    @Override
                    protected void offsetMargin(RelativeGuide.MarginInfo params, ViewGroup rootView, View targetInflatedView) {
                        // Shifts the guide left by half the width difference between the 164dp
                        // layout and the anchor, plus 20dp. At density 2 with a 300px anchor, that
                        // is (328 - 300) / 2 + 40 = 54px.
                        params.leftMargin = params.leftMargin - (width1 - width) / 2 - DisplayUtils.dp2Px(20);
                        if (isStrong) {
                            View close = targetInflatedView.findViewById(R.id.date_guide_iv_close);
                            if (close != null) {
                                close.setVisibility(View.INVISIBLE);
                            }
                        }
                    }
                })
                .setOnHighlightDrewListener(new OnHighlightDrewListener() {
                    @Override
                    public void onHighlightDrew(Canvas canvas, RectF rectF) {
                        GuideHighlightUtils.drawHighlight(canvas, rectF, radius, borderWidth);
                    }
                })
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        GuideManager.setDateGuided(getApplicationContext());
                        if (mGuideDateController != null) {
                            mGuideDateController.remove();
                            mGuideDateController = null;
                        }
                        // Tapping the highlight also clicks the anchor view, so the guide leads
                        // straight into the start-button action.
                        anchorView.performClick();
                        GuideHighlightUtils.stateDateGuide(mOvo.freeCardCount > 0, "click");
                    }
                })
                .build();

        int color = isStrong ? Color.WHITE : Color.TRANSPARENT;
        final GuidePage builder = GuidePage.newInstance()
                .addHighLightWithOptions(anchorView, HighLight.Shape.ROUND_RECTANGLE, radius, 0, componentRelativeGuide)
                .setEverywhereCancelable(!isStrong)
                .setBackgroundColor(color);

        mGuideDateController = NewbieGuide
                .with(this)
                .setLabel("guide_date")
                .alwaysShow(true)
                .anchor(getWindow().getDecorView())
                .addGuidePage(builder)
                .setOnGuideChangedListener(new OnGuideChangedListener() {
                    @Override
                    public void onShowed(Controller controller) {

                    }

                    @Override
                    public void onRemoved(Controller controller) {
                        if (!isStrong) {
                            GuideManager.setDateGuided(getApplicationContext());
                        }
                    }
                })
                .show();

        GuideHighlightUtils.stateDateGuide(mOvo.freeCardCount > 0, "show");
    }

    private void postGuideDate(final View anchor) {
        // guideDate reads the anchor's width and height and guards against repeats, so reloads
        // every countdown do not stack guides.
        anchor.postDelayed(new Runnable() {
            @Override
            public void run() {
                guideDate(anchor);
            }
        }, 200);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The retry waits 1 s after the permission screen returns OK.
        if (requestCode == REQUEST_PERMISSION && resultCode == RESULT_OK) {
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    onStartBtnClicked();
                }
            }, 1000);
        }
    }

    @Override
    protected void handleCanvas() {
        // Without camera permission, it requests both camera and microphone with
        // REQUEST_PERMISSION; otherwise it toggles the camera and saves the new state, which
        // initCamera reads back later through OvoHelper.isCameraOpen.
        if (!PermissionUtils.checkPermission(this, Manifest.permission.CAMERA)) {
            PermissionUtils.requestPermissions(this, new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO}, REQUEST_PERMISSION);
        } else {
            onCameraSwitchChanged();
            OvoHelper.setCameraOpen(mStreamMediaPresenter.mLocalCameraOpen);
            onCameraStatusChanged();
        }
    }

    public boolean isFakeCall() {
        // Null or any value other than "1" means a normal call.
        return TextUtils.equals(mFakeCall, "1");
    }


    private void loadDataOfFakeCall() {
        // Reuses the room-info request with the fake room id; a failure closes the screen.
        createReqBuilderOfGetRoomInfo(mFakeCallRoomId).onSuccess((RequestBuilder.ResponseConsumer) response -> onFakeCallInfoLoaded(response)).onFailed((statusCode, content) -> onFakeCallInfoFailed(statusCode, content)).request();
    }

    private void onFakeCallInfoFailed(int statusCode, String content) {
        doClose();
    }

    private void onFakeCallInfoLoaded(BaseResponse response) {
        RemixLogger.d("OvoBaseActivity", "loadDataOfFakeCall:::onSuccess: data = %s", response);
        JSONObject dataObj = response.getData("anchor_info");
        if (dataObj != null) {
            User user = new User();
            user.id = dataObj.optLong("remix_uid");
            user.originId = dataObj.optLong("user_id");
            user.origin = dataObj.optInt("source");
            user.name = dataObj.optString("name");
            user.avatar = dataObj.optString("avatar");
            // A fresh Ovo is built so that mOvo is replaced only after the anchor's profile
            // request succeeds; a missing "anchor_info" closes the screen.
            Ovo ovo = new Ovo();
            ovo.author = user;
            ovo.price = dataObj.optInt("price");
            ovo.roomId = Long.parseLong(mFakeCallRoomId);
            int freeCardCount = response.getSimpleDataInt("freeCardCnt");
            ovo.freeCardCount = freeCardCount;
            FreeCardCache.INSTANCE.cache("free_card_video", freeCardCount);
            toStartCallByFakeCall(ovo, user);
        } else {
            doClose();
        }
    }

    private void toStartCallByFakeCall(Ovo ovo, User user) {
        String url = String.format("https://live.service.example/user/info", user.getPlatformId());
        // The raw JSON consumer hands the whole body to onFakeCallAnchorLoaded; any failure closes
        // the screen.
        RequestBuilder.url(url).lifecycle(this).param("query_source", user.getOriginStr()).param("query_source_id", user.getOriginIdStr()).tag("fake_call_anchor").onSuccess((RequestBuilder.JsonConsumer) response -> onFakeCallAnchorLoaded(user, ovo, response)).onFailed(((statusCode, content) -> onAnchorInfoFailed(statusCode, content))).request();
    }

    private void onAnchorInfoFailed(int statusCode, String content) {
        doClose();
    }

    private void onFakeCallAnchorLoaded(User user, Ovo ovo, JSONObject response) {
        // The raw JSON is wrapped to parse the profile, which overwrites display fields on the
        // user built from room info while the ids and source from "anchor_info" are kept.
        BaseResponse baseResponse = new BaseResponse(response);
        User responseUser = BaseResponseExKt.getResponse(baseResponse, new TypeToken<User>() {
        });
        if (responseUser != null) {
            user.avatar = responseUser.avatar;
            user.gender = responseUser.gender;
            user.age = responseUser.age;
            user.intro = responseUser.intro;
            user.isFollow = responseUser.isFollow;
            user.name = responseUser.name;
            user.nickId = responseUser.nickId;
            user.state = responseUser.state;
        }
        // getJSONObject throws when "show_video" is absent; the catch lets the call go ahead
        // without a video preview. Unlike onShowVideoLoaded, any non-empty "vurl" is used with no
        // state check.
        try {
            JSONObject dataObj = response.getJSONObject("show_video");
            String previewUrl = dataObj.optString("vurl");
            if (!TextUtils.isEmpty(previewUrl)) {
                ovo.showType = Ovo.SHOW_TYPE_VIDEO;
                ovo.showVideoUrl = previewUrl;
                ovo.showVideoPreviewUrl = dataObj.optString("preview");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The new anchor becomes current only now, then the preview starts, the loading dialog
        // that loadData may have shown is hidden, and the accept UI appears.
        mOvo = ovo;
        mStreamMediaType = baseResponse.getSimpleDataInt("stream_type");
        showUserInfo();
        toStartLive();
        hideSavingDialog();
        mCountDownContainer.setVisibility(View.GONE);
        showWaitingAcceptCallUI();
        // The socket presenter is asked to close on a timeout of 25, since a fake invite never
        // opens a socket that could end it.
        mWebSocketPresenter.closeOnTimeOut(25L);
    }

    private void handOffSystemFakeCall() {
        User user = getPeer();
        // With no peer there is nothing to report, so only doClose in the caller runs.
        if (user == null) {
            RemixLogger.e("OvoBaseActivity", "handOffSystemFakeCall: peer user is null, return");
            return;
        }
        // Silent, lifecycle-bound report of the fake hang-up, keyed by the peer's origin id and
        // source.
        RequestBuilder.url("https://live.service.example/v1/onematch/fakecall/hangup").method(Request.Method.GET).lifecycle(this).isSilent(true).params("query_source_id", user.getOriginIdStr()).params("query_source", user.getOriginStr()).request();
    }
}
