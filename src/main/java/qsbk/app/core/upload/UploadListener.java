package qsbk.app.core.upload;

import org.json.JSONObject;

/**
 * Hears how an upload goes; each method does nothing unless overridden.
 */
public abstract class UploadListener {
    public void onSuccess(JSONObject response) {
    }

    public void onFailed(int code, String msg) {
    }

    /**
     * @param progress from 0 to 1
     */
    public void onProgressUpdate(double progress) {
    }
}
