package qsbk.app.core.utils.websocket;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;

import qsbk.app.core.net.okhttp.OkHttpHelper;
import qsbk.app.core.utils.RemixLogger;

/**
 * A text websocket over OkHttp. Subclasses turn their messages into text (encodeMessage) and
 * received text into messages (decodeMessage); the listener hears connect, disconnect, errors and
 * each message on the main thread. Sent messages stay in the sent queue (the newest
 * MAX_SENT_QUEUE) so a later error reply can be matched to them.
 */
public class WebSocketClient {
    private static final String TAG = "WebSocketClient";
    private static final int MAX_SENT_QUEUE = 50;
    private static final int NORMAL_CLOSURE = 1000;

    public interface WebSocketListener {
        void onConnect();

        void onDisconnect(int code, String reason);

        void onError(Throwable error);

        void onReceiveMessage(Object message);
    }

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final LinkedBlockingDeque<Object> mSentQueue = new LinkedBlockingDeque<>();
    private WebSocketListener mListener;
    private WebSocket mWebSocket;
    private volatile boolean mConnected;
    private volatile boolean mConnecting;

    public String getTag() {
        return "live";
    }

    public void setOnMessageListener(WebSocketListener listener) {
        mListener = listener;
    }

    public boolean isConnected() {
        return mConnected;
    }

    public boolean isConnecting() {
        return mConnecting;
    }

    public LinkedBlockingDeque<Object> getSentQueue() {
        return mSentQueue;
    }

    protected OkHttpClient createClient() {
        return OkHttpHelper.getOkHttpClient().newBuilder()
                .pingInterval(30, TimeUnit.SECONDS)
                .readTimeout(0, TimeUnit.MILLISECONDS)
                .build();
    }

    /**
     * Opens the socket to url, closing any socket still open.
     */
    public synchronized void connect(String url) {
        closeSocket(NORMAL_CLOSURE, "reconnect");
        mConnecting = true;
        mConnected = false;
        RemixLogger.d(TAG, getTag() + " connect " + url);
        final WebSocket[] holder = new WebSocket[1];
        holder[0] = createClient().newWebSocket(new Request.Builder().url(url).build(), new okhttp3.WebSocketListener() {
            @Override
            public void onOpen(WebSocket webSocket, Response response) {
                if (!isCurrent(webSocket)) {
                    return;
                }
                mConnecting = false;
                mConnected = true;
                post(() -> {
                    if (mListener != null) {
                        mListener.onConnect();
                    }
                });
            }

            @Override
            public void onMessage(WebSocket webSocket, String text) {
                if (!isCurrent(webSocket)) {
                    return;
                }
                final Object message;
                try {
                    message = decodeMessage(text);
                } catch (Exception e) {
                    RemixLogger.e(TAG, getTag() + " decode failed: " + text, e);
                    return;
                }
                if (message != null) {
                    post(() -> {
                        if (mListener != null) {
                            mListener.onReceiveMessage(message);
                        }
                    });
                }
            }

            @Override
            public void onClosing(WebSocket webSocket, int code, String reason) {
                webSocket.close(code, reason);
            }

            @Override
            public void onClosed(WebSocket webSocket, final int code, final String reason) {
                if (!isCurrent(webSocket)) {
                    return;
                }
                mConnecting = false;
                mConnected = false;
                post(() -> {
                    if (mListener != null) {
                        mListener.onDisconnect(code, reason);
                    }
                });
            }

            @Override
            public void onFailure(WebSocket webSocket, final Throwable t, Response response) {
                if (!isCurrent(webSocket)) {
                    return;
                }
                mConnecting = false;
                mConnected = false;
                RemixLogger.e(TAG, getTag() + " failure", t);
                // A refused handshake reaches the listener as a close with the HTTP code, so a 403
                // is not retried.
                final int refusedCode = response != null ? response.code() : 0;
                post(() -> {
                    if (mListener != null) {
                        if (refusedCode == 403) {
                            mListener.onDisconnect(refusedCode, response.message());
                        } else {
                            mListener.onError(t);
                        }
                    }
                });
            }
        });
        mWebSocket = holder[0];
    }

    /**
     * Whether webSocket is the one open now. Waits while connect() is still storing a new socket,
     * so an early callback of that socket is not taken for a stale one.
     */
    private synchronized boolean isCurrent(WebSocket webSocket) {
        return webSocket == mWebSocket;
    }

    /**
     * Hands a message to the listener as if it came in (on the caller's thread).
     */
    protected void receiveMessageAndNotifyRefreshUI(Object message) {
        WebSocketListener listener = mListener;
        if (listener != null && message != null) {
            listener.onReceiveMessage(message);
        }
    }

    /**
     * Closes the socket; the listener hears no more of it.
     */
    public synchronized void disconnect() {
        closeSocket(NORMAL_CLOSURE, "disconnect");
        mConnecting = false;
        mConnected = false;
        mSentQueue.clear();
    }

    private void closeSocket(int code, String reason) {
        WebSocket socket = mWebSocket;
        mWebSocket = null;
        if (socket != null) {
            socket.close(code, reason);
        }
    }

    /**
     * Sends the message if connected; true when it was handed to the socket.
     */
    public boolean sendMessage(Object message) {
        WebSocket socket = mWebSocket;
        if (message == null || socket == null || !mConnected) {
            return false;
        }
        String text;
        try {
            text = encodeMessage(message);
        } catch (Exception e) {
            RemixLogger.e(TAG, getTag() + " encode failed", e);
            return false;
        }
        boolean sent = socket.send(text);
        if (sent) {
            mSentQueue.offerLast(message);
            while (mSentQueue.size() > MAX_SENT_QUEUE) {
                mSentQueue.pollFirst();
            }
        }
        return sent;
    }

    protected String encodeMessage(Object message) throws Exception {
        return String.valueOf(message);
    }

    protected Object decodeMessage(String text) throws Exception {
        return text;
    }

    private void post(Runnable runnable) {
        mMainHandler.post(runnable);
    }
}
