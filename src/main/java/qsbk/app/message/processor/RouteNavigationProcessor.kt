/*
 * Turns an IMRouteNavigationMessage carrying a url into navigation: urls accepted by
 * DomainConfig.isValidUrl open in FullScreenWebActivity, and any other url is handed to ARouter as
 * a route uri. Messages without data or url cause no navigation, and the message is returned in
 * every case.
 */
package qsbk.app.message.processor

import android.content.Context
import android.net.Uri
import com.alibaba.android.arouter.launcher.ARouter
import qsbk.app.core.net.DomainConfig
import qsbk.app.core.utils.AppHelper
import qsbk.app.core.web.ui.FullScreenWebActivity
import qsbk.app.message.IMReceiveProcessor
import qsbk.app.message.manager.IMManager
import qsbk.app.message.model.IMBaseMessage
import qsbk.app.message.model.IMRouteNavigationMessage

class RouteNavigationProcessor : IMReceiveProcessor {
    companion object {
        /**
         * The constant shares its name with DiamondLimitProcessor's, but here it holds 110.
         */
        const val RECEIVE_PRIORITY_COIN_LIMIT = 110
    }

    override fun priority(): Int {
        return RECEIVE_PRIORITY_COIN_LIMIT
    }

    override fun intercept(message: IMBaseMessage): Boolean {
        return message is IMRouteNavigationMessage
    }

    override fun processMessage(imManager: IMManager, message: IMBaseMessage): IMBaseMessage {
        if (message is IMRouteNavigationMessage) {
            message.data?.url?.let { url ->

                var context: Context? = AppHelper.getInstance().attachedActivity
                // With no attached activity, the application context is used for both the web
                // launch and the ARouter navigation.
                if (context == null) {
                    context = AppHelper.getInstance().appContext
                }
                // The url is checked first, so only urls that fail the check reach ARouter.
                if (DomainConfig.isValidUrl(url)) {
                    // 跳转到webview
                    FullScreenWebActivity.launch(
                        context,
                        url,
                        message.data?.time ?: 0L
                    )
                } else {
                    // 跳转到任意页面
                    ARouter.getInstance().build(Uri.parse(url)).navigation(context)
                }
            }
        }
        return message
    }

    override fun close() {}
}
