/*
 * Shows a confirm dialog that leads to payment. show builds a full-screen dialog from the given
 * message and positive label, adds a cancel button and displays it under the tag "pay_dialog".
 * Both buttons first run the base click handling and then record a click stat with the from value.
 * Confirming also starts the pay flow with the same from value and request code.
 */
package qsbk.app.live.interceptor

import android.content.Context
import androidx.fragment.app.FragmentActivity
import com.alibaba.android.arouter.facade.annotation.Route
import app.core.user.UserInfoHelper
import qsbk.app.core.utils.AppHelper
import qsbk.app.core.utils.RemixLogger
import qsbk.app.core.widget.dialog.DialogBuilder
import qsbk.app.core.widget.dialog.DialogFragment
import qsbk.app.live.presenter.PayPresenter
import qsbk.app.pay.R
import qsbk.app.pay.arouter.PayDialogProvider

@Route(path = "/live/service/paydialog")
class PayDialogService : PayDialogProvider {
    /**
     * Keeps the activity, source and request code so that the button callbacks, which run after
     * show returns, can still reach them.
     */
    private class PayDialogAction(private val activity: FragmentActivity,
                                  private val from: String,
                                  private val reqCode: Int,
                                  theme: Int) :
            DialogBuilder.ActionDialogBuilder(theme) {

        override fun onNegativeActionClicked(fragment: DialogFragment) {
            super.onNegativeActionClicked(fragment)
            PayPresenter.statPayDialogBtnClick(false, from)
        }

        override fun onPositiveActionClicked(fragment: DialogFragment) {
            super.onPositiveActionClicked(fragment)
            // The pay flow starts before the positive click is recorded.
            UserInfoHelper.get().toPay(activity, from, reqCode)
            PayPresenter.statPayDialogBtnClick(true, from)
        }
    }

    /**
     * Nothing is set up here; the call is only logged.
     */
    override fun init(context: Context?) {
        RemixLogger.d("OvoInviteServiceProvider", "init() called")
    }

    override fun show(activity: FragmentActivity, from: String, reqCode: Int, message: String, positive: String) {
        val builder = PayDialogAction(activity, from, reqCode, R.style.SimpleDialog_Fullscreen)
                .message(message)
                .positiveAction(positive)
                .negativeAction(activity.getString(R.string.setting_cancel))
        // The builder is handed over with the fixed tag "pay_dialog".
        AppHelper.showDialogFragment(activity, builder, "pay_dialog")
    }
}
