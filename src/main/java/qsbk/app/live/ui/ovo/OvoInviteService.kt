/*
 * Contract for sending an Ovo invite from an activity, obtained through ARouter as a provider.
 */
package qsbk.app.live.ui.ovo

import androidx.fragment.app.FragmentActivity
import com.alibaba.android.arouter.facade.template.IProvider
import qsbk.app.core.model.Ovo

interface OvoInviteService : IProvider {
    fun invite(activity: FragmentActivity, ovo: Ovo, from: String)
}
