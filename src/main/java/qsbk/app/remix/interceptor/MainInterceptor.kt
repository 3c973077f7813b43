/*
 * Intercepts ARouter navigation and, for the home tab route only, may rewrite the destination to a
 * different path before letting navigation continue. The context saved in init is needed by the
 * check in process, so init must run first.
 */
package qsbk.app.remix.interceptor

import android.content.Context

import com.alibaba.android.arouter.core.LogisticsCenter
import com.alibaba.android.arouter.facade.Postcard
import com.alibaba.android.arouter.facade.annotation.Interceptor
import com.alibaba.android.arouter.facade.callback.InterceptorCallback
import com.alibaba.android.arouter.facade.template.IInterceptor

import qsbk.app.core.utils.RemixLogger
import qsbk.app.remix.util.LaunchConfigHelper

@Interceptor(priority = 2)
class MainInterceptor : IInterceptor {

    companion object {
        private const val TAG = "MainInterceptor"
    }

    private lateinit var context: Context

    override fun init(context: Context) {
        this.context = context
        RemixLogger.d(TAG, "init() called")
    }

    override fun process(postcard: Postcard, callback: InterceptorCallback) {
        // This is an exact string match; any other path, or a passing check, falls through and
        // continues unchanged.
        if (postcard.path == "/home/tab") {
            // Redirect to the validated home tab route when no update check is allowed
            if (!LaunchConfigHelper.canUpdateIgnoreResult(context)) {
                postcard.path = "/home/tabvalid"
                try {
                    // Re-resolves the route metadata for the new path; a failure is only printed,
                    // and navigation still continues.
                    LogisticsCenter.completion(postcard)
                } catch (ex: Throwable) {
                    ex.printStackTrace()
                }
                // This branch continues with the redirected postcard.
                callback.onContinue(postcard)
                return
            }
        }
        callback.onContinue(postcard)
    }
}
