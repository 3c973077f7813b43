/*
 * Turns an ApiRequestCallback plus a URL and method into a Volley JSON request and routes the
 * outcome back through the callback. execute does the shared work: it checks the network, splits
 * the callback's parameters into query or JSON-body maps, lets the optional RequestHandler rewrite
 * the URL, cancels earlier requests with the same tag and queues the request. executeAsync adds
 * listeners that read the server's err code, refresh tokens, accumulate a server time offset and
 * map Volley errors to messages, while executeSync blocks on a RequestFuture instead. The handler,
 * when present, also receives all logging; failures show a toast unless silent.
 */
package qsbk.app.core.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.RequestFuture;
import com.android.volley.toolbox.Volley;

import dns.stats.report.core.DnsStatsReporter;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLSocketFactory;

import org.json.JSONObject;

import qsbk.app.core.R;
import qsbk.app.core.net.okhttp.OkHttpDns;
import qsbk.app.core.net.okhttp.OkHttpNetwork;
import qsbk.app.core.net.okhttp.OkHttpVolley;
import qsbk.app.core.net.ssl.SSLUtils;

/**
 * Wraps Volley for JSON API calls. One shared queue is created lazily; each SSL certificate gets
 * its own queue. In the async path a callback sees onPreExecute, then onSuccess or onFailed, then
 * onFinished.
 */
public class RequestHelper {
    /**
     * Default Volley tag for requests given no tag, and the log tag.
     */
    private static final String TAG = "NetcoreRequest";

    private final Context mContext;
    /**
     * Shared queue built lazily by getRequestQueue; cancelRequest searches only this queue.
     */
    private RequestQueue mRequestQueue;
    /**
     * One queue per certificate key, built in getSslRequestQueue and guarded by that method's
     * lock.
     */
    private final Map<String, RequestQueue> mSslRequestQueues = new HashMap<>();
    /**
     * Optional; without it there is no URL rewriting, token renewal, logout or logging.
     */
    private RequestHandler mHandler;
    /**
     * Server time offset summed from ts_diff of -9999 responses; starts at 0 and is never reset
     * here.
     */
    private long mTsGap = 0;

    public RequestHelper(Context context) {
        this(context, null);
    }

    /**
     * handler may be null; setHandler can supply it later.
     */
    public RequestHelper(Context context, RequestHandler handler) {
        mContext = context;
        mHandler = handler;
    }

    public <T> void addToRequestQueue(Request<T> req) {
        addToRequestQueue(req, TAG);
    }

    /**
     * An empty or null tag falls back to TAG, so all untagged requests share one tag and
     * cancelRequest(TAG) would cancel all of them.
     */
    public <T> void addToRequestQueue(Request<T> req, String tag) {
        // set the default tag if tag is empty
        req.setTag(TextUtils.isEmpty(tag) ? TAG : tag);
        getRequestQueue().add(req);
    }

    /**
     * Uses a certificate-specific queue instead of the shared one; the same tag fallback applies.
     */
    public <T> void addToSslRequestQueue(Request<T> req, String tag, int certResId, String certPass, int certType) {
        RequestQueue requestQueue = getSslRequestQueue(certResId, certPass, certType);
        req.setTag(TextUtils.isEmpty(tag) ? TAG : tag);
        requestQueue.add(req);
    }

    /**
     * Cancel an executed request
     */
    public void cancelRequest(final Object tag) {
        logd(TAG, "cancelRequest: tag = " + tag);
        // A null tag, or a shared queue not yet created, makes this a no-op.
        if (mRequestQueue != null && tag != null) {
            mRequestQueue.cancelAll(tag);
        }
    }

    /**
     * These convenience wrappers pass a null tag and isSilent=false, so nothing earlier is
     * cancelled and failures show a toast.
     */
    public void delete(String url, ApiRequestCallback callback) {
        delete(url, callback, null);
    }

    public void delete(String url, ApiRequestCallback callback, String tag) {
        executeAsync(url, Request.Method.DELETE, callback, tag, false);
    }

    public void get(String url, ApiRequestCallback callback) {
        get(url, callback, null);
    }

    public void get(String url, ApiRequestCallback callback, String tag) {
        executeAsync(url, Request.Method.GET, callback, tag, false);
    }

    /**
     * Using Volley to execute an async Http request.
     *
     * @param url The url to be requested
     * @param method Http method, see {@link com.android.volley.Request.Method#GET} etc
     * @param callback Call back data to be sent
     * @param tag The Http request's tag, see {@link Request#getTag} for details
     */
    public JsonObjectRequest execute(String url,
                           final int method,
                           final ApiRequestCallback callback,
                           Response.Listener<JSONObject> listener,
                           Response.ErrorListener errorListener,
                           String tag,
                           final boolean isSilent) {
        // Both checks throw before any callback event fires.
        if (TextUtils.isEmpty(url) || callback == null) {
            throw new IllegalArgumentException("request url or callback can not be null");
        }

        // Check network
        if (!isNetworkAvailable()) {
            // With no active connection, the callback gets onFailed with code 0 and then
            // onFinished, but no onPreExecute; no request is built and the caller gets null.
            onFailed(callback, 0, mContext.getString(R.string.network_not_well), isSilent);
            onFinished(callback);
            return null;
        }

        Map<String, String> params = callback.getParams();
        if (params == null) {
            params = new HashMap<>();
        } else {
            // Drops a null key, which JSONObject(Map) would reject; this edits the callback's
            // returned map in place.
            params.remove(null);
        }
        final Map<String, String> getParams = new HashMap<>();
        final Map<String, String> postParams = new HashMap<>();
        final JSONObject requestBody;
        // POST and DELETE send the parameters as a JSON body; every other method keeps them in
        // getParams with a null body. Example: {id=7} on POST gives body {"id":"7"}, on GET
        // getParams={id=7}.
        if (method == Request.Method.POST || method == Request.Method.DELETE) {
            postParams.putAll(params);
            // The body is copied from postParams here, before the handler sees the maps.
            requestBody = new JSONObject(postParams);
            logd(TAG, "execute: url = " + url + ", requestBody = " + requestBody);
        } else {
            getParams.putAll(params);
            requestBody = null;
        }

        if (mHandler != null) {
            // The handler receives both maps and returns the final URL; it is stored on
            // callback.url, which the listeners below use for logging and the host lookup.
            url = mHandler.handleRequestUrl(url, getParams, postParams);
            callback.url = url;
        }
        // Cancels earlier requests with the same non-empty tag, so only the newest one reports
        // back; untagged requests never cancel each other.
        if (!TextUtils.isEmpty(tag)) {
            cancelRequest(tag);
        }
        // Runs on the calling thread, before queueing.
        onPreExecute(callback);
        JsonObjectRequest request = new JsonObjectRequest(method,
                                                          url,
                                                          requestBody,
                                                          listener,
                                                          errorListener) {
            @Override
            public Map<String, String> getHeaders() {
                // Headers are read from the callback when Volley asks for them, not when the
                // request is built; null becomes an empty map.
                Map<String, String> headers = callback.getHeaders();
                return headers == null ? new HashMap<String, String>() : headers;
            }
        };
        // First timeout 5000 ms, one retry, multiplier 1.0; Volley grows the timeout by timeout
        // times multiplier, so the retry waits 5000 + 5000 = 10000 ms.
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 1, 1.0f));
        // Always goes to the shared queue; the SSL queues are reached only through
        // addToSslRequestQueue.
        addToRequestQueue(request, tag);
        return request;
    }

    /**
     * Using Volley to execute a request Async.
     *
     * @param url      the url to be requested
     * @param method   the request method, like GET、post etc.
     * @param callback callback to be called
     * @param tag      the request tag
     */
    public JsonObjectRequest executeAsync(String url, final int method, final ApiRequestCallback callback, final String tag, final boolean isSilent) {
        return execute(url, method, callback, new Response.Listener<JSONObject>() {//Volley使用的是独立线程进行网络请求，回调线程默认为主线程
                    @Override
                    public void onResponse(JSONObject response) {
                        logd(TAG, "executeAsync: url = " + callback.url + "\nresponse = " + response);
                        // DNS stats are reported only for a named host that OkHttpDns has an IP
                        // for; getDomain returns null for numeric hosts and localhost, so those
                        // are never reported.
                        final String host = getDomain(callback.url);
                        String ip = OkHttpDns.getIpByHost(host);
                        if (!TextUtils.isEmpty(host) && !TextUtils.isEmpty(ip)) {
                            DnsStatsReporter.instance().reportOK(host, ip);
                        }
                        //handle response
                        try {
                            // optInt yields 0 when err is missing or not numeric, so a body
                            // without err counts as success.
                            int err = response.optInt("err");
                            String errMsg = response.optString("err_msg");
                            // A renew_token reaches the handler before success or failure is
                            // decided, so error responses can still refresh the token.
                            String renewToken = response.optString("renew_token", "");
                            if (!TextUtils.isEmpty(renewToken) && mHandler != null) {
                                mHandler.updateToken(renewToken);
                            }
                            if (err == 0) {
                                onSuccess(callback, response);
                            } else {
                                // -401 logs out through the handler; without a handler it only
                                // takes the generic failure path below.
                                if (-401 == err && mHandler != null) {
                                    mHandler.logout(errMsg);
                                } else if (-9999 == err) {
                                    // ts_diff is added, not assigned: two -9999 responses with 120
                                    // and -30 leave mTsGap at 90. A non-numeric value throws into
                                    // the catch, which reports code 1 instead of -9999.
                                    String tsGap = response.optString("ts_diff");
                                    if (!TextUtils.isEmpty(tsGap)) {
                                        mTsGap += Long.parseLong(tsGap);
                                    }
                                }
                                onFailed(callback, err, errMsg, isSilent);
                            }
                        } catch (Exception e) {
                            // Also catches exceptions thrown by the callback's own onSuccess, so
                            // that callback then receives onFailed with code 1 as well.
                            loge(TAG, "executeAsync error: url = " + callback.url, e);
                            onFailed(callback, 1, e.getMessage(), isSilent);
                        }
                        // Runs after either branch or the catch, so onFinished fires once per
                        // response.
                        onFinished(callback);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        loge(TAG, "executeAsync error: url = " + callback.url, error);
                        final String host = getDomain(callback.url);
                        String ip = OkHttpDns.getIpByHost(host);
                        if (!TextUtils.isEmpty(host) && !TextUtils.isEmpty(ip)) {
                            DnsStatsReporter.instance().reportError(host, ip);
                        }
                        // statusCode stays 0 when Volley got no HTTP response, as on a timeout,
                        // and then shows as (0) in the message.
                        int errCode = 0, statusCode = 0;
                        if (error.networkResponse != null) {
                            statusCode = error.networkResponse.statusCode;
                        }
                        String msg = error.getMessage();
                        // Order matters: in Volley, NoConnectionError is a subclass of
                        // NetworkError, so it must be tested first to get its own message. Code 1
                        // marks server or parse failures; code 0 marks connectivity and auth
                        // problems.
                        if (error instanceof ServerError) {
                            msg = mContext.getString(R.string.net_server_crash);
                            errCode = 1;
                        } else if (error instanceof TimeoutError) {
                            msg = mContext.getString(R.string.net_request_timeout);
                            errCode = 0;
                        } else if (error instanceof NoConnectionError) {
                            msg = mContext.getString(R.string.net_state_error);
                            errCode = 0;
                        } else if (error instanceof NetworkError) {
                            msg = mContext.getString(R.string.net_error);
                            errCode = 0;
                        } else if (error instanceof AuthFailureError) {
                            msg = mContext.getString(R.string.net_auth_fail);
                            errCode = 0;
                        } else if (error instanceof ParseError) {
                            msg = mContext.getString(R.string.net_parse_error);
                            errCode = 1;
                        } else if (statusCode >= 400) {
                            errCode = 1;
                        }
                        // If no message is left, the err_msg field of the error body is tried; the
                        // bytes are decoded with the platform default charset, and a non-JSON body
                        // just leaves msg empty.
                        if (TextUtils.isEmpty(msg) && error.networkResponse != null && error.networkResponse.data != null) {
                            try {
                                msg = new JSONObject(new String(error.networkResponse.data)).optString("err_msg");
                            } catch (Exception e) {
                                loge(TAG, "executeAsync error: url = " + callback.url, e);
                            }
                        }
                        if (TextUtils.isEmpty(msg)) {
                            msg = mContext.getString(R.string.net_server_error);
                        }
                        // The status code is appended: a ServerError with status 503 gives the
                        // net_server_crash text followed by (503).
                        onFailed(callback, errCode, msg + "(" + statusCode + ")", isSilent);
                        onFinished(callback);
                    }
                }, tag, isSilent);
    }

    /**
     * Returns the URL's host, or null when the URL does not parse, has no host, or the host is
     * only digits and dots or is localhost.
     */
    public static String getDomain(String url) {
        String domain = null;
        try {
            domain = new URI(url).getHost();
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
        return !TextUtils.isEmpty(domain) && (domain.matches("[\\d.]+") || "localhost".equalsIgnoreCase(domain)) ? null : domain;
    }

    /**
     * Execute a Http request synchronously.
     *
     * @param url The url to be reuqested
     */
    public JSONObject executeSync(String url, int method, ApiRequestCallback callback, String tag, boolean isSilent) {
        // The future is both listener and error listener, so for a queued request the callback
        // sees onPreExecute but not onSuccess, onFailed or onFinished.
        RequestFuture<JSONObject> future = RequestFuture.newFuture();
        // An empty url or a null callback throws from here, outside the try. When offline, execute
        // reports the failure and queues nothing, so the wait below times out and returns null.
        execute(url, method, callback, future, future, tag, isSilent);
        try {
            // Waits at most 5000 ms, less than the 10000 ms a retried attempt may take, so a slow
            // retry also yields null; Volley delivers results on the main thread, so this must not
            // be called from there.
            JSONObject response = future.get(5000, TimeUnit.MILLISECONDS);
            logd(TAG, "executeSync: url = " + url + "\nresponse = " + response);
            return response;
        } catch (Throwable e) {
            loge(TAG, "executeSync error: url = " + url, e);
        }
        return null;
    }

    /**
     * Get the request queue instance
     */
    public synchronized RequestQueue getRequestQueue() {
        // Created lazily under the method lock, so concurrent first calls share one queue.
        if (mRequestQueue == null) {
            mRequestQueue = OkHttpVolley.newRequestQueue(mContext, new OkHttpNetwork());
        }
        return mRequestQueue;
    }

    /**
     * Gets the queue for ssl.
     * @param certFile ssl证书
     * @param certPassword ssl证书密码
     */
    public synchronized RequestQueue getSslRequestQueue(int certFile, String certPassword, int certType) {
        // ssl request queue 按证书复用，不与常规队列共用，大部分请求仍使用常规请求队列
        String key = certFile + ":" + certPassword + ":" + certType;
        // Each distinct combination of resource id, password and type gets its own queue, kept for
        // the helper's lifetime.
        RequestQueue queue = mSslRequestQueues.get(key);
        if (queue == null) {
            // The socket factory is built from the certificate resource and password only for the
            // first request with a given key.
            SSLSocketFactory factory = SSLUtils.newSslSocketFactory(mContext, certFile, certPassword);
            HurlStack hurlStack = new HurlStack(null, factory);
            queue = Volley.newRequestQueue(mContext, hurlStack);
            mSslRequestQueues.put(key, queue);
        }
        return queue;
    }

    /**
     * Returns the sum of ts_diff values received so far; 0 until a -9999 response carries one.
     */
    public long getTsGap() {
        return mTsGap;
    }

    /**
     * Logging goes only through the handler; with none set, logd and loge do nothing.
     */
    public void logd(String tag, String msg) {
        if (mHandler != null) {
            mHandler.log(android.util.Log.DEBUG, tag, msg, null);
        }
    }

    public void loge(String tag, String msg, Throwable tr) {
        if (mHandler != null) {
            mHandler.log(android.util.Log.ERROR, tag, msg, tr);
        }
    }

    public void post(String url, ApiRequestCallback callback) {
        post(url, callback, null);
    }

    public void post(String url, ApiRequestCallback callback, String tag) {
        executeAsync(url, Request.Method.POST, callback, tag, false);
    }

    /**
     * Listeners already queued read mHandler when they run, so they use the new handler too.
     */
    public void setHandler(RequestHandler requestHandler) {
        this.mHandler = requestHandler;
    }

    /**
     * With isSilent true the failure toast is suppressed; the callback still gets onFailed.
     */
    public void delete(String url, ApiRequestCallback callback, String tag, boolean isSilent) {
        executeAsync(url, Request.Method.DELETE, callback, tag, isSilent);
    }

    public void get(String url, ApiRequestCallback callback, String tag, boolean isSilent) {
        executeAsync(url, Request.Method.GET, callback, tag, isSilent);
    }

    public void post(String url, ApiRequestCallback callback, String tag, boolean isSilent) {
        executeAsync(url, Request.Method.POST, callback, tag, isSilent);
    }

    /*
     *******************************************************************************************************************
     * 以下函数在调用时 不应该在外部访问
    *******************************************************************************************************************
    */

    /**
     * 检测网络是否连接
     */
    private boolean isNetworkAvailable() {
        // A missing ConnectivityManager or no active network counts as offline.
        ConnectivityManager conn = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (conn == null) {
            return false;
        }
        NetworkInfo info = conn.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    private void onFailed(ApiRequestCallback callback, int errCode, String errMsg, boolean isSilent) {
        // Toasts only a non-empty message on a non-silent request; the callback is told either
        // way.
        if (!TextUtils.isEmpty(errMsg) && !isSilent) {
            toast(errMsg);
        }
        if (callback != null) {
            callback.onFailed(errCode, errMsg);
        }
    }

    private void onFinished(ApiRequestCallback callback) {
        if (callback != null) {
            callback.onFinished();
        }
    }

    private void onPreExecute(ApiRequestCallback callback) {
        if (callback != null) {
            callback.onPreExecute();
        }
    }

    private void onSuccess(ApiRequestCallback callback, JSONObject response) {
        if (callback != null) {
            callback.onSuccess(response);
        }
    }

    /**
     * 弹出一个toast提示
     */
    private void toast(String message) {
        // Short toast built on the helper's Context.
        Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
    }
}
