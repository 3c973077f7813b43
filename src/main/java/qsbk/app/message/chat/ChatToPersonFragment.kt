/*
 * Runs a one-to-one chat screen: it resolves the contact from its arguments, wires a reversed
 * RecyclerView to IMMessageAdapter, and sends text, image and gift messages through the IM
 * manager's sender. Messages come back through IMManager's session LiveData, and each non-null
 * update while the view exists replaces the adapter's list, marks the session read and decides
 * whether to scroll to the newest item at position 0. Two receive processors are registered for
 * the view's lifetime: one counts arrivals while the list is scrolled away, and one pushes coin
 * balance into the bottom view. The binding exists only between onViewCreated and onDestroyView,
 * and the input draft survives in IMUserCache between views.
 */
package qsbk.app.message.chat

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Rect
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.launcher.ARouter
import com.facebook.common.util.UriUtil
import kotlin.LazyThreadSafetyMode
import qsbk.app.core.model.GiftData
import qsbk.app.core.model.User
import qsbk.app.core.ui.base.BaseFragment
import qsbk.app.core.utils.AppHelper
import qsbk.app.core.utils.AppSettings
import qsbk.app.core.utils.DisplayUtils
import qsbk.app.core.utils.RemixLogger
import qsbk.app.core.utils.ToastUtils
import qsbk.app.core.widget.SafeLinearLayoutManager
import qsbk.app.core.widget.imagepicker.ImageInfo
import qsbk.app.live.ui.ovo.OvoHelper
import qsbk.app.message.IMBizConstants
import qsbk.app.message.IMLoginHelper
import qsbk.app.message.R
import qsbk.app.message.cache.IMUserCache
import qsbk.app.message.databinding.ChatDetailFragmentLayoutBinding
import qsbk.app.message.manager.IMManager
import qsbk.app.message.model.IMBalanceUpdateMessage
import qsbk.app.message.model.IMBaseMessage
import qsbk.app.message.model.IMChatMessage
import qsbk.app.message.model.IMConstants
import qsbk.app.message.model.IMContact
import qsbk.app.message.model.IMGiftDetail
import qsbk.app.message.model.IMImage
import qsbk.app.message.model.IMText
import qsbk.app.message.model.SessionData
import qsbk.app.message.processor.BalanceUpdateProcessor
import qsbk.app.message.receive.ContactReceiveProcessor
import qsbk.app.message.sender.MessageSender
import qsbk.app.message.time.MainThreadRunner
import qsbk.app.message.time.ServerClock
import qsbk.app.message.util.runAfterLayoutCompute
import qsbk.app.message.widget.ChatBottomView

class ChatToPersonFragment : BaseFragment(), ChatItemClickListener, BackPressListener {
    var sessionLiveData: LiveData<SessionData>? = null
    private var _binding : ChatDetailFragmentLayoutBinding? = null
    private var chatUserUpdateListener: ChatUserUpdateListener? = null

    /**
     * Throws IllegalStateException when read outside onViewCreated..onDestroyView, so code that
     * may run later, such as deferred layout blocks and LiveData observers, checks _binding first.
     */
    private val binding: ChatDetailFragmentLayoutBinding get() = checkNotNull(_binding)

    /**
     * Nullable because it takes the result of arguments?.getBoolean, which is null when there are
     * no arguments; it is compared with true before use.
     */
    private var showKeyBoard: Boolean? = false

    private var contact: IMContact? = null

    /**
     * Mirrors ChatBottomView's report of whether its bottom panel is open; it drives the touch
     * cover and back-press handling.
     */
    private var isBottomAlive = false
    /**
     * localId of the oldest loaded message, which is the last adapter item because the list is
     * newest-first. Pull-to-refresh loads messages before it; while it is empty, refresh stops
     * immediately.
     */
    var lastMsgId: String = ""

    /**
     * Incremented on the main thread when a chat message arrives while the list is neither at the
     * bottom nor already scrolling there.
     */
    var newMessageCount = 0

    private val messageAdapter by lazy {
        IMMessageAdapter(ArrayList(), this).apply {
            // Long-pressing a text bubble copies non-empty text to the clipboard. Image bubbles
            // have no action yet. The listener returns false in every case.
            setOnItemChildLongClickListener { _, view, position ->
                when (view.id) {
                    R.id.chat_text_right, R.id.chat_text_left -> {
                        getItem(position)?.data?.run {
                            if (this is IMText) {
                                val text = this.text
                                if (!TextUtils.isEmpty(text)) {
                                    AppHelper.copyToClipboard(activity, text)
                                }
                            }
                        }
                    }
                    R.id.chat_content_img_right, R.id.chat_content_img_left -> {
                    }
                }

                false
            }
            setOnItemChildClickListener { _, view, position ->
                when (view.id) {
                    R.id.chat_text_right, R.id.chat_text_left -> {
                        // Only text items whose type is the OVO type start a call; a plain text
                        // tap does nothing.
                        val item: IMChatMessage? = getItem(position)
                        if (item != null && item.type == IMBizConstants.TYPE_OVO) {
                            takeCall(false, "私聊")
                        }
                    }
                    R.id.chat_content_gift_right, R.id.chat_content_gift_left -> {
                        binding.chatView.showGiftBox()
                    }
                    R.id.chat_ovo_invite_left -> {
                        takeCall(true, "主播邀请")
                    }
                }
            }
        }
    }

    /**
     * 收发消息的模块
     */
    private val iMessageSender: MessageSender by lazy { IMManager.getInstance() }

    /**
     * 历史消息是否已经加载完成
     */
    var mHistoryMessageLoadedFlag = false

    /**
     * 是否是主动发消息
     */
    var isSendingMessage = false

    /**
     * 要跳转到底部, true触发滚动, false不触发滚动
     */
    @Volatile
    var isScrollingToBottom = false

    /**
     * Created without synchronization, so it must only be touched from the main thread.
     * reverseLayout puts adapter position 0, the newest message, at the bottom of the screen.
     */
    private val linearLayoutManager: SafeLinearLayoutManager by lazy(mode = LazyThreadSafetyMode.NONE) {
        SafeLinearLayoutManager(context).apply {
            reverseLayout = true
        }
    }


    /**
     * Stays true until insertUserCardMessage has either inserted the card or found it isn't
     * wanted, so the insert happens at most once per fragment instance.
     */
    private var mInsertUserCardMessageFlag = true


    companion object {
        private const val USER_ID_KEY = "userId"
        private const val SESSION_TYPE_KEY = "session_type_key"
        private const val USER_CAN_INPUT_KEY = "user_can_input_key"
        /**
         * initView reads "contact" and "is_edit" from these arguments.
         */
        fun newInstance(contact: IMContact, isEdit: Boolean = false): ChatToPersonFragment {
            val fragment = ChatToPersonFragment()
            val bundle = Bundle()
            bundle.putParcelable("contact", contact)
            bundle.putBoolean("is_edit", isEdit)

            fragment.arguments = bundle
            return fragment
        }

        /**
         * initView builds an IMContact from these three values when no "contact" parcelable is
         * present. A missing session type falls back to "single".
         */
        fun newInstance(targetUserId: String, sessionType: String, canUserInput: Boolean): ChatToPersonFragment {
            val fragmentSimple = ChatToPersonFragment()
            val bundle = Bundle()
            bundle.putString(USER_ID_KEY, targetUserId)
            bundle.putString(SESSION_TYPE_KEY, sessionType)
            bundle.putBoolean(USER_CAN_INPUT_KEY, canUserInput)
            fragmentSimple.arguments = bundle
            return fragmentSimple
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.chat_detail_fragment_layout
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun initView() {
        // Without "contact", the other factory's user id, session type and input flag make one.
        contact = arguments?.getParcelable<IMContact>("contact") ?: arguments?.getString(USER_ID_KEY)?.let {
            IMContact(it, 0, "", requireArguments().getString(SESSION_TYPE_KEY, "single"), requireArguments().getBoolean(USER_CAN_INPUT_KEY))
        }
        showKeyBoard = arguments?.getBoolean("is_edit")

        // Neither argument form produced a contact, so there is nothing to chat with and the host
        // activity is closed.
        if (contact == null) {
            activity?.finish()
            return
        }

        with(binding.recyclerView) {
            layoutManager = linearLayoutManager
            adapter = messageAdapter
            addItemDecoration(object : RecyclerView.ItemDecoration() {
                override fun getItemOffsets(
                    outRect: Rect,
                    view: View,
                    parent: RecyclerView,
                    state: RecyclerView.State,
                ) {
                    // The last adapter position is the oldest message, drawn at the top under
                    // reverseLayout; only it gets a 10dp top gap.
                    val position = parent.getChildAdapterPosition(view)
                    outRect.top = 0
                    if (position == messageAdapter.itemCount - 1) {
                        outRect.top = DisplayUtils.dp2Px(10)
                    }
                }
            })
        }
        // The cover view is visible only while the bottom panel is open. Consuming the touch
        // closes the panel instead of letting the tap reach the list.
        binding.coverId.setOnTouchListener { _, _ ->
            if (isBottomAlive) { // 键盘打开时，全屏遮罩，如果点击产生焦点，隐藏键盘和输入框焦点
                binding.chatView.hideBottomOperate()
                true
            } else {
                false
            }
        }

        binding.swipeRefreshLayout.setOnRefreshListener {
            val contactLocal = contact
            contactLocal ?: return@setOnRefreshListener

            // Asks for history older than lastMsgId. The spinner is expected to stop through the
            // session observer once the data state reaches idle or complete.
            if (lastMsgId.isNotEmpty()) {
                iMessageSender.loadMessage(contactLocal.contactId, lastMsgId)
            } else {
                binding.swipeRefreshLayout.isRefreshing = false
            }
        }
        binding.chatView.onBottomViewClickListener = object : ChatBottomView.OnBottomViewClickListener {
            override fun onInputClick() {
            }

            override fun onTakeCall() {
                takeCall(false, "私聊")
            }

            override fun onSendGift(data: GiftData?) {
                data ?: return
                sendGiftMessage(data)
            }

            override fun onImageSelected(imageInfo: List<ImageInfo>) {
                sendImageMessage(imageInfo)
            }

            override fun onSendClick(content: String) {
                when {
                    // Two exact input strings act as hidden commands and are never sent: one opens
                    // the network config route, the other flips AppSettings.imDatabaseDebug and
                    // shows a toast saying a restart applies it.
                    TextUtils.equals("@@remixconfig", content) -> {
                        ARouter.getInstance().build("/live/network/config").navigation()
                    }
                    TextUtils.equals("@@remix_im_database_debug", content) -> {
                        val enable = !AppSettings.imDatabaseDebug
                        AppSettings.imDatabaseDebug = enable
                        ToastUtils.Short(
                            if (enable) "数据库测试模式已开启，重启APP生效" else "数据库测试模式已关闭，重启APP生效"
                        )
                    }
                    else -> {
                        sendTextMessage(content)
                    }
                }
            }

            override fun isBottomOperatorAlive(alive: Boolean) {
                // This callback can fire while the fragment is not attached, and binding may be
                // gone then.
                if (!isAdded) {
                    return
                }
                isBottomAlive = alive
                binding.coverId.visibility = if (alive) View.VISIBLE else View.GONE

                // When the panel opens it shrinks the visible list, so a non-empty list is
                // scrolled back to its newest item.
                if (messageAdapter.data.size > 0 && alive) { // 底部结构改变之后，底部消息需要滑动起来
                    scrollToBottom()
                }
            }
        }
        binding.chatView.visibility = if (contact?.isShowSend == true) {
            View.VISIBLE
        } else {
            View.GONE
        }
        // is_edit from newInstance opens the soft keyboard on entry.
        binding.chatView.showOrHideSoftInput(showKeyBoard == true)
        contact?.let { contactLocal ->
            val sortWeight = contactLocal.sortWeight?:0
            // A null sortWeight counts as 0. A weight of 0 or less shows the OVO button according
            // to AppSettings.ovoOn. A positive weight calls hideUIWhenContactIsCustomer instead.
            if (sortWeight <= 0) {
                binding.chatView.showOvoBtn(AppSettings.ovoOn)
            } else {
                binding.chatView.hideUIWhenContactIsCustomer()
            }
            val imUser = IMUserCache.get(contactLocal.contactId)
            imUser?.let {
                // Restores the draft that onDestroyView saved for this contact.
                imUser.draft?.let {
                    binding.chatView.setInputText(it)
                }
            }
            val userFetcher = IMManager.getInstance().getIMUserInfoFetcher()
            val userFetchLiveData = userFetcher?.fetchSingle(contactLocal.contactId)
            // Once user info arrives, the host is told and the user card insert is retried,
            // because insertUserCardMessage needs IMUserCache data that may not have been there
            // before.
            userFetchLiveData?.observe(viewLifecycleOwner, Observer {
                if(it != null) {
                    chatUserUpdateListener?.onUpdate(contactLocal)
                    insertUserCardMessage(contactLocal)
                }
            })
        }
        lifecycleScope.launchWhenCreated {
            val imContact = contact ?:return@launchWhenCreated
            // Usually returns early because history has not loaded yet (mHistoryMessageLoadedFlag
            // is false); the flag keeps a later call able to insert.
            insertUserCardMessage(imContact)
            val fragment = this@ChatToPersonFragment
            val newMessageProcessor  = object: ContactReceiveProcessor(imContact.contactId) {
                override fun processMessage(
                    imManager: IMManager,
                    message: IMBaseMessage,
                ): IMBaseMessage? {
                    if(message is IMChatMessage) {
                        // Black-list tips and state-update messages are not counted as new
                        // messages.
                        when(message.type) {
                            IMConstants.TYPE_BLACK_TIP, IMBizConstants.TYPE_UPDATE_STATE -> {

                            }
                            else -> {
                                MainThreadRunner.runInMain {
                                    if (!fragment.isOnBottom() && !fragment.isScrollingToBottom) { // 表示不在底部
                                        newMessageCount ++
                                    }
                                }
                            }
                        }
                    }
                    // While the fragment is not resumed, the message is returned unchanged and
                    // skips the base processor's handling.
                    return if(fragment.isResumed) {
                        super.processMessage(IMManager.getInstance(), message)
                    }else {
                        message
                    }
                }
            }

            val balanceUpdateProcessor = object : BalanceUpdateProcessor(){
                override fun processMessage(
                    imManager: IMManager,
                    message: IMBaseMessage
                ): IMBaseMessage {
                    if(message is IMBalanceUpdateMessage) {
                        MainThreadRunner.runInMain {
                            message.data?.let {
                                binding.chatView.updateBalance(it.coin)
                            }
                        }
                    }
                    return message
                }
            }

            // Adding an observer to a lifecycle already past CREATED replays onCreate at once, so
            // both processors are registered here and removed when the view is destroyed.
            viewLifecycleOwner.lifecycle.addObserver(object: DefaultLifecycleObserver{
                override fun onCreate(owner: LifecycleOwner) {
                    IMManager.getInstance().addReceiveProcessor(newMessageProcessor)
                    IMManager.getInstance().addReceiveProcessor(balanceUpdateProcessor)
                }

                override fun onStart(owner: LifecycleOwner) {
                    // Clears any pending diff callback on the current session data each time the
                    // view starts.
                    fragment.sessionLiveData?.value?.cleanCallback()
                }

                override fun onDestroy(owner: LifecycleOwner) {
                    fragment.messageAdapter.onRecyclerViewDetach()
                    IMManager.getInstance().removeReceiveProcessor(newMessageProcessor)
                    IMManager.getInstance().removeReceiveProcessor(balanceUpdateProcessor)
                }
            })

            fragment.sessionLiveData = IMManager.getInstance().getSessionDataLiveData(imContact.contactId)

            fragment.sessionLiveData?.observe(viewLifecycleOwner, Observer l2@{ sessionData ->

                if(sessionData == null || _binding == null) {
                    return@l2
                }
                // Captured before the list changes, so the scroll decision reflects where the user
                // was before this update.
                val isOnBottom = isOnBottom()
                val data = fragment.messageAdapter.data
                val messages = sessionData.messages
                val isEmptyBefore = data.size == 0
                // The adapter list is replaced wholesale each time. The diff callback below, or a
                // full refresh, tells the RecyclerView what changed.
                data.clear()

                data.addAll(messages)
                fragment.mHistoryMessageLoadedFlag = true

                // 清除未读数
                IMManager.getInstance().markSessionRead(imContact.contactId)
                if(messages.size > 0) {
                    fragment.lastMsgId = data[data.size - 1].localId
                    // A short conversation stacks differently from a long one: 9 messages sets
                    // stackFromEnd true, 10 sets it false. The property is written only when the
                    // value actually changes.
                    if(fragment.linearLayoutManager.stackFromEnd != (messages.size < 10)) {
                        fragment.linearLayoutManager.stackFromEnd = (messages.size < 10)
                    }
                }

                val diffCallback = sessionData.callback

                // Runs the adapter notification once the RecyclerView is not computing layout. The
                // session's DiffUtil callback is used only while resumed; otherwise a full
                // notifyDataSetChanged is sent.
                runAfterLayoutCompute(fragment.binding.recyclerView) {
                    if(diffCallback != null && fragment.isResumed) {
                        DiffUtil.calculateDiff(diffCallback).dispatchUpdatesTo(fragment.messageAdapter)
                    }else {
                        fragment.messageAdapter.notifyDataSetChanged()
                    }
                    // Scrolls to the newest message if the list was empty before, the user was at
                    // the bottom, a message was just sent, or an earlier scroll was still pending.
                    // With no data, isScrollingToBottom stays true so the next update scrolls.
                    if (isEmptyBefore || isOnBottom || fragment.isSendingMessage || fragment.isScrollingToBottom) {
                        fragment.isScrollingToBottom = true
                        if (data.size > 0) {
                            fragment.scrollToBottom()
                            fragment.isScrollingToBottom = false
                        }
                        if(fragment.isSendingMessage) {
                            fragment.isSendingMessage = false
                        }
                    }
                }

                if (sessionData.dataState == SessionData.STATE_IDLE || sessionData.dataState == SessionData.STATE_COMPLETE) {
                    fragment.binding.swipeRefreshLayout.isRefreshing = false
                }
            })

            // The screen still works without an IM user id, but sends would fail, so a login is
            // started.
            if (IMManager.getInstance().imUserId.isNullOrEmpty()) {
                RemixLogger.e("ChatToPersonFragment", "im is not login, try login")
                IMLoginHelper.login()
            }
        }
    }

    /**
     * Inserts a local user-card message at most once, for contacts with sortWeight exactly 0. Both
     * flags must be true and the cached user must have a state or galleries. Example: 15 loaded
     * messages with no card gets one, while 25 messages, or an existing card, turns the flag off
     * without inserting. The early returns above the size check leave the flag set so a later call
     * can retry.
     */
    private fun insertUserCardMessage(contact: IMContact) {
        if (!mInsertUserCardMessageFlag || !mHistoryMessageLoadedFlag) return
        val imUser = IMUserCache.get(contact.contactId) ?: return
        if (imUser.state.isNullOrBlank() && imUser.galleries.isNullOrEmpty()) return

        val data: MutableList<IMChatMessage> = messageAdapter.data
        val insertMessage = data.isEmpty() || (data.size < 20 && !data.any { it.type == IMBizConstants.TYPE_USER_CARD })
        if (!insertMessage || contact.sortWeight == null || contact.sortWeight != 0) {
            mInsertUserCardMessageFlag = false
            return
        }
        val selfId = IMManager.getInstance().imUserId ?: return
        val chatMessage = IMChatMessage.newUserCardMessage(selfId, contact.contactId, contact.sessionType)
        IMManager.getInstance().insertLocalChatMessage(chatMessage)
        mInsertUserCardMessageFlag = false
    }

    fun isOnBottom() : Boolean {
        // Position 0 is the newest item, drawn at the bottom because of reverseLayout; seeing it
        // means the user is at the bottom.
        return linearLayoutManager.findFirstVisibleItemPosition() == 0
    }

    override fun initData() {

    }

    /**
     * 定位到最底部
     */
    fun scrollToBottom() {
        if (isDetached || _binding == null) {
            return
        }

        // Deferred until layout computation ends. By then the view may have been destroyed, so
        // _binding is checked again.
        runAfterLayoutCompute(binding.recyclerView) {
            if (_binding == null) return@runAfterLayoutCompute
            binding.recyclerView.scrollToPosition(0)
        }
    }

    private fun sendGiftMessage(data: GiftData) {
        contact?.let { c ->
            isSendingMessage = true
            val imUserId = IMManager.getInstance().imUserId
            if (imUserId != null) {
                val chatMessage = IMChatMessage.newMessage(
                    IMBizConstants.TYPE_GIFT,
                    imUserId, imUserId,
                    c.contactId,
                    c.sessionType
                )
                // Only the gift id is set; the other two IMGiftDetail fields are null.
                chatMessage.data = IMGiftDetail(data.id, null, null)
                chatMessage.state = IMChatMessage.STATE_SENDING
                // A false return from sendMessage marks the message as failed at once, which lets
                // the resend tap pick it up.
                if (!iMessageSender.sendMessage(chatMessage)) {
                    chatMessage.state = IMChatMessage.STATE_ERROR
                }
            } else {
                RemixLogger.e("ChatToPersonFragment", "im send gift message failed, im user id is null")
            }
        }
    }

    private fun sendImageMessage(imageInfo: List<ImageInfo>) {
        contact?.let { c ->
            isSendingMessage = true
            // One base time for the whole batch, plus the index, gives each image its own
            // increasing timestamp: three images at T get T, T+1 and T+2, keeping their selection
            // order.
            val currentTime = ServerClock.getInstance().correctTime()
            imageInfo.forEachIndexed {index, image ->
                RemixLogger.w("ChatToPersonFragment", "im sendImage: ${image.height}/${image.width} of ${image.url}")

                val imUserId = IMManager.getInstance().imUserId
                var realPathFromUri: String? = null
                if (imUserId != null) {
                    // The picker's URI string is resolved to a file path through the content
                    // resolver. An image with no resolvable path is not sent and goes to the else
                    // branch.
                    realPathFromUri = UriUtil.getRealPathFromUri(requireContext().contentResolver, Uri.parse(image.url))
                }
                if (imUserId != null && realPathFromUri != null) {
                    val chatMessage = IMChatMessage.newImageMessage(
                        imUserId,
                        c.contactId,
                        c.sessionType,
                        IMImage(
                            url = image.url,
                            width = image.width,
                            height = image.height,
                            localPath = realPathFromUri,
                        ), currentTime + index
                    )
                    chatMessage.state = IMChatMessage.STATE_SENDING
                    if (!iMessageSender.sendMessage(chatMessage)) {
                        chatMessage.state = IMChatMessage.STATE_ERROR
                    }
                } else {
                    RemixLogger.e("ChatToPersonFragment", "im send image message failed, im user id is null")
                }
            }
        }
    }

    private fun sendTextMessage(content: String) {
        contact?.let { c ->
            isSendingMessage = true
            val imUserId = IMManager.getInstance().imUserId
            if (imUserId != null) {
                val chatMessage = IMChatMessage.newTextMessage(
                    imUserId,
                    imUserId,
                    c.contactId,
                    c.sessionType,
                    IMText(content, 0)
                )
                chatMessage.state = IMChatMessage.STATE_SENDING
                if (!iMessageSender.sendMessage(chatMessage)) {
                    chatMessage.state = IMChatMessage.STATE_ERROR
                }
            } else {
                RemixLogger.e("ChatToPersonFragment", "im send text message failed, im user id is null")
            }
        }
    }

    /**
     * Builds a User from the cached IM user and opens an OVO call; if the contact has no cache
     * entry, nothing happens. A positive userId wins, otherwise id converted to Long is used.
     */
    private fun takeCall(isOvoInvited: Boolean, source: String) {
        contact?.let {
            IMUserCache.get(it.contactId)?.let {user ->
                val activity = activity
                val qsBaseUser = User()
                qsBaseUser.origin = user.origin
                qsBaseUser.originId = user.originId
                qsBaseUser.platformId = user.platformId
                qsBaseUser.id = if(user.userId > 0) user.userId else user.id.toLong()
                qsBaseUser.name = user.name
                qsBaseUser.avatar = user.icon
                OvoHelper.navToOvoCall(activity, qsBaseUser, source, isOvoInvited)
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Gallery results carry a serializable "paths" list of ImageInfo, which is sent through
        // the same path as images picked in the bottom view.
        if (requestCode == ChatBottomView.KEY_GET_GALLERY) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                @Suppress("UNCHECKED_CAST")
                val pathList: MutableList<ImageInfo> = data.getSerializableExtra("paths") as MutableList<ImageInfo>
                if(pathList.isNotEmpty()) {
                    sendImageMessage(pathList)
                }
            }
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Only a host activity that implements ChatUserUpdateListener receives contact updates;
        // otherwise the listener stays null.
        if(context is ChatUserUpdateListener) {
            chatUserUpdateListener = context
        }
    }

    interface ChatUserUpdateListener {
        fun onUpdate(imContact: IMContact)
    }

    /**
     * The back press is consumed only while the bottom panel is open, and that press closes it.
     */
    override fun onBackPressed(): Boolean {
        if (isBottomAlive) {
            binding.chatView.hideBottomOperate()
        }
        return isBottomAlive
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Runs after super but before _binding is cleared, so the bottom view and its input text
        // are still reachable.
        binding.chatView.releaseResource()
        contact?.let {
            IMUserCache.get(it.contactId)?.let { user ->
                user.draft = binding.chatView.inputText
            }
        }
        _binding = null
    }

    override fun onImageClick(message: IMChatMessage) {
        val context = context
        val data = message.data
        if(data is IMImage && context != null) {
            // Only image messages open a preview, and only while the fragment still has a context.
            AppHelper.getInstance().userInfoProvider.toPreviewImage(activity, data.imageUrl, -1)
        }
    }

    override fun onReSendClick(position: Int): Boolean {
        // The deferral means position may no longer be valid, so it is checked against the current
        // list before the message is marked sending, redrawn and resent. The method always returns
        // true.
        runAfterLayoutCompute(binding.recyclerView) {
            if (position >= 0 && position <= messageAdapter.data.size - 1) {
                val chatMessage = messageAdapter.data[position]
                chatMessage.state = IMChatMessage.STATE_SENDING
                messageAdapter.notifyItemChanged(position)
                iMessageSender.sendMessage(chatMessage)
            }
        }
        return true
    }

    /**
     * Copies the result state onto every list entry equal to message, then redraws the whole list,
     * again only after layout computation finishes.
     */
    fun onSentMessageFeedback(message: IMChatMessage) {
        runAfterLayoutCompute(binding.recyclerView) {
            val data = messageAdapter.data
            data.forEach {
                if (it == message) {
                    it.state = message.state
                }
            }
            messageAdapter.notifyDataSetChanged()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Binds the already-inflated view; every binding access depends on this having run.
        _binding = ChatDetailFragmentLayoutBinding.bind(view)
    }
}
