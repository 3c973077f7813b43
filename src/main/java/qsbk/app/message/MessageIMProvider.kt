/*
 * Registered as a routed IM service. On an environment change it resets the IM manager and then
 * forces a new IM login; init does nothing.
 */
package qsbk.app.message

import android.content.Context
import com.alibaba.android.arouter.facade.annotation.Route
import qsbk.app.core.im.IMProvider
import qsbk.app.message.manager.IMManager

@Route(path = "/im/service/message")
class MessageIMProvider : IMProvider {

    override fun init(context: Context?) {
    }

    override fun envChange() {
        IMManager.getInstance().reset()
        IMLoginHelper.forceReLogin()
    }
}
