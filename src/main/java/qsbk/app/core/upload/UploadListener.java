package qsbk.app.core.upload;

import org.json.JSONObject;

/**
 * Hears how an upload goes; each method does nothing unless overridden.
 */
public interface UploadListener {
    default void onSuccess(JSONObject response) {
    }

    default void onFailed(int code, String msg) {
    }

    /**
     * @param progress from 0 to 1
     */
    default void onProgressUpdate(double progress) {
    }
}
