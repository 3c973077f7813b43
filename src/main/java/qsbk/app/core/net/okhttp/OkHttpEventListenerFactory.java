/*
 * Creates one listener per call that logs OkHttp call and connection lifecycle events. Call and
 * connect failures are also sent to StatManager under event names prefixed "exo_", but only while
 * NetworkMonitor reports the network as available. getLargeOkHttpClient in OkHttpHelper accepts
 * such a factory.
 */
package qsbk.app.core.net.okhttp;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;

import okhttp3.Call;
import okhttp3.EventListener;
import okhttp3.Protocol;

import app.core.stat.StatManager;
import qsbk.app.core.utils.NetworkMonitor;
import qsbk.app.core.utils.RemixLogger;

public class OkHttpEventListenerFactory implements EventListener.Factory {

    @NonNull
    @Override
    public EventListener create(@NonNull Call call) {
        // A fresh listener per call; it holds no per-call state.
        return new ReportEventListener();
    }

    private static class ReportEventListener extends EventListener {

        private final String TAG = "StreamMediaPresenter";

        private String getCallRequestUrl(Call call) {
            // A null call yields a null URL in the log instead of throwing.
            return call != null ? call.request().url().toString() : null;
        }

        /**
         * Always logs at error level, but failures that happen while offline are kept out of the
         * stats.
         */
        private void onEventStat(String event, String url, String msg, Throwable error) {
            RemixLogger.e(TAG, event + ": " + url  + ", " + msg, error);

            if (!NetworkMonitor.getInstance().isNetworkAvailable()) {
                return;
            }

            String errorMsg = error == null ? null : error.getMessage();
            // Example: callFailed sends "exo_callFailed", the URL, a null message and the
            // exception's message.
            StatManager.onEvent("exo_" + event, url, msg, errorMsg);
        }

        @Override
        public void callEnd(@NonNull Call call) {
            RemixLogger.d(TAG, "callEnd: " + getCallRequestUrl(call));
        }

        @Override
        public void callFailed(@NonNull Call call, @NonNull IOException ioe) {
            onEventStat("callFailed", getCallRequestUrl(call), null, ioe);
        }

        @Override
        public void callStart(@NonNull Call call) {
            RemixLogger.d(TAG, "callStart: " + getCallRequestUrl(call));
        }

        @Override
        public void connectEnd(@NonNull Call call, @NonNull InetSocketAddress inetSocketAddress,
                               @NonNull Proxy proxy, @Nullable Protocol protocol) {
            RemixLogger.d(TAG, "connectEnd: " + getCallRequestUrl(call) + ", " + inetSocketAddress + ", " + proxy + ", " + protocol);
        }

        @Override
        public void connectFailed(@NonNull Call call, @NonNull InetSocketAddress inetSocketAddress,
                                  @NonNull Proxy proxy, @Nullable Protocol protocol, @NonNull IOException ioe) {
            // Address, proxy and protocol are joined with " - "; a null protocol prints as "null".
            String msg = inetSocketAddress + " - " + proxy + " - " + protocol;
            onEventStat("connectFailed", getCallRequestUrl(call), msg, ioe);
        }

        @Override
        public void connectStart(@NonNull Call call, @NonNull InetSocketAddress inetSocketAddress,
                                 @NonNull Proxy proxy) {
            RemixLogger.d(TAG, "connectStart: " + getCallRequestUrl(call) + ", " + inetSocketAddress + ", " + proxy);
        }
    }
}
