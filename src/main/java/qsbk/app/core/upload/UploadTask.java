/*
 * Holds one upload's input and state as it moves through the UploadManager chain. It carries the
 * source path and type, extra form parameters, the upload token, listener, result and timeout. The
 * token interceptor fills the token, the compression interceptor sets compressPath, and the server
 * step reads getPath and getParams. A non-null tag marks the task as failed.
 */
package qsbk.app.core.upload;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import app.core.user.UserInfoHelper;
import qsbk.app.core.net.RequestBuilder;
import qsbk.app.core.utils.FileUtils;

public class UploadTask {

    public String path;
    /**
     * 默认是图片
     */
    public int type = UploadType.IMAGE;

    /**
     * 图片压缩完成后的路径
     */
    public String compressPath;

    /**
     * 上传参数
     */
    private Map<String, String> params;

    private UploadToken uploadKeyToken;
    private UploadListener listener;
    private JSONObject result;
    private RequestBuilder builder;
    /**
     * Set to a Throwable by UploadManager when an interceptor interrupts; the worker reads it
     * after the latch.
     */
    private Object tag;
    private static final String UPLOAD_TOKEN = "token";
    private static final String UPLOAD_KEY = "key";

    public interface UploadType {

        /**
         * 图片
         */
        int IMAGE = 1;

        /**
         * 视频
         */
        int VIDEO = 2;

        /**
         * 音频
         */
        int AUDIO = 3;

    }

    private boolean compress;

    /**
     * A value of zero or below means getDefaultTimeout is used.
     */
    private long timeout = -1;

    /**
     * 是否需要压缩（只对图片生效）
     */
    public boolean isCompress() {
        // Images always count as compressed, even after compress(false); other types follow the
        // flag, though only images are actually compressed.
        return compress || type == UploadType.IMAGE;
    }

    public UploadTask compress(boolean compress) {
        this.compress = compress;
        return this;
    }

    /**
     * Creates the map on first use and adds user_id only if the caller has not set one. The token
     * is written on every call, so a caller's "token" entry is always replaced.
     */
    public Map<String, String> getParams() {
        if (params == null) {
            params = new HashMap<String, String>();
        }
        if (!params.containsKey("user_id")){
            params.put("user_id", UserInfoHelper.getUserPlatformIdStr());
        }
        params.put(UPLOAD_TOKEN, UserInfoHelper.getToken());
        return params;
    }

    /**
     * 获取处理后的路径
     */
    public String getPath() {
        // Falls back to the source path when compression failed or was not done, because
        // compressPath is then empty.
        if (isCompress() && !TextUtils.isEmpty(compressPath)) {
            return compressPath;
        }
        return path;
    }

    public Object getTag() {
        return tag;
    }

    /**
     * 获取默认超时时间
     */
    private long getDefaultTimeout() {
        // Yields 60000 for images, 300000 for video, 120000 for audio and 0 for any other type.
        switch (type) {
            case UploadType.IMAGE: {
                return 1 * 60 * 1000;
            }
            case UploadType.VIDEO: {
                return 5 * 60 * 1000;
            }
            case UploadType.AUDIO: {
                return 2 * 60 * 1000;
            }
        }
        return 0;
    }

    public long getTimeout() {
        // timeout(0) or the initial -1 both select the type default; an image task then gets
        // 60000.
        if (timeout <= 0) {
            return getDefaultTimeout();
        }
        return timeout;
    }

    public UploadToken getUploadKeyToken() {
        return uploadKeyToken;
    }

    public UploadListener getUploadListener() {
        return listener;
    }

    public JSONObject getUploadResult() {
        return result;
    }

    public RequestBuilder getUploadTokenGetBuilder() {
        return builder;
    }

    public boolean hasUploadToken() {
        return uploadKeyToken != null;
    }

    /**
     * 增加参数
     */
    public UploadTask params(String key, String value) {
        if (params == null) {
            params = new HashMap<String, String>();
        }
        params.put(key, value);
        return this;
    }

    /**
     * Reads the "key" and "token" fields; if either is missing or empty, no token is stored.
     */
    public void parseUploadToken(JSONObject json) {
        setUploadKeyToken(json.optString(UPLOAD_KEY), json.optString(UPLOAD_TOKEN));
    }

    public UploadTask setPath(String path) {
        this.path = path;
        return this;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public UploadTask setType(int type) {
        this.type = type;
        return this;
    }

    public void setUploadKeyToken(String key, String token) {
        // Both parts must be non-empty; otherwise any token already set is kept.
        if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(token)) {
            setUploadKeyToken(new UploadToken(key, token));
        }
    }

    public UploadTask setUploadKeyToken(UploadToken key) {
        this.uploadKeyToken = key;
        return this;
    }

    public UploadTask setUploadListener(UploadListener listener) {
        this.listener = listener;
        return this;
    }

    public void setUploadResult(JSONObject result) {
        // The compressed temp file is deleted before the result is stored, since the upload has
        // finished with it.
        if (!TextUtils.isEmpty(compressPath)) {
            // 删除掉压缩文件
            FileUtils.deleteFileIfExist(compressPath);
        }
        this.result = result;
    }

    public UploadTask setUploadTokenGetBuilder(RequestBuilder builder) {
        this.builder = builder;
        return this;
    }

    public UploadTask timeout(long timeout) {
        this.timeout = timeout;
        return this;
    }
}
