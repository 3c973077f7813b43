package qsbk.app.core.upload;

import org.json.JSONObject;

import qsbk.app.core.utils.AppHelper;

/**
 * The last step: sends the file to storage under the task's key and token, reports progress to
 * the task's listener on the main thread, and keeps the storage reply as the task's result.
 */
public class UploadServerInterceptor implements UploadInterceptor {

    @Override
    public void process(final UploadTask task, final UploadInterceptorCallback callback) {
        UploadToken token = task.getUploadKeyToken();
        if (token == null) {
            callback.onInterrupt(new UploadException("No upload token."));
            return;
        }
        Uploader uploader = new Uploader();
        uploader.setUploadListener(new UploadListener() {
            @Override
            public void onSuccess(JSONObject response) {
                task.setUploadResult(response);
                callback.onContinue(task);
            }

            @Override
            public void onFailed(int code, String msg) {
                callback.onInterrupt(new UploadException(code, msg));
            }

            @Override
            public void onProgressUpdate(final double progress) {
                AppHelper.getInstance().getHandler().post(() -> {
                    UploadListener listener = task.getUploadListener();
                    if (listener != null) {
                        listener.onProgressUpdate(progress);
                    }
                });
            }
        });
        uploader.uploadFile(task.getPath(), token.key, token.token, task.getParams());
    }
}
