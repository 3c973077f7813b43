/*
 * Collects the URL, method, headers, parameters, tag, silence flag, optional lifecycle owner and
 * any number of callbacks through chained setters, then hands them to HttpClient. Every callback
 * registered through the on... methods goes into one CompositeCallback. That composite passes each
 * event to its callbacks in the order they were added and merges their headers and parameters.
 * request() appends the collected header and parameter maps as two more entries of that composite
 * and submits it. The Rx variants instead pass the whole builder to NetworkRequestExtensions, and
 * the Auto variants add io and main-thread scheduling plus disposal when the lifecycle owner is
 * destroyed.
 */
package qsbk.app.core.net;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

import autodispose2.AutoDispose;
import autodispose2.androidx.lifecycle.AndroidLifecycleScopeProvider;
import autodispose2.ObservableSubscribeProxy;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.blankj.utilcode.util.ObjectUtils;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import qsbk.app.core.net.response.BaseResponse;
import qsbk.app.core.utils.StringFormatUtils;
import qsbk.app.core.utils.MapBuilder;
import qsbk.app.core.utils.MapProvider;

public class RequestBuilder {

    /**
     * Requests show failure toasts and use GET unless isSilent or method say otherwise.
     */
    private static final boolean DEFAULT_IS_SILENT = false;
    private static final int DEFAULT_METHOD = Request.Method.GET;

    /**
     * Single sink for every callback this builder registers; it is what HttpClient receives, so
     * its dispatch order is the order in which the on... methods were called.
     */
    private final CompositeCallback callbacks = new CompositeCallback();
    /**
     * Stays null until a header is set; request() adds a header entry to the composite only if
     * this ends up non-empty.
     */
    private Map<String, String> headerMap;
    private boolean isSilent = DEFAULT_IS_SILENT;
    private LifecycleOwner lifecycleOwner;
    /**
     * Null until key() is called.
     */
    @Nullable
    String key;
    private int method = DEFAULT_METHOD;
    private Map<String, String> paramMap;
    /**
     * Null unless tag() was called; cancel() passes it along as is, null included.
     */
    private String tag;
    private String url;

    /**
     * Each call yields a fresh builder with every other field at its default, so settings never
     * carry over between requests.
     */
    public static RequestBuilder url(@NonNull String url) {
        final RequestBuilder builder = new RequestBuilder();
        builder.url = url;
        return builder;
    }

    /**
     * Formats the URL template with args through StringFormatUtils before delegating to the
     * single-argument factory.
     */
    public static RequestBuilder url(@NonNull String url, Object... args) {
        return url(StringFormatUtils.format(url, args));
    }

    /**
     * Cancels by this builder's tag through HttpClient; with no tag set, null is passed.
     */
    public void cancel() {
        HttpClient.getInstance().cancelRequest(tag);
    }

    /**
     * MapBuilder's result replaces headerMap, which starts as null; request() only uses it if it
     * ends non-empty.
     */
    public RequestBuilder header(String key, String value) {
        headerMap = MapBuilder.buildMap(headerMap, key, value);
        return this;
    }

    /**
     * Copies entries into headerMap, creating a HashMap on first use; null or empty input leaves
     * the field untouched, and a repeated key overwrites the earlier value.
     */
    public RequestBuilder headers(Map<String, String> headers) {
        if (headers != null && !headers.isEmpty()) {
            if (headerMap == null) {
                headerMap = new HashMap<>();
            }
            headerMap.putAll(headers);
        }
        return this;
    }

    /**
     * Reads the provider once, at call time, and copies its entries through headers(Map).
     */
    public RequestBuilder headers(MapProvider headers) {
        if (headers != null) {
            headers(headers.get());
        }
        return this;
    }

    public RequestBuilder headers(String... keyAndValue) {
        headerMap = MapBuilder.buildMap(headerMap, keyAndValue);
        return this;
    }

    public RequestBuilder isSilent(boolean silent) {
        isSilent = silent;
        return this;
    }

    public RequestBuilder key(@NonNull String key) {
        this.key = key;
        return this;
    }

    /**
     * May be null here; request() passes it to HttpClient as is, but each ...Auto method rejects a
     * null owner.
     */
    public RequestBuilder lifecycle(@Nullable LifecycleOwner lifecycleOwner) {
        this.lifecycleOwner = lifecycleOwner;
        return this;
    }

    /**
     * Takes a Volley Request.Method constant; RequestHelper puts parameters into a JSON body only
     * for POST and DELETE.
     */
    public RequestBuilder method(int method) {
        this.method = method;
        return this;
    }

    /**
     * Wraps the consumer in an ApiRequestCallback overriding only onFailed, so its other hooks
     * keep ApiRequestCallback's own behavior; a null consumer is ignored.
     */
    public RequestBuilder onFailed(ErrorConsumer callback) {
        if (callback != null) {
            callbacks.add(new ApiRequestCallback() {
                @Override
                public void onFailed(int errCode, String errMsg) {
                    callback.call(errCode, errMsg);
                }
            });
        }
        return this;
    }

    /**
     * The full callback is registered as is, so it receives every event, not only failures;
     * registering the same object through two of these methods makes it receive each event twice.
     */
    public RequestBuilder onFailed(ApiRequestCallback callback) {
        if (callback != null) {
            callbacks.add(callback);
        }
        return this;
    }

    /**
     * Same as onFailed(ApiRequestCallback): the object joins the composite and hears all events.
     */
    public RequestBuilder onFinished(ApiRequestCallback callback) {
        if (callback != null) {
            callbacks.add(callback);
        }
        return this;
    }

    public RequestBuilder onFinished(FinishConsumer callback) {
        if (callback != null) {
            callbacks.add(new ApiRequestCallback() {
                @Override
                public void onFinished() {
                    callback.call();
                }
            });
        }
        return this;
    }

    public RequestBuilder onPreExecute(PreExecuteConsumer callback) {
        if (callback != null) {
            callbacks.add(new ApiRequestCallback() {
                @Override
                public void onPreExecute() {
                    callback.call();
                }
            });
        }
        return this;
    }

    public RequestBuilder onPreExecute(ApiRequestCallback callback) {
        if (callback != null) {
            callbacks.add(callback);
        }
        return this;
    }

    /**
     * The adapter hands the consumer the same JSONObject the composite receives.
     */
    public RequestBuilder onSuccess(JsonConsumer callback) {
        if (callback != null) {
            callbacks.add(new ApiRequestCallback() {
                @Override
                public void onSuccess(JSONObject response) {
                    callback.call(response);
                }
            });
        }
        return this;
    }

    public RequestBuilder onSuccess(ApiRequestCallback callback) {
        if (callback != null) {
            callbacks.add(callback);
        }
        return this;
    }

    /**
     * Registers a RequestCallback instead of a plain ApiRequestCallback; the consumer runs only
     * when RequestCallback calls onSuccess(BaseResponse) from the JSON that the composite
     * delivers.
     */
    public RequestBuilder onSuccess(ResponseConsumer callback) {
        if (callback != null) {
            callbacks.add(new RequestCallback() {
                @Override
                public void onSuccess(BaseResponse response) {
                    callback.call(response);
                }
            });
        }
        return this;
    }

    public RequestBuilder param(String key, String value) {
        paramMap = MapBuilder.buildMap(paramMap, key, value);
        return this;
    }

    /**
     * Same merging as headers(Map); RequestHelper later sends these as a JSON body for POST and
     * DELETE and hands them to its handler for other methods.
     */
    public RequestBuilder params(Map<String, String> params) {
        if (params != null && !params.isEmpty()) {
            if (paramMap == null) {
                paramMap = new HashMap<>();
            }
            paramMap.putAll(params);
        }
        return this;
    }

    public RequestBuilder params(MapProvider params) {
        if (params != null) {
            params(params.get());
        }
        return this;
    }

    public RequestBuilder params(String... keyAndValue) {
        paramMap = MapBuilder.buildMap(paramMap, keyAndValue);
        return this;
    }

    public JsonObjectRequest request() {
        // Throws NullPointerException for a null or empty URL before any header or parameter entry
        // is registered.
        if (TextUtils.isEmpty(url)) {
            throw new NullPointerException("url is null or empty");
        }
        // The header and parameter maps join the composite after all user callbacks, so in the
        // merged result their values win over same-named keys. Example: a callback supplying {a=1}
        // plus header("a","2") yields a=2.
        if (headerMap != null && !headerMap.isEmpty()) {
            callbacks.add(new CompositeCallback() {
                @Override
                public Map<String, String> getHeaders() {
                    return headerMap;
                }
            });
        }
        if (paramMap != null && !paramMap.isEmpty()) {
            callbacks.add(new CompositeCallback() {
                @Override
                public Map<String, String> getParams() {
                    return paramMap;
                }
            });
        }
        // Returns whatever HttpClient builds; the lifecycle owner, tag and silence flag are passed
        // through unchanged.
        return HttpClient.getInstance().executeAsync(lifecycleOwner, url, method, callbacks, tag, isSilent);
    }

    @NonNull
    public <T> Observable<T> request(@NonNull Class<T> clazz) {
        // A null class fails here; otherwise the whole builder goes to NetworkRequestExtensions,
        // so every setting made before this call applies.
        ObjectUtils.requireNonNull(clazz, "clazz must not null!");
        return NetworkRequestExtensions.requestRx(this, clazz);
    }

    @NonNull
    public Observable<JSONObject> requestJSONObj() {
        return NetworkRequestExtensions.requestRx(this, JSONObject.class);
    }

    @NonNull
    public ObservableSubscribeProxy<JSONObject> requestJSONObjAuto() {
        // Subscribes on the io scheduler, delivers on the main thread and disposes at the owner's
        // ON_DESTROY, so a null owner is rejected first.
        ObjectUtils.requireNonNull(lifecycleOwner, "lifecycleOwner must not null!");
        return request(JSONObject.class)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .to(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(lifecycleOwner, Lifecycle.Event.ON_DESTROY)));
    }

    @NonNull
    public Observable<JSONArray> requestJSONArr() {
        return NetworkRequestExtensions.requestRx(this, JSONArray.class);
    }

    @NonNull
    public ObservableSubscribeProxy<JSONArray> requestJSONArrAuto() {
        // Array counterpart of requestJSONObjAuto; it needs no class check because requestJSONArr
        // supplies JSONArray.class itself.
        ObjectUtils.requireNonNull(lifecycleOwner, "lifecycleOwner must not null!");
        return requestJSONArr()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .to(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(lifecycleOwner, Lifecycle.Event.ON_DESTROY)));
    }

    @NonNull
    public <T> Observable<List<T>> requestList(@NonNull Class<T> clazz) {
        ObjectUtils.requireNonNull(clazz, "clazz must not null!");
        // The list is produced by NetworkRequestExtensions.requestListRx from this builder's
        // settings.
        return NetworkRequestExtensions.requestListRx(this, clazz);
    }

    @NonNull
    public <T> ObservableSubscribeProxy<List<T>> requestListAuto(@NonNull Class<T> clazz) {
        ObjectUtils.requireNonNull(clazz, "clazz must not null!");
        ObjectUtils.requireNonNull(lifecycleOwner, "lifecycleOwner must not null!");
        return requestList(clazz)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .to(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(lifecycleOwner, Lifecycle.Event.ON_DESTROY)));
    }

    @NonNull
    public <T> ObservableSubscribeProxy<T> requestAuto(@NonNull Class<T> clazz) {
        // Checks both the class and the owner before building the chain, so neither failure leaves
        // a subscription behind.
        ObjectUtils.requireNonNull(clazz, "clazz must not null!");
        ObjectUtils.requireNonNull(lifecycleOwner, "lifecycleOwner must not null!");
        return request(clazz)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .to(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(lifecycleOwner, Lifecycle.Event.ON_DESTROY)));
    }

    public RequestBuilder tag(@NonNull String tag) {
        this.tag = tag;
        return this;
    }

    /**
     * Passes each lifecycle event to every child in insertion order and merges the children's
     * headers and parameters; with no children, the hooks do nothing and the maps fall back to
     * ApiRequestCallback's defaults.
     */
    private static class CompositeCallback extends ApiRequestCallback {
        private final List<ApiRequestCallback> callbacks = new ArrayList<>();

        void add(ApiRequestCallback callback) {
            callbacks.add(callback);
        }

        @Override
        public Map<String, String> getHeaders() {
            // Builds a new map on every call; a later child's value replaces an earlier one for
            // the same key, and if no child contributes anything, the base implementation's answer
            // is returned instead of an empty map.
            if (!callbacks.isEmpty()) {
                Map<String, String> params = new HashMap<>();
                for (ApiRequestCallback callback : callbacks) {
                    final Map<String, String> headers = callback.getHeaders();
                    if (headers != null && !headers.isEmpty()) {
                        params.putAll(headers);
                    }
                }
                if (!params.isEmpty()) {
                    return params;
                }
            }
            return super.getHeaders();
        }

        @Override
        public Map<String, String> getParams() {
            // Same merge rules as getHeaders: the last child wins on a key clash, and an empty
            // result falls back to the base implementation.
            if (!callbacks.isEmpty()) {
                Map<String, String> params = new HashMap<>();
                for (ApiRequestCallback callback : callbacks) {
                    final Map<String, String> callbackParams = callback.getParams();
                    if (callbackParams != null && !callbackParams.isEmpty()) {
                        params.putAll(callbackParams);
                    }
                }
                if (!params.isEmpty()) {
                    return params;
                }
            }
            return super.getParams();
        }

        @Override
        public void onFailed(int errCode, String errMsg) {
            // A child that throws stops the loop, so the children after it miss this event.
            if (!callbacks.isEmpty()) {
                for (ApiRequestCallback callback : callbacks) {
                    callback.onFailed(errCode, errMsg);
                }
            }
        }

        @Override
        public void onFinished() {
            if (!callbacks.isEmpty()) {
                for (ApiRequestCallback callback : callbacks) {
                    callback.onFinished();
                }
            }
        }

        @Override
        public void onPreExecute() {
            if (!callbacks.isEmpty()) {
                for (ApiRequestCallback callback : callbacks) {
                    callback.onPreExecute();
                }
            }
        }

        @Override
        public void onSuccess(JSONObject response) {
            // Every child gets the same JSONObject instance, so a child that mutates it changes
            // what later children see.
            if (!callbacks.isEmpty()) {
                for (ApiRequestCallback callback : callbacks) {
                    callback.onSuccess(response);
                }
            }
        }
    }

    /**
     * Single-method shapes that let callers pass lambdas; each is adapted into an
     * ApiRequestCallback by the matching on... method above.
     */
    public interface ErrorConsumer {
        void call(int errCode, String errMsg);
    }

    public interface FinishConsumer {
        void call();
    }

    public interface JsonConsumer {
        void call(JSONObject response);
    }

    public interface PreExecuteConsumer {
        void call();
    }

    public interface ResponseConsumer {
        void call(BaseResponse response);
    }
}
