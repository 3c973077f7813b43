/*
 * Shows the message tab: a title bar with back, mark-all-read and do-not-disturb controls, above a
 * contact list headed by follow and notification entries. The view binding is created in
 * onViewCreated and cleared in onDestroyView, so binding may only be read between those two calls.
 * Each visible refresh logs a visit and calls IMLoginHelper.login. Confirmation dialogs call back
 * into this fragment on their positive action. The active switch changes state only after the
 * server accepts the toggle request.
 */
package qsbk.app.message

import android.os.Bundle
import android.view.View
import android.widget.RelativeLayout
import com.alibaba.android.arouter.launcher.ARouter
import app.core.stat.StatLogger
import app.core.user.UserInfoHelper
import com.android.volley.Request
import qsbk.app.core.net.RequestBuilder
import qsbk.app.core.ui.base.BaseFragment
import qsbk.app.core.utils.AppHelper
import qsbk.app.core.utils.AppSettings
import qsbk.app.core.utils.DisplayUtils
import qsbk.app.core.widget.dialog.DialogBuilder
import qsbk.app.core.widget.dialog.DialogFragment
import qsbk.app.message.databinding.FragmentNewMessageTabBinding
import qsbk.app.message.manager.IMManager
import qsbk.app.message.widget.header.IMHeaderItemView

class NewMessageTabFragment : BaseFragment() {

    companion object {
        @JvmStatic
        @JvmOverloads
        fun newInstance(showUpView: Boolean = false) = NewMessageTabFragment().apply {
            arguments = Bundle().apply {
                putBoolean("is_show_up_view", showUpView)
            }
        }
    }

    private var _binding: FragmentNewMessageTabBinding? = null
    /**
     * Throws if read before onViewCreated or after onDestroyView, when _binding is null.
     */
    private val binding get() = _binding!!
    private var imFollowView: IMHeaderItemView? = null
    private var imNotifyView: IMHeaderItemView? = null
    /**
     * Controls whether the back arrow shows; it stays false when no arguments were set.
     */
    private var isShowUpView: Boolean = false


    /**
     * Confirms mark-all-read and keeps the fragment as owner so it can call back on confirm.
     */
    private class MarkAllReadDialog(
        val owner: NewMessageTabFragment,
        themeResId: Int
    ) :
        DialogBuilder.ActionDialogBuilder(themeResId) {
        /**
         * super runs first. Then every IM conversation is marked read, the stored unread count is
         * set to 0, and onUpdateUnread(0) hides the notify badge.
         */
        override fun onPositiveActionClicked(fragment: DialogFragment) {
            super.onPositiveActionClicked(fragment)
            IMManager.getInstance().markAllIMRead()
            AppSettings.messageUnread = 0
            owner.onUpdateUnread(0)
        }
    }

    private class ActiveToggleDialog(
        val owner: NewMessageTabFragment,
        themeResId: Int
    ) :
        DialogBuilder.ActionDialogBuilder(themeResId) {
        /**
         * Confirming entry into no-disturb mode only sends the toggle request; the switch flips
         * when that request succeeds.
         */
        override fun onPositiveActionClicked(fragment: DialogFragment) {
            super.onPositiveActionClicked(fragment)
            owner.onUpdateTrigger()
        }
    }


    /**
     * Acts only while the fragment is visible, so a hidden tab neither logs the visit nor triggers
     * a login.
     */
    override fun forceRefreshIfNeed() {
        if (isVisibleToUser) {
            StatLogger.onEvent("mobile_message_page_visit")
            initData()
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_new_message_tab
    }

    /**
     * Restores the switch's selected state from AppSettings.imActiveOn, then calls login. login
     * returns early when the user is already the IM user, so repeated refreshes do not
     * reinitialise the manager.
     */
    override fun initData() {
        binding.ivMessageActiveType.isSelected = AppSettings.imActiveOn
        IMLoginHelper.login()
    }

    override fun initView() {
        binding.ivUp.visibility = if (isShowUpView) View.VISIBLE else View.GONE
        (binding.tvTitle.layoutParams as RelativeLayout.LayoutParams).apply {
            // The title moves right by 38 dp to clear the back arrow when the arrow is shown, and
            // sits at 0 otherwise. Reassigning the params makes the margin change take effect.
            leftMargin = DisplayUtils.dp2Px(if (isShowUpView) 38 else 0)
        }.also {
            binding.tvTitle.layoutParams = it
        }

        binding.ivUp.setOnClickListener {
            activity?.onBackPressed()
        }
        binding.ivMessageHaveRead.setOnClickListener {
            val builder =
                MarkAllReadDialog(this, R.style.SimpleDialog).message(getString(R.string.mark_all_message_read))
                    .positiveAction(getString(R.string.setting_confirm))
                    .negativeAction(getString(R.string.setting_cancel))
            AppHelper.showDialogFragment(activity, builder, "message_clear")
        }

        binding.ivMessageActiveType.setOnClickListener {
            // Selected means active is on. Turning it off asks for confirmation first; turning it
            // on sends the request directly.
            if (binding.ivMessageActiveType.isSelected) {
                val builder =
                    ActiveToggleDialog(this, R.style.SimpleDialog).message(
                        getString(R.string.enter_no_disturbing_mode)
                    )
                        .positiveAction(getString(R.string.setting_confirm))
                        .negativeAction(getString(R.string.setting_cancel))
                AppHelper.showDialogFragment(activity, builder, "message_active")
            } else {
                onUpdateTrigger()
            }
        }
        // The switch is hidden but keeps its layout space, and it is disabled so its click
        // listener cannot fire. initData still sets its selected state.
        binding.ivMessageActiveType.visibility = View.INVISIBLE
        binding.ivMessageActiveType.isEnabled = false
        val headerView =
            layoutInflater.inflate(R.layout.layout_tab_message_header, null, false)
        imFollowView = headerView.findViewById(R.id.im_follow)
        imFollowView?.bind(R.drawable.chat_message_header_follow, "关注")
        imFollowView?.setOnClickListener {
            // Opens the follow list for the current platform user through ARouter.
            ARouter.getInstance().build("/user/list")
                .withString("userId", UserInfoHelper.getUserPlatformIdStr())
                .withString("type", "follow")
                .withString("from", "私聊")
                .navigation()
        }
        imNotifyView = headerView.findViewById(R.id.im_notify)
        imNotifyView?.bind(R.drawable.chat_message_header_notify, "通知")
        imNotifyView?.setOnClickListener {
            ARouter.getInstance().build("/message/center").navigation()
        }
        binding.imContactView.addHeaderView(headerView)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            isShowUpView = it.getBoolean("is_show_up_view")
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the binding so the fragment, which can outlive its view, does not hold the
        // destroyed view hierarchy.
        _binding = null
    }

    fun onUpdateTrigger() {
        // Sends the desired new state: val "0" when the switch is selected and "1" when it is not.
        // For example, when selected it posts type=1, val=0, and on success it deselects the
        // switch and stores imActiveOn=false.
        RequestBuilder.url("https://app.example/im/trigger/op")
            .method(Request.Method.POST)
            .lifecycle(this)
            .param("type", "1")
            .param("val", if (binding.ivMessageActiveType.isSelected) "0" else "1")
            .tag("im_trigger_active")
            .onSuccess(RequestBuilder.JsonConsumer {
                // Inverts the current state rather than applying the value that was sent, then
                // persists it so initData can restore it later.
                binding.ivMessageActiveType.isSelected = !binding.ivMessageActiveType.isSelected
                AppSettings.imActiveOn = binding.ivMessageActiveType.isSelected
            })
            .request()
    }

    fun onUpdateUnread(unread: Int) {
        // The badge shows the count as text and is hidden for zero or negative counts. The ?.
        // calls make this do nothing before initView sets imNotifyView.
        imNotifyView?.badage?.text = "$unread"
        imNotifyView?.badage?.visibility = if (unread > 0) View.VISIBLE else View.GONE
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Binds to the view passed in rather than inflating a new one; from here until
        // onDestroyView, binding is non-null.
        _binding = FragmentNewMessageTabBinding.bind(view)
    }
}
