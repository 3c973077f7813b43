/*
 * ARouter interceptor that checks a "/web/full" page's address before letting navigation go on,
 * and passes every other route straight through. The url comes from the postcard extras, or from
 * the route URI's query when the extras have none. A valid url is probed by UrlSniffer, which
 * continues navigation through the success lambda or runs the failure runnable. An invalid url
 * goes straight to that failure path.
 */
package qsbk.app.core.arouter;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.facade.annotation.Interceptor;
import com.alibaba.android.arouter.facade.callback.InterceptorCallback;
import com.alibaba.android.arouter.facade.template.IInterceptor;

import qsbk.app.core.R;
import qsbk.app.core.net.DomainConfig;
import qsbk.app.core.net.UrlSniffer;
import qsbk.app.core.utils.AppHelper;
import qsbk.app.core.utils.NetworkMonitor;
import qsbk.app.core.utils.RemixLogger;
import qsbk.app.core.utils.ToastUtils;

/**
 * Web 页面路由拦截器
 * 对页面的地址进行健康检查
 */
@Interceptor(priority = 6)
public class WebUrlAvailableInterceptor implements IInterceptor {

    private static final String TAG = "WebUrlAvailableInterceptor";

    @Override
    public void init(Context context) {
        RemixLogger.d(TAG, "ARouter init web url available interceptor over");
    }

    @Override
    public void process(Postcard postcard, InterceptorCallback callback) {
        if (!TextUtils.equals("/web/full", postcard.getPath())) {
            callback.onContinue(postcard);
            return;
        }
        String url = postcard.getExtras().getString("url");
        if (TextUtils.isEmpty(url)) {
            Uri uri = postcard.getUri();
            if (uri != null) {
                url = uri.getQueryParameter("url");
            }
        }
        RemixLogger.d(TAG, "check web url " + url + " is available");
        if (DomainConfig.isValidUrl(url)) {
            UrlSniffer.checkUrlIsAvailable(url, () -> callback.onContinue(postcard),
                    onFailureCallback(callback));
        } else {
            // Posts the failure to the app handler rather than running it inline, so the toast and
            // interrupt happen on that handler's thread.
            AppHelper.getInstance().getHandler().post(onFailureCallback(callback));
        }
    }

    private Runnable onFailureCallback(InterceptorCallback callback) {
        return () -> {
            String message;
            // The wording depends on connectivity: with a network the address itself is blamed,
            // and without one the network message is shown. Either way, the same text becomes the
            // interrupt exception's message.
            boolean isNetworkAvailable = NetworkMonitor.getInstance().isNetworkAvailable();
            if (isNetworkAvailable) {
                message = "网页地址不可用";
            } else {
                message = AppHelper.getString(R.string.network_not_well);
            }
            ToastUtils.Short(message);
            callback.onInterrupt(new Exception(message));
        };
    }
}
