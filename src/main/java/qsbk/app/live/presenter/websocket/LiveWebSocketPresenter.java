/*
 * Connects a live-room activity to the generic websocket presenter. For the server-address lookup
 * it sends the room, the anchor and a location, then passes the response's parent data to the
 * activity. From the returned serverIp it builds a parameterised /access URL, and it forwards
 * connection and message events to the activity. Every incoming message also feeds a per-second
 * counter that raises or lowers an overload score, and isMessageOverload reads that score.
 */
package qsbk.app.live.presenter.websocket;

import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.LinkedBlockingDeque;

import qsbk.app.core.map.CachedLocation;
import qsbk.app.core.map.LocationCache2;
import qsbk.app.core.ext.UiExtKt;
import qsbk.app.core.model.User;
import qsbk.app.core.net.HttpClient;
import qsbk.app.core.net.response.BaseResponse;
import qsbk.app.core.utils.RemixLogger;
import qsbk.app.live.model.LiveMessage;
import qsbk.app.live.model.LiveRoom;
import qsbk.app.live.mock.DebugLiveWebSocketAdbBroadcastHelper;
import qsbk.app.live.oneonone.LiveWebSocketHandler;
import qsbk.app.live.ui.LiveBaseActivity;
import qsbk.app.live.ui.LivePullActivity;
import app.core.user.UserInfoHelper;

public class LiveWebSocketPresenter extends WebSocketPresenter {
    private static final String TAG = "LiveWebSocketPresenter";
    /**
     * The constructor casts its argument into this field, so any activity that is not a
     * LiveBaseActivity fails with ClassCastException.
     */
    public LiveBaseActivity mActivity;

    public LiveWebSocketPresenter(FragmentActivity activity) {
        super(activity);
        this.mActivity = (LiveBaseActivity) activity;
        if (UiExtKt.isDevMode()) {
            DebugLiveWebSocketAdbBroadcastHelper.init(activity);
        }
    }

    @Override
    protected boolean isEnableConnectWebSocket() {
        // Connecting is allowed only while the activity is not finishing, is flagged as living and
        // is resumed.
        return !isFinishing() && mActivity.mLiving && isOnResume();
    }

    @Override
    protected void connectWebSocket() {
        String serverUrl;
        if (mLiveRoom.serverIp.startsWith("wss://")) {
            mLiveRoom.serverIp = mLiveRoom.serverIp.replace("wss://", "");
            serverUrl = String.format("wss://%s/access", mLiveRoom.serverIp);
        } else if (mLiveRoom.serverIp.startsWith("ws://")) {
            mLiveRoom.serverIp = mLiveRoom.serverIp.replace("ws://", "");
            serverUrl = String.format("wss://%s/access", mLiveRoom.serverIp);
        } else {
            // 纯 IP 地址使用 ws，域名使用 wss
            if (!TextUtils.isDigitsOnly(mLiveRoom.serverIp.replace(".", ""))) {
                serverUrl = String.format("wss://%s/access", mLiveRoom.serverIp);
            } else {
                serverUrl = String.format("ws://%s/access", mLiveRoom.serverIp);
            }
        }
        Map<String, String> params = new HashMap<>();
        params.put("room_id", Long.toString(mLiveRoom.roomId));
        params.put("room_type", Long.toString(mActivity.mLive.roomType));
        params.put("encoding", "text");
        // Only pull-side activities add the stat source and tap index, and they add from=feed only
        // when mFrom is 2.
        if (mActivity instanceof LivePullActivity) {
            LivePullActivity liveActivity = (LivePullActivity) mActivity;
            if (liveActivity.mStatSource != null) {
                params.put("state_source", liveActivity.mStatSource);
                params.put("state_tap_index", liveActivity.mStateTapIndex + "");
            }
            if (liveActivity.mFrom == 2) {
                params.put("from", "feed");
            }
        }
        params.put("source", UserInfoHelper.getUserOriginStr());
        params.put("source_id", UserInfoHelper.getUserIdStr());
        if (mActivity.mLive != null) {
            User author = mActivity.mLive.author;
            if (author != null) {
                params.put("anchor_id", author.getOriginIdStr());
                params.put("anchor_source", mActivity.mLive.author.getOriginStr());
            }
        }
        // HttpClient.convertParams merges the parameters into the URL together with the live salt,
        // and the handler connects to the result.
        serverUrl = HttpClient.convertParams(serverUrl, params, 0, HttpClient.getLiveSalt());
        mWebSocketHandler.connect(serverUrl);
    }

    @Override
    public void onConnect() {
        super.onConnect();
        mActivity.onWebSocketConnected();
    }

    @Override
    protected void onBeforeConnectWebSocket() {
        mActivity.onBeforeConnectWebSocket();
    }

    @Override
    protected LiveWebSocketHandler createWebSocketHandler() {
        return LiveWebSocketHandler.create();
    }

    @Override
    protected String getWebSocketServerIpUrl() {
        return "https://live.app.example/select";
    }

    @Override
    protected Map<String, String> getWebSocketRequestParams() {
        Map<String, String> params = new HashMap<>();
        params.put("room_id", Long.toString(mLiveRoom.roomId));
        if (mActivity != null && mActivity.mLive != null) {
            params.put("room_type", Long.toString(mActivity.mLive.roomType));
            // Anchor fields are sent only when the anchor's origin id is positive.
            if (mActivity.mLive.author != null && mActivity.mLive.author.getOriginId() > 0) {
                params.put("anchorid", mActivity.mLive.author.getOriginIdStr());
                params.put("anchorsource", mActivity.mLive.author.getOriginStr());
            }
            // The cached location takes priority. Otherwise the activity's own coordinates are
            // sent, but only when neither of them equals -10000.
            CachedLocation location = LocationCache2.getLastSavedLocation(false);
            if (location != null) {
                params.put("longitude", "" + location.longitude);
                params.put("latitude", "" + location.latitude);
            } else if (mActivity.longitude != -10000 && mActivity.latitude != -10000) {
                params.put("longitude", "" + mActivity.longitude);
                params.put("latitude", "" + mActivity.latitude);
            }
        }
        return params;
    }

    @Override
    protected void showToPayDialog() {
        mActivity.showToPayDialog();
    }

    @Override
    protected void showLiveMessage(LiveMessage msg) {
    }

    @Override
    public void receiveMessageAndRefreshUI(LiveMessage message) {
        // The base handling runs first, then the message is counted for overload stats, and only
        // then does the activity refresh its UI.
        super.receiveMessageAndRefreshUI(message);
        statMessageCountPerSecond();
        mActivity.receiveMessageAndRefreshUI(message);
    }

    public LinkedBlockingDeque<Object> getSentQueue() {
        // Returns the handler's own deque, not a copy.
        return mWebSocketHandler.getSentQueue();
    }

    /**
     * This holds the start time of the current counting window. Because it starts at 0, the first
     * message always closes a window immediately.
     */
    protected volatile long mStatMessageTime = 0;
    protected volatile int mStatMessageCount = 0;
    protected volatile int mStatMessageOverloadCount = 0;//消息过载计数，每秒消息不少于60条则计数+1（上限10），少于60条则计数-1

    /**
     * Windows close lazily, on the first message that arrives at least 1000 ms after the window
     * started, so a window can span more than a second. When a window closes, 60 or more messages
     * raise the score by one, up to 10. One to 59 messages lower it by one, down to 0. Zero
     * messages leave it unchanged. Five busy windows in a row push the score to 5, and five
     * quieter windows after that bring it back down.
     */
    public void statMessageCountPerSecond() {
        long now = System.currentTimeMillis();
        if (now - mStatMessageTime >= 1000) {
            RemixLogger.d(TAG, "received message count " + mStatMessageCount + "/s and stat message overload count " + mStatMessageOverloadCount);
            if (mStatMessageCount >= 60) {
                if (mStatMessageOverloadCount < 10) {
                    mStatMessageOverloadCount += 1;
                }
            } else if (mStatMessageCount > 0) {
                if (mStatMessageOverloadCount > 0) {
                    mStatMessageOverloadCount -= 1;
                }
            }
            mStatMessageTime = now;
            mStatMessageCount = 0;
        }
        // The message that closes a window is counted in the new window.
        mStatMessageCount += 1;
    }

    public boolean isMessageOverload() {
        // The score is considered overloaded once it reaches 5 out of its cap of 10.
        return mStatMessageOverloadCount >= 5;
    }

    @Override
    protected void onWebSocketServerIpLoaded(BaseResponse response, boolean emptyData) {
        super.onWebSocketServerIpLoaded(response, emptyData);
        // The parent class processes the response first, and then the activity receives
        // response.parent.
        mActivity.onLiveRoomDataLoaded(response.parent);
    }
}
