/*
 * Declares an ARouter provider service whose single method, envChange, takes no arguments.
 */
package qsbk.app.core.im

import com.alibaba.android.arouter.facade.template.IProvider

interface IMProvider : IProvider {

    fun envChange()

}
