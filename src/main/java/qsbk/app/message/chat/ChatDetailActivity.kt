/*
 * Shows a one-to-one chat screen. The target arrives as a contact or a session id in routed
 * extras, and a contact is built from the id when needed. ChatToPersonFragment hosts the messages
 * and calls back through onUpdate, which sets the title and follow button from the cached user.
 * The more button first fetches the block state from the server and then opens a dialog for block
 * or unblock, clearing history, follow and report. Activity results and back presses are passed on
 * to the hosted fragments.
 */
package qsbk.app.message.chat

import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.text.TextUtils
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.android.volley.Request
import qsbk.app.core.arouter.UserFollowService
import qsbk.app.core.model.User
import qsbk.app.core.net.RequestBuilder
import qsbk.app.core.ui.base.BaseActivity
import qsbk.app.core.utils.AppHelper
import qsbk.app.core.utils.DisplayUtils
import qsbk.app.core.utils.ToastUtils
import qsbk.app.live.utils.ReportHelper
import qsbk.app.message.R
import qsbk.app.message.cache.IMUserCache
import qsbk.app.message.manager.IMManager
import qsbk.app.message.model.IMContact
import qsbk.app.message.stat.ImStatReporter

@Route(path = "/im/session", extras = 1)
class ChatDetailActivity : BaseActivity(), ChatToPersonFragment.ChatUserUpdateListener {
    /**
     * Filled by inject in initView; when it is null, a contact is built from targetUserId.
     */
    @Autowired(name = "contact")
    @JvmField
    var contact: IMContact? = null
    @Autowired(name = "from")
    @JvmField
    var from: String? = null
    /**
     * The sessionId extra is used as the other user's id; an empty value means there is no target.
     */
    @Autowired(name = "sessionId")
    @JvmField
    var targetUserId: String = ""

    @Autowired(name = "is_edit")
    @JvmField
    var isShowEdit: Int? = 0  // 1：显示编辑 其他或默认：不显示
    /**
     * Block state from the last state request; it picks whether the dialog's blacklist action
     * blocks or unblocks.
     */
    private var block = false
    private var btnFollow: TextView? = null

    override fun getLayoutId(): Int {
        return R.layout.chat_detail_layout
    }

    /**
     * Sets the title and follow button from the cache before the fragment is attached, and a null
     * contact closes the screen. commitAllowingStateLoss lets the replace go through even after
     * state was saved.
     */
    fun initData(contact: IMContact?) {
        if (contact != null) {
            onUpdate(contact)
            supportFragmentManager
                .beginTransaction()
                .replace(R.id.frame_content_id, ChatToPersonFragment.newInstance(contact, isShowEdit != null && isShowEdit == 1))
                .commitAllowingStateLoss()
        } else
            finish()
    }

    override fun initData() {}

    override fun initView() {
        // Must run before the contact checks below, because it fills contact, from, targetUserId
        // and isShowEdit from the intent.
        ARouter.getInstance().inject(this)

        // On API 23 and later the window draws the status bar, with dark icons for a light
        // background.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        }
        setUp()

        findViewById<ImageView>(R.id.iv_action)?.apply {
            visibility = View.VISIBLE
            setImageResource(R.drawable.ic_more_gray)
            setOnClickListener { showMoreOperations(this) }
        }

        // Styled here as a small pill; onUpdate and follow responses later show it only while the
        // user is not followed.
        btnFollow = findViewById<TextView>(R.id.tv_action)?.apply {
            minWidth = DisplayUtils.dp2Px(40)
            minimumWidth = minWidth
            setText(R.string.user_follow)
            setTextColor(Color.WHITE)
            textSize = 12f
            layoutParams.height = DisplayUtils.dp2Px(24)
            setBackgroundResource(R.drawable.bg_live_guide)
            setOnClickListener { handleFollowAction() }
        }

        // With no contact and no id there is nothing to chat with, so the screen closes.
        if (contact == null && TextUtils.isEmpty(targetUserId)) {
            finish()
            return
        } else if (contact == null && !TextUtils.isEmpty(targetUserId)) {
            contact = IMContact(targetUserId)
            // sortWeight is 1 when the host fetcher's customers contain this id, otherwise 0, also
            // when the fetcher or the list is null.
            contact!!.sortWeight = if (IMManager.getInstance().imHostFetcher?.customers()?.contains(targetUserId) == true) 1 else 0
        }
        initData(contact)
    }

    /**
     * Does nothing unless the contact's user is cached. It builds a User with origin 2 and the
     * cached follow flag (null counts as not followed) and asks the routed follow service to
     * toggle it. On success it flips the flag in both the request user and the cache, and it hides
     * the button once the user is followed.
     */
    private fun handleFollowAction() {
        contact?.apply {
            contactId?.apply {
                val user = IMUserCache.get(this)
                if (user != null) {
                    val qbUser = User()
                    qbUser.originId = user.id.toLong()
                    qbUser.origin = 2L
                    qbUser.isFollow = user.follow ?: false

                    val userFollowService: UserFollowService? = ARouter.getInstance().navigation(UserFollowService::class.java)
                    userFollowService?.followOrCancel(qbUser, null, { response ->
                        qbUser.isFollow = !qbUser.isFollow
                        user.follow = qbUser.isFollow
                        btnFollow?.visibility = if (qbUser.isFollow) View.GONE else View.VISIBLE
                    }, null, null)
                }
            }
        }
    }

    private fun showMoreDialog() {
        // The second argument is true when the follow button is hidden, that is, when the user is
        // already followed.
        ChatDetailMoreDialog.newInstance(block, btnFollow?.visibility != View.VISIBLE)
                .setOnMoreClickListener(object : ChatDetailMoreDialog.MoreClickListener {
                    override fun onBlacklistClick(isBlock: Boolean): Boolean {
                        contact?.apply {
                            contactId?.apply {
                                // The endpoint depends on the block field fetched by
                                // showMoreOperations: unblock when it was blocked, block
                                // otherwise, with the contact id in the path.
                                val url = String.format(if (!block) "https://api.live-app.example/v1/user/im/%s/block" else "https://api.live-app.example/v1/user/im/%s/unblock", this)
                                RequestBuilder.url(url)
                                        .method(Request.Method.POST) // POST
                                        .lifecycle(activity)
                                        .onPreExecute { showSavingDialog() }
                                        .onSuccess(RequestBuilder.JsonConsumer { data -> ToastUtils.Short(if (!block) "已拉黑" else "已取消拉黑") })
                                        .onFinished { hideSavingDialog() }
                                        .request()
                            }
                        }
                        return false
                    }

                    override fun onClearClick(): Boolean {
                        // Confirming this dialog deletes all messages for the contact through
                        // ClearDialogBuilder.
                        val builder = ClearDialogBuilder(this@ChatDetailActivity,
                                R.style.SimpleDialog)
                                .message(getString(R.string.delete_contact_message))
                                .positiveAction(getString(R.string.setting_confirm))
                                .negativeAction(getString(R.string.setting_cancel))
                        AppHelper.showDialogFragment(activity, builder)
                        return false
                    }

                    override fun onFollowClick(isFollow: Boolean): Boolean {
                        handleFollowAction()
                        return false
                    }

                    override fun onReportClick(): Boolean {
                        contact?.apply {
                            contactId?.apply {
                                val targetUser = User()
                                // Expects a numeric contact id; toLong throws on any other text.
                                targetUser.id = toLong()
                                ReportHelper.doReport(this@ChatDetailActivity, targetUser)
                            }
                        }
                        return false
                    }


                }).show(activity)
    }

    /**
     * Fetches the block state before each dialog, and the dialog is opened only from the success
     * callback.
     */
    private fun showMoreOperations(view: View?) {
        contact?.apply {
            contactId?.apply {
                val url = String.format("https://api.live-app.example/v1/user/im/%s/state", this)
                RequestBuilder.url(url)
                        .method(Request.Method.GET) // GET
                        .lifecycle(this@ChatDetailActivity)
                        .onPreExecute { showSavingDialog() }
                        .onSuccess(RequestBuilder.JsonConsumer { data ->
                            block = data.optBoolean("is_block", false)
                            showMoreDialog()
                        })
                        .onFinished { hideSavingDialog() }
                        .request()
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Passes each result on to all attached fragments as well.
        for (frag in supportFragmentManager.fragments) {
            frag.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onBackPressed() {
        var isInterceptBackPress = false
        // Every BackPressListener fragment is asked, even after one has handled the press, and the
        // activity goes back only if none of them did.
        for (fragment in supportFragmentManager.fragments) {
            if (fragment is BackPressListener) {
                if (fragment.onBackPressed()) {
                    isInterceptBackPress = true
                }
            }
        }

        if (!isInterceptBackPress) {
            super.onBackPressed()
        }
    }

    /**
     * Only from is read again from the new intent; contact and targetUserId keep their injected
     * values, and the fragment is replaced for that contact.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        setIntent(intent)
        from = getIntent().getStringExtra("from")
        if (contact == null && targetUserId.length > 0) {
            contact = IMContact(targetUserId)
        }
        initData(contact)
    }

    override fun onResume() {
        super.onResume()
        // Reports a page visit on every resume, tagged with the from extra.
        ImStatReporter.stateImPageVisit(from)
    }

    /**
     * Does nothing until the contact's user is in IMUserCache. The title falls back to the contact
     * id when the name is null, and the follow button shows only when follow is explicitly false,
     * so an unknown state hides it.
     */
    override fun onUpdate(imContact: IMContact) {
        val contactId = imContact.contactId
        val user = IMUserCache.get(contactId)
        if (user != null) {
            title = if (user.name == null) imContact.contactId else user.name
            btnFollow?.visibility = if (user.follow != null && user.follow == false) View.VISIBLE else View.GONE
        }
    }
}
