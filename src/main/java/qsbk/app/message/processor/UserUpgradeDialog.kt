/*
 * Dialog fragment that shows a user-upgrade notice built from an IMUserUpgradeBean passed through
 * its arguments bundle. of() packs the bean, and show() attaches the fragment under a fixed tag
 * and records an exposure stat. initViews fills the icon and a description with the level and name
 * colored. The go button records a click stat, opens the bean's deeplink through ARouter and
 * dismisses the dialog.
 */
package qsbk.app.message.processor

import android.net.Uri
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.fragment.app.FragmentActivity
import com.alibaba.android.arouter.launcher.ARouter
import com.blankj.utilcode.util.StringUtils
import qsbk.app.core.ext.getDp
import qsbk.app.core.ext.toColorInt
import qsbk.app.core.widget.dialog.BaseDialogFragment
import qsbk.app.core.widget.viewhelper.ViewHelper
import qsbk.app.live.stat.LiveStat
import qsbk.app.message.R
import qsbk.app.message.model.IMUserUpgradeBean

class UserUpgradeDialog : BaseDialogFragment(), View.OnClickListener {

    private val vh: ViewHelper by lazy { ViewHelper.of(this) }
    /**
     * Read lazily from the arguments, so it is null when the dialog was created without a bean;
     * initViews and go then both return early.
     */
    private val mData: IMUserUpgradeBean? by lazy {
        arguments?.getParcelable(KEY_DATA)
    }

    override fun getLayoutId(): Int = R.layout.dialog_user_upgrade
    /**
     * Width is 234 converted with getDp, and height wraps the content.
     */
    override fun getWidthLayout(): Int = 234.getDp()
    override fun getHeightLayout(): Int = ViewGroup.LayoutParams.WRAP_CONTENT

    override fun initViews(view: View) {
        val data = mData ?: return

        vh.setImageUri(R.id.iv_upgrade_icon, data.picUrl)
        val levelSrt = data.level.toString()
        val nameStr = data.name
        // Level and name are put into the localized template first, then found again in the
        // formatted result so they can be colored.
        val desc = StringUtils.format(getString(R.string.user_upgrade_desc), levelSrt, nameStr)
        // Highlight the level and the name inside the description
        val descSpan = SpannableStringBuilder(desc)
        val levelSpan = ForegroundColorSpan("#FF258F".toColorInt())
        // indexOf colors only the first occurrence; -1 means the text is absent and no span is
        // set.
        val levelPos = desc.indexOf(levelSrt)
        if (levelPos != -1) {
            descSpan.setSpan(
                levelSpan,
                levelPos,
                levelPos + levelSrt.length,
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE
            )
        }

        // A separate span instance is needed, because setting the same span object a second time
        // would move it instead of adding another.
        val nameSpan = ForegroundColorSpan("#FF258F".toColorInt())
        val namePos = desc.indexOf(nameStr)
        if (namePos != -1) {
            descSpan.setSpan(
                nameSpan,
                namePos,
                namePos + nameStr.length,
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE
            )
        }
        vh.setText(R.id.tv_upgrade_desc, descSpan)

        vh.getView<Button>(R.id.btn_go).setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btn_go -> {
                // Navigation starts before the dialog is dismissed, and the click stat is recorded
                // inside go.
                go()
                dismiss()
            }
        }
    }

    private fun go() {
        val data = mData ?: return
        LiveStat.UserUpgradeStat.statMobileUserUpgradeClick()
        ARouter.getInstance().build(Uri.parse(data.deeplink))
            .navigation()
    }

    override fun show(activity: FragmentActivity?) {
        show(activity, FRAG_TAG)
        // The exposure stat is recorded right after show is called for the activity.
        LiveStat.UserUpgradeStat.statMobileUserUpgradeExpose()
    }

    companion object {
        private const val KEY_DATA = "key_data"
        private const val FRAG_TAG = "UserUpgradeDialog"

        /**
         * Storing the bean in arguments rather than in a field keeps it across fragment
         * recreation.
         */
        fun of(data: IMUserUpgradeBean): UserUpgradeDialog {
            return UserUpgradeDialog().apply {
                arguments = Bundle().apply {
                    putParcelable(KEY_DATA, data)
                }
            }

        }
    }

}
