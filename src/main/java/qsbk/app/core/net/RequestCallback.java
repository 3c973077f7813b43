package qsbk.app.core.net;

import org.json.JSONObject;

import qsbk.app.core.net.response.BaseResponse;

/**
 * An ApiRequestCallback that hands a successful body on wrapped in a BaseResponse.
 */
public abstract class RequestCallback extends ApiRequestCallback {
    @Override
    public void onSuccess(JSONObject response) {
        onSuccess(new BaseResponse(response));
    }

    public void onSuccess(BaseResponse response) {
    }
}
