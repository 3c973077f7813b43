/*
 * The first step of the upload chain: it fetches an upload token when the task carries a request
 * builder but no token yet. On success it stores the key and token from the JSON reply and
 * continues. A failed request interrupts the chain with the server's code and message.
 */
package qsbk.app.core.upload;

import org.json.JSONObject;

import qsbk.app.core.net.RequestBuilder;

public class UploadTokenGetInterceptor implements UploadInterceptor {

    @Override
    public void process(final UploadTask task, final UploadInterceptorCallback callback) {
        RequestBuilder builder = task.getUploadTokenGetBuilder();
        // With no builder or an existing token there is nothing to fetch, so the chain simply
        // moves on.
        if (builder == null || task.hasUploadToken()) {
            callback.onContinue(task);
            return;
        }

        builder.onSuccess(new RequestBuilder.JsonConsumer() {
            @Override
            public void call(JSONObject json) {
                task.parseUploadToken(json);
                callback.onContinue(task);
            }
        }).onFailed(new RequestBuilder.ErrorConsumer() {
            @Override
            public void call(int code, String msg) {
                callback.onInterrupt(new UploadException(code, msg));
            }
        }).request();
    }
}
