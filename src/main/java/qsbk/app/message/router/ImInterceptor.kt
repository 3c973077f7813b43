/*
 * Runs on ARouter navigations as a priority-5 interceptor. If the extras carry a contact with a
 * positive sortWeight, it opens the web feedback page and cancels the original route. If
 * "/im/session" is opened without a contact, it reports a chat-button click with the sessionId and
 * from extras, which may be null, and then lets the route continue. Every path calls exactly one
 * callback, which ARouter needs before it can proceed.
 */
package qsbk.app.message.router

import android.content.Context
import android.text.TextUtils
import com.alibaba.android.arouter.facade.Postcard
import com.alibaba.android.arouter.facade.annotation.Interceptor
import com.alibaba.android.arouter.facade.callback.InterceptorCallback
import com.alibaba.android.arouter.facade.template.IInterceptor
import com.alibaba.android.arouter.launcher.ARouter
import qsbk.app.core.net.DomainConfig
import qsbk.app.core.utils.RemixLogger
import qsbk.app.message.model.IMContact
import qsbk.app.message.stat.ImStatReporter

@Interceptor(priority = 5)
class ImInterceptor : IInterceptor {

    override fun init(context: Context) {
        RemixLogger.debug("ARouter::", "ARouter init im interceptor over")
    }

    override fun process(postcard: Postcard, callback: InterceptorCallback) {

        val path = postcard.path

        RemixLogger.debug("ARouter::", "ARouter process im interceptor $path")

        val bundle = postcard.extras

        if (bundle.containsKey("contact")) {
            val contact: IMContact? = bundle.getParcelable("contact")
            // A missing contact or a null weight counts as 0, so only weights above 0 redirect. A
            // weight of 3 redirects, while 0 or -1 continues normally.
            if ((contact?.sortWeight ?: 0) > 0) {
                ARouter.getInstance().build("/web/common")
                        .withString("url", DomainConfig.getApiDomain() + "/v1/feedback/main")
                        .navigation()
                // Interrupting stops the requested page; the exception only records the reason.
                callback.onInterrupt(Exception("go feedback"))
                return
            }
        }

        if (TextUtils.equals("/im/session", path) && !bundle.containsKey("contact")) {
            val sessionId = bundle.getString("sessionId")
            val from = bundle.getString("from")
            ImStatReporter.statChatBtnClick(sessionId, from)
            callback.onContinue(postcard)
            return
        }

        callback.onContinue(postcard)
    }
}
