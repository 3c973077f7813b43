/*
 * Runs one Volley request on a copy of the client from OkHttpHelper, rebuilt with the request's
 * timeout. It turns the OkHttp response back into Volley's HttpResponse. Request headers and
 * Volley's additional headers are merged, the body is wrapped with the request's content type, and
 * the Volley method picks the OkHttp builder call. The call is synchronous, so the calling thread
 * waits until the whole body has been read.
 */
package qsbk.app.core.net.okhttp;

import com.android.volley.AuthFailureError;
import com.android.volley.Header;
import com.android.volley.Request;
import com.android.volley.toolbox.BaseHttpStack;
import com.android.volley.toolbox.HttpResponse;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Volley's HTTP stack on the shared OkHttp client, with the request's own timeout.
 */
public class OkHttpNetwork extends BaseHttpStack {

    @Override
    public HttpResponse executeRequest(Request<?> request, Map<String, String> additionalHeaders) throws IOException, AuthFailureError {
        // One value in milliseconds bounds connecting, each read and each write alike, so a 2500
        // ms request may spend up to 2500 ms on any of them.
        int timeout = request.getTimeoutMs();
        // newBuilder keeps the shared client's connection pool and other settings and changes only
        // the three timeouts.
        OkHttpClient client = OkHttpHelper.getOkHttpClient().newBuilder()
                .connectTimeout(timeout, TimeUnit.MILLISECONDS)
                .readTimeout(timeout, TimeUnit.MILLISECONDS)
                .writeTimeout(timeout, TimeUnit.MILLISECONDS)
                .build();
        okhttp3.Request.Builder builder = new okhttp3.Request.Builder().url(request.getUrl());
        // Copied so putAll never writes into the map the request returned; on a key both maps
        // hold, additionalHeaders wins.
        Map<String, String> headers = new HashMap<>(request.getHeaders());
        headers.putAll(additionalHeaders);
        for (Map.Entry<String, String> e : headers.entrySet()) {
            // Entries with a null name or value are skipped, since OkHttp does not accept nulls in
            // headers.
            if (e.getKey() != null && e.getValue() != null) {
                builder.addHeader(e.getKey(), e.getValue());
            }
        }
        byte[] body = request.getBody();
        // With no body this stays null; a content type that does not parse gives a null media
        // type.
        RequestBody requestBody = body == null ? null : RequestBody.create(body, MediaType.parse(request.getBodyContentType()));
        switch (request.getMethod()) {
            case Request.Method.POST:
                // OkHttp needs a body for POST, PUT and PATCH, so an empty body with no media type
                // is sent when the request has none.
                builder.post(requestBody != null ? requestBody : RequestBody.create(new byte[0], null));
                break;
            case Request.Method.PUT:
                builder.put(requestBody != null ? requestBody : RequestBody.create(new byte[0], null));
                break;
            case Request.Method.DELETE:
                // DELETE may go without a body, so a null requestBody is passed as it is.
                builder.delete(requestBody);
                break;
            case Request.Method.HEAD:
                builder.head();
                break;
            case Request.Method.PATCH:
                builder.patch(requestBody != null ? requestBody : RequestBody.create(new byte[0], null));
                break;
            default:
                // Any method not named above, GET included, is sent as GET.
                builder.get();
                break;
        }
        // An I/O failure here is thrown on to the caller as IOException.
        Response response = client.newCall(builder.build()).execute();
        List<Header> responseHeaders = new ArrayList<>();
        // One entry per name and value in order, so a repeated header such as Set-Cookie stays as
        // several entries.
        for (int i = 0; i < response.headers().size(); i++) {
            responseHeaders.add(new Header(response.headers().name(i), response.headers().value(i)));
        }
        ResponseBody responseBody = response.body();
        if (responseBody == null) {
            return new HttpResponse(response.code(), responseHeaders);
        }
        // bytes() reads the whole body into memory and closes it.
        byte[] bytes = responseBody.bytes();
        return new HttpResponse(response.code(), responseHeaders, bytes);
    }
}
