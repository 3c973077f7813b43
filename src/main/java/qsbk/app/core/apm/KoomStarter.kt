/*
 * Fetches APMProvider through ARouter and runs executeKOOM when one is found.
 */
package qsbk.app.core.apm

import com.alibaba.android.arouter.launcher.ARouter

object KoomStarter {

    fun start() {
        ARouter.getInstance().navigation(APMProvider::class.java)?.executeKOOM()
    }
}
