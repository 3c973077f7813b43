/*
 * Declares an ARouter provider contract for showing a payment dialog over a given activity.
 */
package qsbk.app.pay.arouter

import androidx.fragment.app.FragmentActivity

import com.alibaba.android.arouter.facade.template.IProvider

interface PayDialogProvider: IProvider {
    fun show(activity: FragmentActivity, desc: String, code: Int, title: String, imgUrl: String)
}
