/*
 * Builds OkHttp clients that share one setup: the HttpDNS resolver, equal connect, read and write
 * timeouts, redirect following, retry, and, when it could be created, an SSL factory backed by the
 * platform's default trust store. getOkHttpClient lazily builds one shared 5-second client with
 * the optional network interceptor. setInterceptor rebuilds that client if it already exists.
 * Download clients use 10 seconds and are built anew on every call.
 */
package qsbk.app.core.net.okhttp;

import android.os.Build;
import android.util.Log;

import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.EventListener;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;

import qsbk.app.core.net.ssl.TLSSocketFactory;

public class OkHttpHelper {
    private static final String TAG = "OkHttpHelper";
    /**
     * Seconds, applied to connect, read and write alike.
     */
    private static final int TIMEOUT_LARGE_REQUEST = 10; // 大请求超时
    private static final int TIMEOUT_REQUEST = 5; // 普通请求超时
    private static Interceptor sNetworkInterceptor; // network 阶段拦截器
    /**
     * Volatile so the double-checked build in getOkHttpClient publishes a fully built client.
     */
    private static volatile OkHttpClient sOkHttpClient;
    private static X509TrustManager sTrustManager;
    private static SSLContext sSSLContext;
    static {
        // Takes the first X509TrustManager from the default factory, and initialising it with a
        // null KeyStore selects the system certificates. If none is found or setup throws,
        // sSSLContext stays null and clients keep OkHttp's default SSL setup.
        try {
            // 使用系统默认的证书校验
            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trustManagerFactory.init((KeyStore) null);
            for (TrustManager trustManager : trustManagerFactory.getTrustManagers()) {
                if (trustManager instanceof X509TrustManager) {
                    sTrustManager = (X509TrustManager) trustManager;
                    break;
                }
            }
            if (sTrustManager != null) {
                SSLContext sslContext = SSLContext.getInstance("TLS");
                sslContext.init(null, new TrustManager[]{sTrustManager}, new SecureRandom());
                sSSLContext = sslContext;
            }
        } catch (Throwable t) {
            Log.e(TAG, "static: OkHttpClient.Builder.sslSocketFactory", t);
        }
    }

    private static OkHttpClient buildOkHttpClient() {
        OkHttpClient.Builder builder = getCommonOkHttpClient(TIMEOUT_REQUEST);
        if (sNetworkInterceptor != null) {
            builder.addNetworkInterceptor(sNetworkInterceptor);
        }
        return builder.build();
    }

    private static OkHttpClient.Builder getCommonOkHttpClient(int timeout) {
        Log.e(TAG, "buildOkHttpClient: interceptor = " + sNetworkInterceptor);
        final OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .dns(new OkHttpDns())
                .connectTimeout(timeout, TimeUnit.SECONDS)
                .readTimeout(timeout, TimeUnit.SECONDS)
                .writeTimeout(timeout, TimeUnit.SECONDS)
                .followRedirects(true)
                .followSslRedirects(true)
                .retryOnConnectionFailure(true);

        // Both are required because this builder overload takes the factory together with its
        // trust manager.
        if (sSSLContext != null && sTrustManager != null) {
            builder.sslSocketFactory(getSslSocketFactory(), sTrustManager);
        }
        return builder;
    }

    public static OkHttpClient.Builder getDownloadOkHttpClientBuilder() {
        return getCommonOkHttpClient(TIMEOUT_LARGE_REQUEST);
    }

    /**
     * 下载文件时用到的
     *
     * @param listenerFactory 事件监听器工厂
     * @return 仅使用 HTTP/1.1 的客户端
     */
    public static OkHttpClient getLargeOkHttpClient(EventListener.Factory listenerFactory) {
        // Each call builds a separate client limited to HTTP/1.1, with the caller's event listener
        // factory.
        return getDownloadOkHttpClientBuilder()
                .protocols(Collections.singletonList(Protocol.HTTP_1_1))
                .eventListenerFactory(listenerFactory)
                .build();
    }

    public static OkHttpClient getOkHttpClient() {
        // Checked again inside the lock so concurrent first callers build only one client.
        if (sOkHttpClient == null) {
            synchronized (OkHttpNetwork.class) {
                if (sOkHttpClient == null) {
                    sOkHttpClient = buildOkHttpClient();
                }
            }
        }
        return sOkHttpClient;
    }

    public static SSLSocketFactory getSslSocketFactory() {
        SSLSocketFactory factory = sSSLContext.getSocketFactory();
        // Below Lollipop the factory is wrapped in TLSSocketFactory; newer versions use it
        // unchanged.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            factory = new TLSSocketFactory(factory);
        }
        return factory;
    }

    public static void setInterceptor(Interceptor interceptor) {
        // Before the first getOkHttpClient call the interceptor is only stored and used at the
        // first build. After it, the shared client is replaced, while callers holding the earlier
        // instance keep it; passing null rebuilds without an interceptor.
        sNetworkInterceptor = interceptor;
        if (sOkHttpClient != null) {
            OkHttpClient.Builder builder = getCommonOkHttpClient(TIMEOUT_REQUEST);
            if (sNetworkInterceptor != null) {
                builder.addNetworkInterceptor(sNetworkInterceptor);
            }
            sOkHttpClient = builder.build();
        }
    }
}
