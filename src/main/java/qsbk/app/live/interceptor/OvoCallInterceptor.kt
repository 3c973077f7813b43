package qsbk.app.live.interceptor

import android.content.Context
import com.alibaba.android.arouter.facade.Postcard
import com.alibaba.android.arouter.facade.annotation.Interceptor
import com.alibaba.android.arouter.facade.callback.InterceptorCallback
import com.alibaba.android.arouter.facade.template.IInterceptor
import qsbk.app.core.model.Ovo
import qsbk.app.core.ui.base.BaseActivity
import qsbk.app.core.utils.AppHelper
import qsbk.app.core.utils.RemixLogger
import qsbk.app.live.ui.ovo.OvoStartDialogManager

/**
 * A call's route (the call screens, with the Ovo to call as "data") passes OvoStartDialogManager's
 * checks from the screen it starts on: a user's call is checked by the server and priced, an
 * anchor invites instead. The manager continues or interrupts the route.
 */
@Interceptor(priority = 7)
class OvoCallInterceptor : IInterceptor {

    override fun init(context: Context) {
        RemixLogger.d(TAG, "init() called")
    }

    override fun process(postcard: Postcard, callback: InterceptorCallback) {
        val activity = AppHelper.getInstance().attachedActivity
        if ((postcard.path == "/ovo/detail" || postcard.path == "/ovo/new") && activity is BaseActivity) {
            val ovo = postcard.extras.getSerializable("data") as? Ovo
            // Its requests and dialogs are bound to the screen, so the check runs on its thread.
            AppHelper.getInstance().runOnUiThread {
                OvoStartDialogManager.of(activity, ovo, postcard, callback).verify()
            }
        } else {
            callback.onContinue(postcard)
        }
    }

    companion object {
        private const val TAG = "OvoCallInterceptor"
    }
}
