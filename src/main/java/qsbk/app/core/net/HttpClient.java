/*
 * A lazily created singleton: the get, post and delete overloads only forward to RequestHelper,
 * which calls back into handleRequestUrl to rewrite each URL, and into updateToken, logout and
 * log. Signing runs through convertParams. The URL's query, the common parameters, the GET
 * parameters and any POST body are merged into one key-sorted map, and any old sign is dropped
 * from it. The md5 of the joined pairs plus a salt chosen by subdomain is then appended as sign.
 * Body values are signed but are not put into the query. The static helpers let web pages reuse
 * this signing and the matching headers.
 */
package qsbk.app.core.net;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import app.core.user.UserInfoHelper;
import app.core.user.UserInfoProvider;
import qsbk.app.core.utils.AppHelper;
import qsbk.app.core.utils.AppInfo;
import qsbk.app.core.utils.DeviceIdUtils;
import qsbk.app.core.utils.Md5Utils;
import qsbk.app.core.utils.RemixLogger;

/**
 * The app's API client: runs requests through one RequestHelper (Volley over OkHttp) and is its
 * RequestHandler. Every URL of a supported host gets the common parameters (app id, version,
 * channel, device, token, timestamp) and a sign over all parameters and the salt.
 */
public class HttpClient implements RequestHandler {
    private static final String TAG = "HttpClient";
    /**
     * Volatile, so the double-checked locking in getInstance never hands another thread a
     * half-built instance.
     */
    private static volatile HttpClient sInstance;

    private final RequestHelper mRequestHelper;

    private HttpClient() {
        // Passes this as the RequestHandler, so the helper calls back into this object for URL
        // rewriting, token updates, logout and logging.
        mRequestHelper = new RequestHelper(AppHelper.getInstance().getAppContext(), this);
    }

    public static HttpClient getInstance() {
        // The first check skips the lock on the common path; the second, taken under the lock,
        // stops two threads that both saw null from building two clients.
        if (sInstance == null) {
            synchronized (HttpClient.class) {
                if (sInstance == null) {
                    sInstance = new HttpClient();
                }
            }
        }
        return sInstance;
    }

    public RequestHelper getRequestHelper() {
        return mRequestHelper;
    }

    public void get(String url, ApiRequestCallback callback) {
        // Defaults tag to null and isSilent to false; the other get, post and delete overloads
        // fill in the same defaults for the arguments they omit.
        mRequestHelper.get(url, callback, null, false);
    }

    public void get(String url, ApiRequestCallback callback, String tag) {
        mRequestHelper.get(url, callback, tag, false);
    }

    public void get(String url, ApiRequestCallback callback, String tag, boolean isSilent) {
        mRequestHelper.get(url, callback, tag, isSilent);
    }

    /**
     * A GET that is cancelled when owner is destroyed.
     */
    public void get(LifecycleOwner owner, String url, ApiRequestCallback callback, String tag, boolean isSilent) {
        // Goes through executeAsync rather than RequestHelper.get so that the lifecycle observer
        // can be attached.
        executeAsync(owner, url, Request.Method.GET, callback, tag, isSilent);
    }

    public void post(String url, ApiRequestCallback callback) {
        mRequestHelper.post(url, callback, null, false);
    }

    public void post(String url, ApiRequestCallback callback, String tag) {
        mRequestHelper.post(url, callback, tag, false);
    }

    public void post(String url, ApiRequestCallback callback, String tag, boolean isSilent) {
        mRequestHelper.post(url, callback, tag, isSilent);
    }

    public void delete(String url, ApiRequestCallback callback) {
        mRequestHelper.delete(url, callback, null, false);
    }

    public void delete(String url, ApiRequestCallback callback, String tag) {
        mRequestHelper.delete(url, callback, tag, false);
    }

    public void delete(String url, ApiRequestCallback callback, String tag, boolean isSilent) {
        mRequestHelper.delete(url, callback, tag, isSilent);
    }

    /**
     * Sends the request and waits for the raw reply (null on error or timeout); not for the main
     * thread.
     */
    public org.json.JSONObject executeSync(String url, int method, ApiRequestCallback callback, String tag, boolean isSilent) {
        return mRequestHelper.executeSync(url, method, callback, tag, isSilent);
    }

    public void cancelRequest(String tag) {
        mRequestHelper.cancelRequest(tag);
    }

    /**
     * Sends the request; with a lifecycle owner it is cancelled when the owner is destroyed.
     */
    public JsonObjectRequest executeAsync(LifecycleOwner owner, String url, int method, ApiRequestCallback callback, String tag, boolean isSilent) {
        final JsonObjectRequest request = mRequestHelper.executeAsync(url, method, callback, tag, isSilent);
        // With no owner, or no request from the helper, nothing is tied to a lifecycle; the
        // request is returned all the same, even if it is null.
        if (owner != null && request != null) {
            owner.getLifecycle().addObserver(new LifecycleEventObserver() {
                @Override
                public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
                    if (event == Lifecycle.Event.ON_DESTROY) {
                        // Only ON_DESTROY cancels; earlier events such as ON_STOP leave the
                        // request running.
                        request.cancel();
                        // Removing itself after cancelling keeps the lifecycle from holding the
                        // observer; if the request finishes first, the observer stays until
                        // destroy.
                        source.getLifecycle().removeObserver(this);
                    }
                }
            });
        }
        return request;
    }

    // ---------------------------------------------------------------- RequestHandler

    @Override
    public String handleRequestUrl(String url, Map<String, String> getParams, Map<String, String> postParams) {
        // Hosts outside DomainConfig only get their GET parameters appended, with no common
        // parameters, token or sign.
        if (!DomainConfig.isSupportedHost(url)) {
            return appendParams(url, getParams);
        }
        // Copies getParams so the caller's map is left unchanged when the common parameters and
        // sign are put into the query.
        Map<String, String> signed = new HashMap<>();
        if (getParams != null) {
            signed.putAll(getParams);
        }
        // postParams enter the sign only, never the returned URL.
        return convertParams(url, signed, postParams, getSaltBySubdomain(url));
    }

    @Override
    public void updateToken(String token) {
        UserInfoProvider provider = AppHelper.getInstance().getUserInfoProvider();
        // Without a provider the new token is dropped.
        if (provider != null) {
            provider.setToken(token);
        }
    }

    /**
     * A -401 reply: the session is over on the server, so the user is logged out with its message.
     */
    @Override
    public void logout(String tips) {
        final UserInfoProvider provider = AppHelper.getInstance().getUserInfoProvider();
        // Acts only when a provider exists and reports a signed-in user; onLogout itself is posted
        // to the UI thread.
        if (provider != null && provider.isLogin()) {
            AppHelper.getInstance().runOnUiThread(() -> provider.onLogout(tips));
        }
    }

    @Override
    public void log(int level, String tag, String msg, Throwable tr) {
        // Nothing is logged while RemixLogger.LOGGABLE is off; ERROR and ASSERT go to e with the
        // throwable, and lower levels go to d without it.
        if (!RemixLogger.LOGGABLE) {
            return;
        }
        if (level >= Log.ERROR) {
            RemixLogger.e(tag, msg, tr);
        } else {
            RemixLogger.d(tag, msg);
        }
    }

    // ---------------------------------------------------------------- signing

    public static String getAppSalt() {
        return AppHelper.getInstance().getAppSecret();
    }

    /**
     * Live room and socket URLs are signed with the same app secret.
     */
    public static String getLiveSalt() {
        return getAppSalt();
    }

    public static String getSaltBySubdomain(String url) {
        // A host starting with "live." takes getLiveSalt; any other host, or a null host from a
        // URL without one, takes getAppSalt. Both return the same secret, since getLiveSalt
        // delegates to getAppSalt.
        String host = Uri.parse(url).getHost();
        if (host != null && host.startsWith("live.")) {
            return getLiveSalt();
        }
        return getAppSalt();
    }

    /**
     * The parameters every signed URL carries besides its own.
     */
    public static Map<String, String> getCommonParams() {
        Map<String, String> params = new HashMap<>();
        AppHelper helper = AppHelper.getInstance();
        params.put("app_id", String.valueOf(helper.getAppId()));
        params.put("ver", AppInfo.getAppVersion());
        // A null channel becomes "", so no value in the map is null.
        params.put("channel", helper.getChannel() == null ? "" : helper.getChannel());
        params.put("os", "android");
        params.put("device_id", DeviceIdUtils.getDeviceId());
        // Unix seconds plus RequestHelper's tsGap; example: local time 1000 s and a gap of -5 give
        // ts 995.
        params.put("ts", String.valueOf(System.currentTimeMillis() / 1000 + getInstance().mRequestHelper.getTsGap()));
        UserInfoProvider provider = helper.getUserInfoProvider();
        // The token is added only when a provider exists and reports login; an empty token is left
        // out rather than sent blank.
        String token = provider != null && provider.isLogin() ? provider.getToken() : null;
        if (!TextUtils.isEmpty(token)) {
            params.put("token", token);
        }
        return params;
    }

    /**
     * Adds the common parameters and params to the URL's query and signs them.
     *
     * @param method the Volley method: only GET parameters go into the query; the sign covers them
     *               all the same
     */
    public static String convertParams(String url, Map<String, String> params, int method, String salt) {
        // Example: POST with {a=1} signs a=1, but the URL gets only the common parameters and
        // sign.
        Map<String, String> query = new HashMap<>();
        Map<String, String> body = null;
        if (params != null) {
            if (method == Request.Method.GET) {
                query.putAll(params);
            } else {
                body = params;
            }
        }
        return convertParams(url, query, body, salt);
    }

    private static String convertParams(String url, Map<String, String> query, Map<String, String> body, String salt) {
        // The TreeMap keeps keys sorted, and each later put overrides the one before, so the body
        // wins over the query and the query over the URL's own parameter of the same name.
        Map<String, String> all = new TreeMap<>();
        Uri uri = Uri.parse(url);
        for (String name : uri.getQueryParameterNames()) {
            // getQueryParameter returns the first value of a repeated key, so only that value is
            // signed.
            all.put(name, uri.getQueryParameter(name));
        }
        Map<String, String> common = getCommonParams();
        for (Map.Entry<String, String> e : common.entrySet()) {
            // A common value never replaces a key already in the URL or given by the caller, e.g.
            // a caller's own ts is kept; a key the URL already has is not added to query, so it is
            // not appended a second time.
            if (!all.containsKey(e.getKey()) && !query.containsKey(e.getKey())) {
                query.put(e.getKey(), e.getValue());
            }
        }
        all.putAll(query);
        if (body != null) {
            all.putAll(body);
        }
        // Drops any incoming sign so it is not hashed into the new one.
        all.remove("sign");
        // The sign goes into query only after all is complete, so it never covers itself.
        query.put("sign", sign(all, salt));
        // Appends query, sign included, after the URL's existing query.
        return appendParams(url, query);
    }

    /**
     * md5 of "k1=v1&k2=v2...", keys sorted, followed by the salt.
     */
    public static String sign(Map<String, String> params, String salt) {
        StringBuilder sb = new StringBuilder();
        // Copying into a TreeMap sorts the keys whatever map the caller passed. Example: {b=2,
        // a=1} with salt s hashes "a=1&b=2s".
        for (Map.Entry<String, String> e : new TreeMap<>(params).entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            // A null value contributes an empty string, e.g. "k=".
            sb.append(e.getKey()).append('=').append(e.getValue() == null ? "" : e.getValue());
        }
        // The salt is appended without a separator; a null salt adds nothing, so the md5 covers
        // the pairs alone.
        sb.append(salt == null ? "" : salt);
        return Md5Utils.encryptMD5(sb.toString());
    }

    public static String appendParams(String url, Map<String, String> params) {
        if (params == null || params.isEmpty()) {
            // Null or empty params return the URL unchanged, without parsing it.
            return url;
        }
        Uri.Builder builder = Uri.parse(url).buildUpon();
        for (Map.Entry<String, String> e : new TreeMap<>(params).entrySet()) {
            if (e.getKey() != null) {
                // Pairs are appended in key order, and a null value becomes empty, e.g. {x=null}
                // appends "x=".
                builder.appendQueryParameter(e.getKey(), e.getValue() == null ? "" : e.getValue());
            }
        }
        return builder.build().toString();
    }

    /**
     * A web page of a supported host opens signed, so it knows the user; other pages are untouched.
     */
    public static String handleRequestUrl(String url) {
        if (TextUtils.isEmpty(url) || !DomainConfig.isSupportedHost(url)) {
            return url;
        }
        // Null params with GET: only the common parameters and sign are added, and the URL's
        // existing query is signed along with them.
        return convertParams(url, null, Request.Method.GET, getSaltBySubdomain(url));
    }

    /**
     * Headers for a web page; the user's token goes along only to a URL handleRequestUrl signed.
     */
    public static Map<String, String> getDefaultWebHeaders(boolean withToken) {
        Map<String, String> headers = new HashMap<>();
        headers.put("X-App-Version", AppInfo.getAppVersion());
        headers.put("X-App-Channel", String.valueOf(AppHelper.getInstance().getChannel()));
        // The X-Token header is added only when withToken is set, a helper exists and the user is
        // logged in.
        if (withToken && UserInfoHelper.get() != null && UserInfoHelper.get().isLogin()) {
            headers.put("X-Token", UserInfoHelper.getToken());
        }
        return headers;
    }

    public static Map<String, String> getDefaultWebHeaders(String url) {
        // withToken is true only for a non-empty URL of a supported host, so other sites never
        // receive X-Token.
        return getDefaultWebHeaders(!TextUtils.isEmpty(url) && DomainConfig.isSupportedHost(url));
    }
}
