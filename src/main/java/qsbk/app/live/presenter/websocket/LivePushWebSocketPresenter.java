/*
 * Sets up the broadcaster's connection to the live websocket. Before asking for a server address
 * it requires both a stream id and a user. It then POSTs the user id, the stream id and a fixed
 * "None" filter to a creation endpoint instead of the lookup endpoint that the parent presenter
 * uses.
 */
package qsbk.app.live.presenter.websocket;

import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import java.util.HashMap;
import java.util.Map;

import qsbk.app.core.net.HttpClient;
import qsbk.app.core.net.RequestCallback;

public class LivePushWebSocketPresenter extends LiveWebSocketPresenter {

    public LivePushWebSocketPresenter(FragmentActivity activity) {
        super(activity);
    }

    @Override
    protected boolean checkGetWebSocketServerIpParams() {
        // getWebSocketRequestParams calls mUser.getOriginIdStr() without a null check, so this
        // check keeps that call from failing.
        return !TextUtils.isEmpty(mActivity.mLiveStreamId) && mActivity.mUser != null;
    }

    @Override
    protected void executeNetworkRequest(String url, RequestCallback callback, String arg, boolean jsonType) {
        // Sends the request as a POST through the shared HttpClient.
        HttpClient.getInstance().post(url, callback, arg, jsonType);
    }

    @Override
    protected Map<String, String> getWebSocketRequestParams() {
        Map<String, String> params = new HashMap<>();
        params.put("userID", mActivity.mUser.getOriginIdStr());
        params.put("streamID", mActivity.mLiveStreamId);
        params.put("filter", "None");
        return params;
    }

    @Override
    protected String getWebSocketServerIpUrl() {
        return "https://live.app.example/create";
    }

}
