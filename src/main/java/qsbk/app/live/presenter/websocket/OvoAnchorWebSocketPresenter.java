/*
 * Handles the anchor's one-on-one message channel. A reconnect request first checks the anchor's
 * status asynchronously. An online anchor takes the normal reconnect path. Otherwise the channel
 * is disconnected and detached, and if a call is on hold a new room is requested. A created room
 * with a positive id is saved in OvoHelper, becomes mLiveRoom and is reconnected. checkWebSocket
 * initialises the channel from the room id saved in OvoHelper.
 */
package qsbk.app.live.presenter.websocket;

import androidx.fragment.app.FragmentActivity;

import com.google.gson.reflect.TypeToken;

import qsbk.app.core.net.response.BaseResponse;
import qsbk.app.core.net.response.BaseResponseExKt;
import qsbk.app.core.utils.RemixLogger;
import qsbk.app.live.model.LiveRoom;
import qsbk.app.live.ui.ovo.OvoHelper;

public class OvoAnchorWebSocketPresenter extends OvoWebSocketPresenter {

    public OvoAnchorWebSocketPresenter(FragmentActivity activity) {
        super(activity);
    }

    private void onOvoRoomCreated(BaseResponse response) {
        LiveRoom liveRoom = BaseResponseExKt.getResponse(response, new TypeToken<LiveRoom>() {
        });
        // A null room or a non-positive id is ignored, and in that case nothing reconnects.
        if (liveRoom != null && liveRoom.roomId > 0) {
            OvoHelper.updateRoomId(liveRoom.roomId);
            mLiveRoom = liveRoom;
            // This calls super so that the overridden status check is not run again.
            super.tryReconnectWebSocket(false);
        }
    }

    /**
     * 创建并连接上一对一直播消息通道
     */
    private void createAndConnectOvoLiveRoom() {
        OvoHelper.createReqBuilderOfCreateOvoLiveRoom().onSuccess((qsbk.app.core.net.RequestBuilder.ResponseConsumer) response -> onOvoRoomCreated(response)).request();
    }

    /**
     * 根据主播在线状态重连或断开消息通道。
     */
    private void handleAnchorStatus(boolean manual) {
        if (OvoHelper.isOnlineAnchor()) {
            // This calls super for the same reason: calling the override would trigger yet another
            // status check.
            super.tryReconnectWebSocket(manual);
        } else {
            disconnect();
            detach();
            RemixLogger.d("websocket", "checkOvoAnchorStatus: disconnect ovo live room");
            if (OvoHelper.isCallOnHold()) {
                createAndConnectOvoLiveRoom();
                RemixLogger.d("websocket", "checkOvoAnchorStatus: create and connect ovo live room");
            }
        }
    }

    @Override
    public void tryReconnectWebSocket(final boolean manual) {
        // The reconnect decision runs only inside this callback, so this method returns before any
        // reconnect or disconnect has happened.
        OvoHelper.checkOvoAnchorStatus(() -> {
            handleAnchorStatus(manual);
        });
    }

    public void checkWebSocket() {
        RemixLogger.d("websocket", "checkWebSocket");
        super.initWebSocket(new LiveRoom(OvoHelper.getRoomId()), true);
    }

}
