package qsbk.app.live.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.google.gson.reflect.TypeToken;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

import qsbk.app.core.model.CommonVideo;
import qsbk.app.core.model.User;
import qsbk.app.core.net.RequestCallback;
import qsbk.app.core.net.response.BaseResponse;
import qsbk.app.core.net.response.BaseResponseExKt;
import qsbk.app.core.utils.AppHelper;
import qsbk.app.core.utils.ElapsedTimer;
import qsbk.app.core.utils.ToastUtils;
import qsbk.app.live.R;
import qsbk.app.live.model.LiveRoom;
import qsbk.app.live.model.LiveRoomStatus;
import qsbk.app.live.presenter.RecommendAnchorPresenter;
import qsbk.app.live.presenter.stream.LiveStreamer;
import qsbk.app.live.presenter.stream.StreamStateListener;
import qsbk.app.live.stat.LiveStat;
import qsbk.app.live.utils.OverlayWindowUtils;

/**
 * The viewer's live room ({@code /live/detail}): enters the room given as a {@link CommonVideo}
 * ("live") or by its anchor ("userId", "liveUserId", "livePlatformId"), loads the room's details,
 * plays the anchor's stream, joins the room's message socket, and shows chat, likes, gifts and the
 * rest through {@link LiveBaseActivity}. The anchor pausing shows a notice over the stream; the
 * room closing shows the end panel. Swiping switches to the next room in place.
 */
@Route(path = "/live/detail")
public class LivePullActivity extends LiveBaseActivity {

    public static final int FROM_NORMAL = 0;
    public static final int FROM_FEED = 2;
    public static final int FROM_PUSH = 3;

    /**
     * Where the viewer came from (see the FROM_ constants); 2 marks the feed to the socket.
     */
    public int mFrom = FROM_NORMAL;
    /**
     * The stat source and list position the room was opened from, passed on to the socket.
     */
    public String mStatSource;
    public int mStateTapIndex;
    /**
     * Set when the viewer leaves the app while watching, so the room keeps playing in a floating
     * window.
     */
    public boolean mShowOverlay;
    public int mVideoWidth;
    public int mVideoHeight;

    private String mLiveUserId;
    private long mLiveUserSource = 2L;
    private String mLivePlatformId;
    private int mStreamType;
    private ElapsedTimer mWatchLiveTime;

    /**
     * The drawer of other anchors' rooms, pulled in from the side.
     */
    public RecommendAnchorPresenter mRecommendAnchorPresenter;

    private View mLiveEndView;
    private View mAnchorSuspendView;

    @Override
    protected int getLayoutId() {
        return R.layout.live_pull_activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mWatchLiveTime = new ElapsedTimer();
    }

    @Override
    protected void initView() {
        super.initView();
        mLiveEndView = findViewById(R.id.ll_live_end);
        mAnchorSuspendView = findViewById(R.id.tv_anchor_suspend);
        mLiveEndView.setVisibility(View.GONE);
        mAnchorSuspendView.setVisibility(View.GONE);
        findViewById(R.id.btn_live_end_close).setOnClickListener(v -> toCloseLive());
        findViewById(R.id.btn_live_end_follow).setOnClickListener(v -> doFollowAnchor());
        mRecommendAnchorPresenter = new RecommendAnchorPresenter(this);
    }

    @Override
    public boolean onInterceptBackPressed() {
        if (mRecommendAnchorPresenter != null && mRecommendAnchorPresenter.isShow()) {
            mRecommendAnchorPresenter.hide();
            return true;
        }
        return super.onInterceptBackPressed();
    }

    /**
     * Reads the room and where the viewer came from. Route query parameters arrive as strings,
     * direct intents may carry numbers.
     */
    private void readIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        mLive = (CommonVideo) intent.getSerializableExtra("live");
        mFrom = getIntExtra(intent, "from", FROM_NORMAL);
        mLiveUserId = intent.getStringExtra("userId");
        if (TextUtils.isEmpty(mLiveUserId)) {
            mLiveUserId = intent.getStringExtra("liveUserId");
        }
        mLiveUserSource = getLongExtra(intent, "liveUserSource", 2L);
        mLivePlatformId = intent.getStringExtra("livePlatformId");
        mStatSource = intent.getStringExtra("state_source");
        mStateTapIndex = getIntExtra(intent, "pos", 0);
        mScheduleNextRenderTarget = intent.getStringExtra("next");
        mScheduleNextWebUrl = intent.getStringExtra("url");
        longitude = intent.getDoubleExtra("longitude", -10000.0);
        latitude = intent.getDoubleExtra("latitude", -10000.0);
    }

    private static int getIntExtra(Intent intent, String key, int defaultValue) {
        Object value = intent.getExtras() != null ? intent.getExtras().get(key) : null;
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        if (value instanceof String) {
            try {
                return Integer.parseInt((String) value);
            } catch (NumberFormatException e) {
                return defaultValue;
            }
        }
        return defaultValue;
    }

    private static long getLongExtra(Intent intent, String key, long defaultValue) {
        Object value = intent.getExtras() != null ? intent.getExtras().get(key) : null;
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        if (value instanceof String) {
            try {
                return Long.parseLong((String) value);
            } catch (NumberFormatException e) {
                return defaultValue;
            }
        }
        return defaultValue;
    }

    /**
     * Without a room or an anchor to look up there is nothing to watch, and the screen closes.
     */
    @Override
    protected void initData() {
        readIntent(getIntent());
        if ((mLive == null || mLive.author == null) && TextUtils.isEmpty(mLiveUserId) && TextUtils.isEmpty(mLivePlatformId)) {
            finish();
            return;
        }
        super.initData();
        mStreamMediaPresenter.init(mCameraView, new PullStateListener());
        enterRoom();
    }

    /**
     * Enters the room at once when the data handed in is a live room, then loads its fresh details.
     */
    private void enterRoom() {
        showLoadingBackground();
        if (mLive != null && mLive.isValidLive()) {
            toLoadLive();
        }
        loadLiveData();
    }

    private void loadLiveData() {
        final CommonVideo requested = mLive;
        AppHelper.getInstance().getUserInfoProvider().networkRequest("liveDetail", new RequestCallback() {
            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                if (mLive != null && mLive.author != null) {
                    params.put("creator_id", String.valueOf(mLive.author.getOriginId()));
                    params.put("creator_source", String.valueOf(mLive.author.getOrigin()));
                } else {
                    params.put("creator_id", !TextUtils.isEmpty(mLiveUserId) ? mLiveUserId : mLivePlatformId);
                    params.put("creator_source", Long.toString(mLiveUserSource));
                }
                return params;
            }

            @Override
            public void onFailed(int error, String msg) {
                if (requested != mLive) {
                    return;
                }
                // -1500: the anchor has left the room.
                if (error == -1500) {
                    setLiveRoomClosed();
                    showLiveEndLayout();
                } else {
                    ToastUtils.Short(msg);
                    if (mLive == null) {
                        finish();
                    }
                }
            }

            @Override
            public void onSuccess(BaseResponse response) {
                if (requested != mLive) {
                    return;
                }
                CommonVideo video = BaseResponseExKt.getResponse(response, new TypeToken<CommonVideo>() {
                });
                if (video == null) {
                    if (mLive == null) {
                        finish();
                    }
                    return;
                }
                if (video.share == null && mLive != null) {
                    video.share = mLive.share;
                }
                boolean entered = mLiving;
                mLive = video;
                if (mLiveRoom != null && mLiveRoom.roomId <= 0) {
                    mLiveRoom.roomId = mLive.roomId;
                }
                if (!entered) {
                    toLoadLive();
                }
            }
        });
    }

    /**
     * Status 0 means the live has ended: the end panel shows instead of the stream.
     */
    private void toLoadLive() {
        AppHelper.getInstance().cancelNotification((int) mLive.getAuthorId());
        mOnlineUserCount = Math.max(mLive.visitorsCount, 1);
        mLiveStreamId = mLive.streamId;
        if (mLive.status == 0) {
            showLiveEndLayout();
            return;
        }
        mLiving = true;
        if (mWebSocketPresenter.getLiveRoom() == null || mWebSocketPresenter.getLiveRoom().roomId != mLive.roomId) {
            mWebSocketPresenter.initWebSocket(new LiveRoom(mLive.roomId));
        }
        showLiveStartLayout();
        tvName.setText(mLive.getAuthorName());
        ivAvatar.setImageURI(mLive.getAuthorAvatar());
        toStartLive();
        LiveStat.statLiveVisit(mStatSource, mLive, false, mStateTapIndex);
    }

    private void setLiveRoomClosed() {
        if (mLiveRoom == null) {
            mLiveRoom = new LiveRoom();
        }
        if (mLiveRoom.roomStatus == null) {
            mLiveRoom.roomStatus = new LiveRoomStatus();
        }
        mLiveRoom.roomStatus.status = 0;
    }

    @Override
    public void onLiveRoomDataLoaded(JSONObject data) {
        if (data != null) {
            int streamType = data.optInt("stream_type", mStreamType);
            if (streamType != mStreamType) {
                mStreamType = streamType;
                toStartLive();
            }
        }
        super.onLiveRoomDataLoaded(data);
        mWishGiftPresenter.initWishEntranceLabelView(mLiveRoom);
    }

    @Override
    public User getAnchor() {
        return mLive != null ? mLive.author : null;
    }

    public String getLiveRoomServerIp() {
        return mLiveRoom != null ? mLiveRoom.serverIp : null;
    }

    /**
     * Plays the anchor's stream: through the room's real-time channel when the room says so,
     * otherwise from the live url.
     */
    @Override
    public void toStartLive() {
        if (mLive == null || !mLiving || !(mStreamMediaPresenter instanceof LiveStreamer)) {
            return;
        }
        showConnectingDelayed();
        String url = mLive.getLiveUrl();
        ((LiveStreamer) mStreamMediaPresenter).startLive(url != null ? url : "", String.valueOf(getRoomId()), 0, mStreamType);
    }

    @Override
    public void passiveCloseLive() {
        if (isMicConnecting()) {
            mMicPresenter.doMicCloseConfirm();
        }
        if (mStreamMediaPresenter instanceof LiveStreamer) {
            ((LiveStreamer) mStreamMediaPresenter).stopLive(true);
        }
    }

    @Override
    public void doClose(Boolean isActiveClose) {
        if (onInterceptBackPressed()) {
            return;
        }
        toCloseLive();
    }

    public void toCloseLive() {
        passiveCloseLive();
        doDisconnectLiveChatRoom();
        doConfirm(false);
    }

    /**
     * Hands the room's latest state back to the screen that opened it, and leaves.
     */
    @Override
    public void doConfirm(boolean isConfirm) {
        if (isFinishing()) {
            return;
        }
        Intent result = new Intent();
        result.putExtra("liveStreamId", mLiveStreamId);
        result.putExtra("liveStatus", mLiveRoom != null && mLiveRoom.roomStatus != null ? mLiveRoom.roomStatus.status : -1);
        if (mLive != null) {
            mLive.visitorsCount = mOnlineUserCount;
            result.putExtra("live", mLive);
        }
        setResult(RESULT_OK, result);
        finish();
    }

    /**
     * Leaves this room and enters the next one in place (a swipe).
     */
    public void switchLive(CommonVideo nextVideo) {
        if (nextVideo == null || (mLive != null && mLive.roomId == nextVideo.roomId)) {
            return;
        }
        statDuration();
        passiveCloseLive();
        doDisconnectLiveChatRoom();
        mLiving = false;
        mLiveRoom = null;
        mLiveMessages.clear();
        mOnlineUsers.clear();
        // The next room's chat starts as a freshly opened one: its first line, history and entries show.
        isAlreadyShowSystemMessage = false;
        isAlreadyShowHistoryMessage = false;
        mEnterCountMap.clear();
        mFollowCountMap.clear();
        mShareCountMap.clear();
        mLoveCountMap.clear();
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
        if (mOnlineUserAdapter != null) {
            mOnlineUserAdapter.notifyDataSetChanged();
        }
        mLiveEndView.setVisibility(View.GONE);
        mAnchorSuspendView.setVisibility(View.GONE);
        mLive = nextVideo;
        mLiveUserId = null;
        mWatchLiveTime = new ElapsedTimer();
        mWebSocketPresenter.initWebSocket(new LiveRoom(nextVideo.roomId));
        enterRoom();
    }

    /**
     * The anchor's camera went off (or a PK/mic layout ended): back to the plain room view.
     */
    public void changeToCommonLiveView() {
        showLoadingBackground();
        if (mPkPresenter != null) {
            mPkPresenter.resizeNormalCameraViewSize();
        }
    }

    /**
     * Whether the stream has the PK layout (two pictures side by side, wider than tall).
     */
    public boolean isPkStreamSize() {
        return mVideoWidth > 0 && mVideoHeight > 0 && mVideoWidth >= mVideoHeight;
    }

    /**
     * The room's close message: the room is marked ended and the end panel shows.
     */
    @Override
    protected void doLiveClose() {
        super.doLiveClose();
        setLiveRoomClosed();
        showLiveEndLayout();
    }

    /**
     * The gift count leads to the anchor's gift rank, the week count and week star to the week's
     * receiving rank.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_gift_count_total || v.getId() == R.id.vf_gift_count) {
            goToGiftRank();
        } else if (v.getId() == R.id.tv_gift_count_week || v.getId() == R.id.tv_zhouxing_rank) {
            goToGiftReceiveRank();
        } else {
            super.onClick(v);
        }
    }

    @Override
    protected void doAnchorSuspend() {
        mAnchorSuspendView.setVisibility(View.VISIBLE);
    }

    @Override
    protected void doAnchorContinue() {
        mAnchorSuspendView.setVisibility(View.GONE);
        toStartLive();
    }

    /**
     * The room closed: the stream stops and the end panel shows the anchor.
     */
    @Override
    protected void showLiveEndLayout() {
        super.showLiveEndLayout();
        if (isFinishing()) {
            return;
        }
        mLiving = false;
        passiveCloseLive();
        doDisconnectLiveChatRoom();
        mAnchorSuspendView.setVisibility(View.GONE);
        showLoadingBackground();
        mLiveEndView.setVisibility(View.VISIBLE);
        User anchor = getAnchor();
        TextView tvName = findViewById(R.id.tv_live_end_name);
        tvName.setText(anchor != null ? anchor.getName() : "");
        findViewById(R.id.btn_live_end_follow).setVisibility(anchor != null && !anchor.isFollow() ? View.VISIBLE : View.GONE);
        statDuration();
    }

    @Override
    public void onFollowAnchorSuccess(User user) {
        super.onFollowAnchorSuccess(user);
        if (isAnchor(user)) {
            findViewById(R.id.btn_live_end_follow).setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onInterceptTapPressed() {
        return onSingleTap();
    }

    /**
     * A phone call silences the room; the sound comes back when the call ends.
     */
    @Override
    public void onCallOffHook() {
        if (mStreamMediaPresenter instanceof LiveStreamer) {
            ((LiveStreamer) mStreamMediaPresenter).setVolume(0f);
        }
    }

    @Override
    public void onCallIdle() {
        if (mStreamMediaPresenter instanceof LiveStreamer) {
            ((LiveStreamer) mStreamMediaPresenter).setVolume(1f);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mShowOverlay = false;
    }

    /**
     * Leaving the app (home) while the room plays keeps it in a floating window, where allowed.
     */
    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        mShowOverlay = mLiving && mLive != null && OverlayWindowUtils.checkPermission(this);
    }

    private void statDuration() {
        if (mLive != null && mWatchLiveTime != null) {
            LiveStat.statLiveRoomDuration(mLive.author, getRoomId(), getRoomType(), getGameId(),
                    mWatchLiveTime.getDelta(), mStatSource, mStateTapIndex, 0);
            mWatchLiveTime = null;
        }
    }

    @Override
    public void finish() {
        super.finish();
        statDuration();
    }

    @Override
    protected String provideFrom() {
        return "\u76f4\u64ad\u95f4";
    }

    private class PullStateListener implements StreamStateListener {
        @Override
        public void onRenderedFirstFrame(int width, int height) {
            if (width > 0 && height > 0) {
                mVideoWidth = width;
                mVideoHeight = height;
            }
            hideConnecting();
            ivBackground.setVisibility(View.GONE);
        }

        @Override
        public void onVideoSizeChanged(int width, int height) {
            mVideoWidth = width;
            mVideoHeight = height;
        }

        @Override
        public void onPlayerError(int exceptionType, String exceptionMessage) {
            onError();
        }

        @Override
        public void onError() {
            showConnecting();
            if (mLiving) {
                doReconnectLive(LivePullActivity.this::toStartLive);
            }
        }

        @Override
        public void onBuffering() {
            showConnecting();
        }

        @Override
        public void onConnect() {
            hideConnecting();
            ivBackground.setVisibility(View.GONE);
        }

        @Override
        public void onEnterRoom() {
            hideConnecting();
        }
    }
}
