/*
 * Keeps one live-room WebSocket connection alive: it looks up the server address over HTTP,
 * connects through a handler the subclass creates, and schedules retries with a growing delay when
 * the socket drops, errors or the lookup fails. initWebSocket must run first, because the retry
 * path and every log line read mWebSocketHandler without a null check. Control loops through
 * tryReconnectWebSocket, which posts mTryReconnectWebSocketRunnable; the runnable either fetches
 * the address or calls connectWebSocket, and the listener callbacks reset or restart that loop.
 * The retry count, delay and scheduled flag are shared by all these paths. Incoming messages are
 * routed by type to reconnect, send-error and system-message handling, while subclasses supply the
 * URL, handler, connect step and UI.
 */
package qsbk.app.live.presenter.websocket;

import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.LinkedBlockingDeque;

import app.core.user.UserInfoHelper;
import app.core.user.UserInfoProvider;
import qsbk.app.core.model.User;
import qsbk.app.core.net.RequestCallback;
import qsbk.app.core.net.HttpClient;
import qsbk.app.core.net.response.BaseResponse;
import qsbk.app.core.net.response.BaseResponseExKt;
import qsbk.app.core.utils.NetworkMonitor;
import qsbk.app.core.utils.AppPackageUtil;
import qsbk.app.core.utils.AppHelper;
import qsbk.app.core.utils.RemixLogger;
import qsbk.app.core.utils.TemplateUtils;
import qsbk.app.core.utils.websocket.WebSocketClient;
import qsbk.app.core.utils.ToastUtils;
import qsbk.app.core.widget.dialog.DialogFragment;
import qsbk.app.core.widget.dialog.DialogBuilder.ActionDialogBuilder;
import qsbk.app.live.R;
import qsbk.app.live.oneonone.LiveWebSocketHandler;
import qsbk.app.live.model.LiveMessage;
import qsbk.app.live.model.LiveMessageBase;
import qsbk.app.live.model.LiveReconnectMessageContent;
import qsbk.app.live.model.LiveRoom;
import qsbk.app.live.model.LiveRoomStatus;
import qsbk.app.live.model.LiveSendErrorMessage;
import qsbk.app.live.model.LiveSystemMessage;
import qsbk.app.live.presenter.BasePresenter;
import qsbk.app.live.ui.LiveBaseActivity;

public abstract class WebSocketPresenter extends BasePresenter implements WebSocketClient.WebSocketListener {
    protected static final String TAG = "websocket";

    /**
     * 重连间隔时间的上限，单位秒
     */
    protected static int LIVE_RETRY_INTERVAL = 5;

    /**
     * Set while a retry is posted and not yet run, so repeated disconnect or error callbacks don't
     * stack extra retries; the runnable, onConnect, disconnect, onError, onDisconnect and both
     * lookup outcomes clear it.
     */
    private volatile boolean mTryReconnectWebSocketExecuted = false;
    /**
     * Counts retries since the last reset; past 3 it restarts the delay sequence, and below 3 it
     * lets the address lookup retry on timeout.
     */
    private int mTryReconnectWebSocketRetryCount;
    /**
     * Delay in seconds for the next posted retry; it grows inside tryReconnectWebSocket and is
     * reset to 1 on connect or after a forced retry, and to 0 by disconnect.
     */
    private int mTryReconnectWebSocketDelay;
    /**
     * Replaced wholesale by a successful address lookup; a server-reboot message may also create
     * it or overwrite its roomId and serverIp.
     */
    protected LiveRoom mLiveRoom;
    /**
     * The same map instance is handed to the handler, so entries merged from lookup responses are
     * visible to it; it is cleared when the activity detaches.
     */
    protected Map<String, String> mImageTemplateMap = new HashMap<>();

    protected LiveWebSocketHandler mWebSocketHandler;

    public WebSocketPresenter(FragmentActivity activity) {
        super(activity);
    }

    private void onServerReboot(LiveMessage msg) {
        //接收到服务重启消息，这里将会尝试重新连接
        LiveReconnectMessageContent content = (LiveReconnectMessageContent) msg.getLiveMessageContent();
        // A reboot notice that lacks a positive room id or an IP is ignored, and the current
        // connection state is left as it is.
        if (content != null && content.roomId > 0 && !TextUtils.isEmpty(content.ip)) {
            if (mLiveRoom == null) mLiveRoom = new LiveRoom();
            mLiveRoom.roomId = content.roomId;
            mLiveRoom.serverIp = content.ip;
            // The server-given wait is clamped to 1..30 seconds: -5 becomes 1, 45 becomes 30 and
            // 10 stays 10.
            int interval = content.reConnectTime < 0 ? 1 : content.reConnectTime;
            mTryReconnectWebSocketDelay = interval > 30 ? 30 : interval;
            // A forced retry skips the connecting, connected and already-scheduled checks, so it
            // is posted even while another retry is pending.
            tryReconnectWebSocket(true);
        }
    }

    protected abstract void showLiveMessage(LiveMessage msg);

    private void onSystemMessage(LiveSystemMessage msg) {
        // Only the popup type gets a dialog; normal and unknown system types both go to
        // showLiveMessage.
        if (msg.isNormalType()) {
            showLiveMessage(msg);
        } else if (msg.isPopupWindowType()) {
            showConfirmDialog(msg, R.string.i_got_it);
        } else {
            showLiveMessage(msg);
        }
    }

    private void showConfirmDialog(LiveMessage msg, int textResId) {
        ActionDialogBuilder builder = new ActionDialogBuilder(R.style.SimpleDialog);
        builder.message(msg.getContent()).positiveAction(getString(textResId));
        AppHelper.showDialogFragment(getActivity(), builder);
    }

    @Override
    protected void attachActivity(FragmentActivity activity) {
        super.attachActivity(activity);
        // When the handler already exists, it gets the shared template map and this presenter as
        // its listener again.
        if (mWebSocketHandler != null) {
            mWebSocketHandler.attach(mImageTemplateMap);
            mWebSocketHandler.setOnMessageListener(this);
        }
    }

    /**
     * 检查getWebsocketServerIp接口调用需要的参数
     */
    protected boolean checkGetWebSocketServerIpParams() {
        // Subclasses may widen this check; getWebSocketRequestParams relies on it having confirmed
        // a non-null room.
        return mLiveRoom != null && mLiveRoom.roomId > 0;
    }

    /**
     * Only detaches the handler and leaves the socket as it is, unlike detachActivity, which also
     * disconnects and empties the template map.
     */
    public void detach() {
        if (mWebSocketHandler != null) {
            mWebSocketHandler.detach();
        }
    }

    @Override
    protected void detachActivity() {
        super.detachActivity();
        if (mWebSocketHandler != null) {
            mWebSocketHandler.disconnect();
            mWebSocketHandler.detach();
        }
        if (mImageTemplateMap != null) mImageTemplateMap.clear();
    }

    public void disconnect() {
        if (mWebSocketHandler != null) {
            mWebSocketHandler.disconnect();
        }
        // Zeroing the delay makes the next non-forced retry post immediately, then follow 1, 3 and
        // 5 seconds.
        mTryReconnectWebSocketExecuted = false;
        mTryReconnectWebSocketRetryCount = 0;
        mTryReconnectWebSocketDelay = 0;
    }

    protected void executeNetworkRequest(String url, RequestCallback callback, String tag, boolean retryOnTimeout) {
        HttpClient httpClient = HttpClient.getInstance();
        httpClient.get(url, callback, tag, retryOnTimeout);
    }

    public WebSocketClient getAttachedWebSocketHandler() {
        return mWebSocketHandler;
    }

    public Map<String, String> getImageTemplateMap() {
        return mImageTemplateMap;
    }

    public LiveRoom getLiveRoom() {
        return mLiveRoom;
    }

    public User getLoginUser() {
        return AppHelper.getInstance().getUserInfoProvider().getUser();
    }

    /**
     * Throws if initWebSocket has not created the handler yet.
     */
    public String getTag() {
        return mWebSocketHandler.getTag();
    }

    public int getTryReconnectWebSocketDelay() {
        return mTryReconnectWebSocketDelay;
    }

    protected Map<String, String> getWebSocketRequestParams() {
        Map<String, String> params = new HashMap<>();
        // Called only when the request is built, after checkGetWebSocketServerIpParams has
        // confirmed that mLiveRoom is non-null.
        params.put("room_id", Long.toString(mLiveRoom.roomId));
        params.put("source", UserInfoHelper.getUserOriginStr());
        params.put("source_id", UserInfoHelper.getUserIdStr());
        return params;
    }

    /**
     * 请求WebSocketServerIp
     */
    public void getWebSocketServerIp() {
        getWebSocketServerIp(true);
    }

    public void initWebSocket(LiveRoom liveRoom) {
        mLiveRoom = liveRoom;

        // The handler must exist before tryReconnectWebSocket below, which queries its connecting
        // and connected state.
        mWebSocketHandler = createWebSocketHandler();
        mWebSocketHandler.attach(mImageTemplateMap);
        mWebSocketHandler.setOnMessageListener(this);
        tryReconnectWebSocket(false);
    }

    public boolean isConnected() {
        return mWebSocketHandler != null && mWebSocketHandler.isConnected();
    }

    public boolean isConnecting() {
        return mWebSocketHandler != null && mWebSocketHandler.isConnecting();
    }

    protected boolean isEnableConnectWebSocket() {
        return !isFinishing();
    }

    @Override
    public void onConnect() {
        removeDelayed(mTryReconnectWebSocketRunnable);
        mTryReconnectWebSocketRetryCount = 0;
        // Setting the delay to 1 rather than 0 means that after a later drop, the first retry
        // waits 1 second and the next ones wait 3 and then 5.
        mTryReconnectWebSocketDelay = 1;
        mTryReconnectWebSocketExecuted = false;
    }

    @Override
    public void onDisconnect(int code, String reason) {
        mTryReconnectWebSocketExecuted = false;
        // A 403 close stops the retry loop; any other close code schedules a reconnect.
        if (code != 403) {
            tryReconnectWebSocket(false);
        }
    }

    @Override
    public void onError(Throwable error) {
        mTryReconnectWebSocketExecuted = false;
        tryReconnectWebSocket(false);
    }

    @Override
    public void onReceiveMessage(Object object) {
        LiveMessage msg = (LiveMessage) object;
        // Any message with a positive sequence id is dropped here; only ids of zero or below reach
        // the type dispatcher.
        if (msg.getSeqId() > 0) return;

        receiveMessageAndRefreshUI(msg);
    }

    protected void onSendError(LiveSendErrorMessage msg) {
        //收到发送错误信息
        LinkedBlockingDeque<Object> queue = mWebSocketHandler.getSentQueue();
        if (queue != null && queue.size() > 0) {
            for (Object obj : queue) {
                if (msg.getClientMessageId() == ((LiveMessageBase) obj).getClientMessageId()) {
                    queue.remove(obj);
                    break;
                }
            }
        }

        int errorCode = msg.getErrorCode();
        //-2:余额不足
        if (errorCode == -2) {
            showToPayDialog();
            return;
        }
        User anchor = null;
        if (mParentActivity instanceof LiveBaseActivity) {
            anchor = ((LiveBaseActivity) mParentActivity).getAnchor();
        }
        // Codes -199 through -100 refresh the config and then still reach the toast branch below,
        // because they are not in the dialog set; for example, -150 refreshes the config and
        // toasts the message content.
        if (errorCode > -200 && errorCode <= -100) { //更新配置信息
            if (!AppPackageUtil.isPackageBoBo(getActivity())) {
                TemplateUtils.instance().updateConfigInfo(true, anchor);
            }
            TemplateUtils.instance().updateConfigInfo(true, anchor);
        }
        // These codes get a dialog or nothing instead of a toast: -34 offers binding, -37 offers
        // payment, -330 opens binding with argument 2, and -250 through -221 are silent.
        if (errorCode == -34 || errorCode == -37 || errorCode == -330 || (errorCode >= -250 && errorCode <= -221)) {
            if (errorCode == -34) {
                //34：需要绑定手机号
                ActionDialogBuilder builder = new ActionDialogBuilder(R.style.SimpleDialog) {
                    @Override
                    public void onPositiveActionClicked(DialogFragment fragment) {
                        super.onPositiveActionClicked(fragment);
                        AppHelper.getInstance().getUserInfoProvider().toMobileBind(WebSocketPresenter.this.getActivity());
                    }
                };
                builder.message(msg.getContent()).positiveAction(getString(R.string.bind_now)).negativeAction(getString(R.string.bind_later));
                AppHelper.showDialogFragment(getActivity(), builder);
            } else if (errorCode == -37) {
                showToPayDialog();
            } else if (errorCode == -330) {
                ActionDialogBuilder builder = new ActionDialogBuilder(R.style.SimpleDialog) {
                    @Override
                    public void onPositiveActionClicked(DialogFragment fragment) {
                        super.onPositiveActionClicked(fragment);
                        AppHelper.getInstance().getUserInfoProvider().toMobileBind(WebSocketPresenter.this.getActivity(), 2);
                    }
                };
                builder.message(msg.getContent())
                        .positiveAction(getString(R.string.setting_confirm))
                        .negativeAction(getString(R.string.setting_cancel));
                AppHelper.showDialogFragment(getActivity(), builder);
            } else {
                //该范围的错误码不做提示
            }
        } else {
            //其他错误Toast提示
            String content = msg.getContent();
            // Falls back to the generic send-error string when the server sends no text.
            ToastUtils.Long(TextUtils.isEmpty(content) ? getString(R.string.live_send_error) : content);
        }
    }

    protected abstract void showToPayDialog();

    /**
     * Hook run just before each non-forced retry is posted; empty by default.
     */
    protected void onBeforeConnectWebSocket() {

    }

    protected abstract String getWebSocketServerIpUrl();

    protected abstract LiveWebSocketHandler createWebSocketHandler();

    protected abstract void connectWebSocket();

    protected void onWebSocketServerIpFailed(int errorCode, String errorMsg) {
        // Only negative codes with a message are toasted, while positive codes fall through
        // silently to the retry rule.
        if (errorCode < 0 && !TextUtils.isEmpty(errorMsg)) {
            ToastUtils.Short(errorMsg);
        }
        // Cleared before any retry, or tryReconnectWebSocket would treat the lookup as still
        // pending and do nothing.
        mTryReconnectWebSocketExecuted = false;
        // These codes, -50, -542 and -538 through -509, close the screen without retrying; -20
        // opens login with request code 1001.
        if (errorCode == -50 || (errorCode <= -509 && errorCode >= -538) || errorCode == -542) {
            finish();
        } else if (errorCode == -20) {
            //重新登录
            AppHelper.getInstance().getUserInfoProvider().toLogin(getActivity(), 1001);
        } else {
            //其他错误也重试
            tryReconnectWebSocket(false);
        }
    }

    protected void onWebSocketServerIpLoaded(BaseResponse response, boolean connect) {
        long roomId = 0;
        if (mLiveRoom != null) roomId = mLiveRoom.roomId;
        RemixLogger.d(TAG, getTag() + " websocket room id " + roomId + " server ip loaded");
        LiveRoom liveRoom = BaseResponseExKt.getResponse(response, new TypeToken<LiveRoom>() {
        });
        if (liveRoom != null && !TextUtils.isEmpty(liveRoom.serverIp)) {
            // A response without a room id keeps the id that was used for the lookup.
            if (liveRoom.roomId == 0) liveRoom.roomId = roomId;
            mLiveRoom = liveRoom;
            if (liveRoom.templateMap != null) {
                mImageTemplateMap.putAll(mLiveRoom.templateMap);
            }
            if (mLiveRoom.balance > 0) {
                UserInfoProvider provider = AppHelper.getInstance().getUserInfoProvider();
                provider.setBalance(mLiveRoom.balance, mLiveRoom.packageCoin);
            }
            // Resetting the count restarts the retry sequence and re-enables timeout retries for
            // later lookups.
            mTryReconnectWebSocketRetryCount = 0;
            RemixLogger.d(TAG, getTag() + " websocket address " + mLiveRoom.serverIp);
            //获取数据后直接尝试连接
            if (!connect) return;

            LiveRoomStatus roomStatus = mLiveRoom.roomStatus;
            // Connects unless the room reports it is closed; a missing status counts as open.
            if (roomStatus == null || !roomStatus.isClose()) {
                connectWebSocket();
            }
        }

        //刷新余额
        if (response.contains("balance")) {
            long balance = response.getSimpleDataLong("balance");
            long packageCoin = response.getSimpleDataLong("package_coin");
            UserInfoProvider provider = AppHelper.getInstance().getUserInfoProvider();
            provider.setBalance(balance, packageCoin);
        }
    }

    /**
     * Both received messages and locally sent ones pass through here; other type numbers are
     * ignored.
     */
    public void receiveMessageAndRefreshUI(LiveMessage message) {
        switch (message.getMessageType()) {
            case 11:
                onServerReboot(message);
                break;
            case 9:
                //发送错误
                onSendError((LiveSendErrorMessage) message);
                break;
            case 13:
            case 55:
                onSystemMessage((LiveSystemMessage) message);
                break;
        }
    }

    /**
     * 查询服务器地址
     *
     * @param autoConnect 成功后是否连接WebSocket
     */
    public void getWebSocketServerIp(boolean autoConnect) {
        // Neither early return clears the scheduled flag, so a retry that ends here leaves later
        // non-forced retries blocked.
        if (isFinishing()) {
            RemixLogger.d(TAG, getTag() + " websocket get server ip ignored by activity is finishing");
            return;
        }

        if (!checkGetWebSocketServerIpParams()) {
            RemixLogger.d(TAG, getTag() + " websocket get server ip ignored by " + mLiveRoom);
            return;
        }

        RemixLogger.d(TAG, getTag() + " websocket get server ip");
        String url = getWebSocketServerIpUrl();
        executeNetworkRequest(url, new RequestCallback() {
            @Override
            public Map<String, String> getParams() {
                return getWebSocketRequestParams();
            }

            @Override
            public void onFailed(int errorCode, String errorMsg) {
                onWebSocketServerIpFailed(errorCode, errorMsg);
            }

            @Override
            public void onSuccess(BaseResponse response) {
                // Cancels any pending retry, because the lookup itself has now succeeded.
                removeDelayed(mTryReconnectWebSocketRunnable);
                mTryReconnectWebSocketExecuted = false;
                onWebSocketServerIpLoaded(response, autoConnect);
            }
        }, "get_websocket_server_ip", mTryReconnectWebSocketRetryCount < 3);
    }

    public void sendLiveMessageAndRefreshUI(LiveMessage message) {
        if (message != null) {
            mWebSocketHandler.sendMessage(message);
            // The sent message is also dispatched locally, so types 11, 9, 13 and 55 are handled
            // as if they had come from the server.
            receiveMessageAndRefreshUI(message);
        }
    }

    public void sendMessage(LiveMessageBase message) {
        if (message != null) {
            mWebSocketHandler.sendMessage(message);
        }
    }

    protected Runnable mTryReconnectWebSocketRunnable = new Runnable() {
        public void run() {
            RemixLogger.d(TAG, getTag() + " websocket try connect executing... ");
            // Clearing the flag and removing any duplicate post first lets this run schedule a
            // fresh retry.
            mTryReconnectWebSocketExecuted = false;
            removeDelayed(mTryReconnectWebSocketRunnable);
            if (NetworkMonitor.getInstance().isNetworkAvailable()) {
                //网络可用，查询服务器信息
                if (mLiveRoom == null || TextUtils.isEmpty(mLiveRoom.serverIp)) {
                    //没有服务器地址时先查询，已经获取到了就直接连接
                    getWebSocketServerIp();
                } else if (!mWebSocketHandler.isConnected() && isEnableConnectWebSocket()) {
                    connectWebSocket();
                }
            } else if (isEnableConnectWebSocket()) {
                //无网络直接尝试重新连接
                tryReconnectWebSocket(false);
            }
        }
    };

    public void tryReconnectWebSocket(boolean force) {
        if (!isFinishing()) {
            RemixLogger.d(TAG, getTag() + " websocket try connect preparing... " + mTryReconnectWebSocketDelay);
            if (force) {
                // A forced retry uses the delay set by the caller and then resets it to 1, so
                // later retries start short again.
                postDelayed(mTryReconnectWebSocketRunnable, mTryReconnectWebSocketDelay * 1000);
                mTryReconnectWebSocketDelay = 1;
            } else if (!mWebSocketHandler.isConnecting() && !mWebSocketHandler.isConnected() && !mTryReconnectWebSocketExecuted) {
                mTryReconnectWebSocketExecuted = true;
                // After four retries in a row, the delay and the count start over, which produces
                // the repeating 1, 3, 5, 5 pattern.
                if (mTryReconnectWebSocketRetryCount > 3) {
                    mTryReconnectWebSocketDelay = 1;
                    mTryReconnectWebSocketRetryCount = 0;
                }
                mTryReconnectWebSocketRetryCount++;
                onBeforeConnectWebSocket();
                postDelayed(mTryReconnectWebSocketRunnable, mTryReconnectWebSocketDelay * 1000);
                if (mTryReconnectWebSocketDelay < LIVE_RETRY_INTERVAL) {
                    // Grows the delay as d = 2d + 1 while it is below the cap, then clamps it to
                    // LIVE_RETRY_INTERVAL. Starting from 0 the posted delays run 0, 1, 3, 5 seconds,
                    // then 1, 3, 5, 5… again each time the retry count restarts.
                    mTryReconnectWebSocketDelay += mTryReconnectWebSocketDelay + 1;
                }
                if (mTryReconnectWebSocketDelay > LIVE_RETRY_INTERVAL) {
                    mTryReconnectWebSocketDelay = LIVE_RETRY_INTERVAL;
                }
            } else {
                RemixLogger.d(TAG, getTag() + " websocket try connect waiting... " + ", connecting " + mWebSocketHandler.isConnecting() + ", connected " + mWebSocketHandler.isConnected() + ", executed " + mTryReconnectWebSocketExecuted);
            }
        } else {
            // When finishing, any pending retry is cancelled and the flag cleared, so nothing
            // reconnects after teardown.
            removeDelayed(mTryReconnectWebSocketRunnable);
            mTryReconnectWebSocketExecuted = false;
        }
    }
}
