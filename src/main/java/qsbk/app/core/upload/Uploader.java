/*
 * Wraps a Qiniu storage UploadManager to upload one file with a key, token and custom parameters.
 * It forwards progress and the final outcome to a single UploadListener. Clearing the listener
 * also tells the SDK to cancel the upload.
 */
package qsbk.app.core.upload;

import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UploadOptions;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import qsbk.app.core.utils.RemixLogger;

public class Uploader {
	private static final String TAG = "Uploader";
    private UploadListener mUploadListener;
    final private com.qiniu.android.storage.UploadManager mUploadManager;
    
	public Uploader() {
		mUploadManager = createUploadManager();
	}
	
	/**
	 * Protected so subclasses can supply a configured Qiniu manager; it runs from the constructor.
	 */
	protected com.qiniu.android.storage.UploadManager createUploadManager() {
		return new com.qiniu.android.storage.UploadManager();
	}
	
	public UploadListener getUploadListener() {
		return mUploadListener;
	}

	public void setUploadListener(UploadListener listener) {
		mUploadListener = listener;
	}
	
	public void clearUploadListener() {
		mUploadListener = null;
	}

	/**
	 * Each parameter key gets the "x:" prefix that Qiniu expects for custom variables, and null
	 * values are dropped. For example, user_id=42 becomes x:user_id=42. A null map is passed on as
	 * null.
	 */
	public void uploadFile(String filePath, String key, String token, Map<String, String> params)
    {
		Map<String, String> newparams = null;
		if (params != null) {
			newparams = new HashMap<String, String>();
			for (String k : params.keySet()) {
		        String val = params.get(k);
		        if (val != null) {
		            newparams.put("x:" + k, val);
		        }
		    }
		}

		RemixLogger.d(TAG, "filePath:"+filePath+", params:"+newparams);
        // Completion, progress and cancellation are routed to the methods below through method
        // references.
        mUploadManager.put(filePath, key, token, this::onComplete,
                            new UploadOptions(newparams, null, false, this::onProgress, this::isCancelled));
    }
	
	private void onProgress(String key, double percent) {
    	RemixLogger.d(TAG, "progress key: "+key+", percent: "+percent);
        // Read once into a local so that a concurrent clearUploadListener cannot null it between
        // the check and the call.
        UploadListener listener = mUploadListener;
        if (listener != null) {
        	listener.onProgressUpdate(percent);
        }
    }

	private void onComplete(String key, ResponseInfo info, JSONObject response) {
    	RemixLogger.d(TAG, "complete key: "+key+", info: "+info+", response: "+response);
        UploadListener listener = mUploadListener;
        if (listener != null) {
        	// A non-OK response reports the HTTP status code and the SDK's error text.
        	if (info.isOK()) {
        		listener.onSuccess(response);
        	} else {
        		listener.onFailed(info.statusCode, info.error);
        	}
        }
    }
	
	/**
	 * The SDK polls this; once the listener is cleared the upload is treated as cancelled.
	 */
	private boolean isCancelled() {
		boolean cancelled = mUploadListener == null;
		RemixLogger.d(TAG, "isCancelled "+cancelled);
		return cancelled;
	}
}
