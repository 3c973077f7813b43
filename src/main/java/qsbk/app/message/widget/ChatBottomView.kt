/*
 * Builds the chat screen's bottom bar and switches the area below it among the soft keyboard, the
 * emoji box and the gift box. A keyboard listener registered in init records whether the keyboard
 * is up and saves its measured height to AppSettings. When the keyboard appears, that listener
 * closes both panels. Opening a panel does the reverse: it sets pan mode, sizes the panel to the
 * saved keyboard height and hides the keyboard. After each switch, checkIfBottomAlive tells
 * onBottomViewClickListener whether anything occupies the bottom. Typing and sending happen in the
 * embedded ChatInputView, whose callbacks this view wraps.
 */
package qsbk.app.message.widget

import android.Manifest
import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout
import androidx.fragment.app.FragmentActivity
import com.alibaba.android.arouter.launcher.ARouter
import qsbk.app.core.model.GiftData
import qsbk.app.core.utils.AppHelper
import qsbk.app.core.utils.AppSettings
import qsbk.app.core.utils.DisplayUtils
import qsbk.app.core.utils.KeyBoardUtils
import qsbk.app.core.utils.PermissionUtils
import qsbk.app.core.utils.ToastUtils
import qsbk.app.core.widget.imagepicker.ImageInfo
import qsbk.app.live.presenter.PayPresenter
import qsbk.app.live.widget.gift.GiftBox
import qsbk.app.message.R
import qsbk.app.message.databinding.ChatBottomViewLayoutBinding
import qsbk.app.message.emoji.EmojiBox
import qsbk.app.message.model.SingleEmotion
import qsbk.app.message.time.MainThreadRunner
import qsbk.app.message.util.getActivity

class ChatBottomView : FrameLayout {

    init {
        // The view's context must be a FragmentActivity, or this cast throws during construction.
        KeyBoardUtils.build().setOnKeyboardHiddenChangedListener(context as FragmentActivity, object : KeyBoardUtils.KeyboardListener {
            override fun onSoftKeyboardHiddenChanged(height: Int, hidden: Boolean) {
                isKeyBoardShow = !hidden
                if (isKeyBoardShow) {
                    // Only a changed height is saved, so a keyboard that reopens at the same size
                    // does not rewrite the setting. The saved value sets the size of the emoji and
                    // gift panels the next time they open.
                    if (mKeyboardHeight != height) {
                        mKeyboardHeight = height
                        AppSettings.setValue(KEY_KEYBOARD_HEIGHT, mKeyboardHeight)
                    }
                  // A keyboard coming up closes both panels and restores resize mode, so the
                  // keyboard replaces an open panel instead of stacking above it.
                  hideEmotion()
                }
                // Runs on both show and hide, so the listener also learns when the keyboard was
                // the last thing occupying the bottom.
                checkIfBottomAlive()
            }

            override fun onNavigationBarChanged(height: Int) {
                // 不需要关心是否有这块内容
            }
        })
    }

    companion object {
        const val MAX_LINE = 15
        const val MAX_NUMBER = 200
        /**
         * AppSettings key holding the last measured keyboard height, read when mKeyboardHeight is
         * initialised.
         */
        @JvmStatic
        val KEY_KEYBOARD_HEIGHT = "_key_keyboard_height"

        /**
         * Request code passed with the image-picker navigation; the host activity receives the
         * picker's result under it.
         */
        @JvmStatic
        val KEY_GET_GALLERY = 945
        /**
         * Request code for the storage permission prompt that the image button shows when the
         * permission is missing.
         */
        @JvmStatic
        val REQUEST_FOR_WRITE_EXTERNAL_STORAGE = 1100
    }

    /**
     * Callbacks to the hosting screen. ChatInputView reuses this interface, and this view
     * implements only onInputClick and onSendClick for it.
     */
    interface OnBottomViewClickListener {
        fun onInputClick()
        fun onTakeCall()
        fun onSendClick(content: String)
        fun onSendGift(gift: GiftData?)
        fun isBottomOperatorAlive(alive: Boolean)
        fun onImageSelected(imageInfo: List<ImageInfo>)
    }

    var onBottomViewClickListener: OnBottomViewClickListener? = null
    private val binding: ChatBottomViewLayoutBinding
    /**
     * With nothing stored, the default is 280dp plus the navigation bar height. For example, at
     * density 3 with a 126px bar: 840 + 126 = 966px.
     */
    private var mKeyboardHeight = AppSettings.getValue(KEY_KEYBOARD_HEIGHT,
            DisplayUtils.dp2Px(280)/*不存任何值时的键盘高度*/ + DisplayUtils.getNavigationBarHeight())

    private var isKeyBoardShow = false
    private var isNavigationShow = false
    /**
     * Read on each use, so it follows isNavigationShow, which the navigation check at the end of
     * the constructor sets.
     */
    private val navigationHeight: Int
        get() = if (isNavigationShow) DisplayUtils.getNavigationBarHeight() else 0

    private var bottomAlive = false

    /**
     * Alive means an emoji or gift panel is visible or the keyboard is up. The result is cached in
     * bottomAlive and sent to the listener on every call, even when it has not changed.
     */
    private fun checkIfBottomAlive() {
        val isAlive = binding.emojiContainer.visibility == View.VISIBLE || binding.giftContainer.visibility == View.VISIBLE || isKeyBoardShow
        bottomAlive = isAlive
        onBottomViewClickListener?.isBottomOperatorAlive(isAlive)
    }

    // 设置键盘状态
    private fun hideEmotion() {
        // Switches back to resize mode first, so the keyboard shrinks the window when it next
        // opens.
        setSoftInputResize()
        binding.emojiContainer.visibility = View.GONE
        binding.giftContainer.visibility = View.GONE
    }

    private fun setSoftInputPan() {
        (context as? Activity)?.run {
            window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
        }
    }

    private fun setSoftInputResize() {
        (context as? Activity)?.run {
            window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
        }
    }

    private fun showEmotion() {
        // Pan mode stops the window from resizing while the keyboard goes away and the panel takes
        // its place.
        setSoftInputPan()
        binding.giftContainer.visibility = View.GONE
        binding.emojiContainer.visibility = View.VISIBLE
        // The panel height is the keyboard height minus a visible navigation bar. With 966px
        // stored and a 126px bar shown, the panel is 840px; with no bar, it is 966px.
        val targetHeight = mKeyboardHeight - navigationHeight
        // Layout and focus are touched only when the height differs, so reopening at the same size
        // skips both.
        if (binding.emojiContainer.layoutParams.height != targetHeight) {
            binding.emojiContainer.layoutParams.height = targetHeight
            binding.emojiContainer.requestLayout()
            binding.bottomOriginContainerInputId.requestFocus()
        }
        // Hides the keyboard only if it is tracked as up; the keyboard listener then updates
        // isKeyBoardShow.
        showOrHideSoftInput(false)
        checkIfBottomAlive()
    }

    val inputText: String?
        get() = binding.bottomOriginContainerInputId.editText.text?.toString()

    /**
     * Closes both panels and the keyboard, then reports the new alive state.
     */
    fun hideBottomOperate() {
        hideEmotion()
        showOrHideSoftInput(false)
        checkIfBottomAlive()
    }

    fun hideUIWhenContactIsCustomer() {
        binding.bottomOriginBoxId.visibility = View.GONE
        binding.chatTakeCall.visibility = View.GONE
        binding.chatSendGift.visibility = View.GONE
    }

    /**
     * Drops the host listener so later clicks and keyboard events are no longer forwarded, then
     * lets the gift box release its own resources.
     */
    fun releaseResource() {
        this.onBottomViewClickListener = null
        binding.giftContainer.releaseResource()
    }

    fun setInputText(text: String) {
        binding.bottomOriginContainerInputId.editText?.setText(text)
    }

    /**
     * Same steps as showEmotion, with the two panels swapped.
     */
    fun showGiftBox() {
        setSoftInputPan()
        binding.emojiContainer.visibility = View.GONE
        binding.giftContainer.visibility = View.VISIBLE
        val targetHeight = mKeyboardHeight - navigationHeight
        if (binding.giftContainer.layoutParams.height != targetHeight) {
            binding.giftContainer.layoutParams.height = targetHeight
            binding.giftContainer.requestLayout()
            binding.bottomOriginContainerInputId.requestFocus()
        }
        showOrHideSoftInput(false)
        checkIfBottomAlive()
    }

    fun showOrHideSoftInput(show: Boolean) {
        // Does nothing when the tracked keyboard state already matches the request.
        if (isKeyBoardShow == show) return
        (binding.bottomOriginContainerInputId.editText ?: this).run {
            if (show) {
                KeyBoardUtils.showSoftInput(this@ChatBottomView.context, this)
            } else {
                KeyBoardUtils.hideSoftInput(this@ChatBottomView.context, this)
            }
        }
    }

    fun showOvoBtn(show: Boolean) {
        binding.chatTakeCall.visibility = if (!show) View.GONE else View.VISIBLE
    }

    fun updateBalance(balance: Double) {
        // The fraction is truncated, so 12.9 shows as 12; the second value is always 0.
        binding.giftContainer.setBalanceView(balance.toLong(), 0L)
    }

    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : super(context, attrs, defStyleAttr) {
        LayoutInflater.from(context).inflate(R.layout.chat_bottom_view_layout, this)
        // Binds from the inflated child with id content; the !! throws if the layout lacks that
        // view.
        binding = ChatBottomViewLayoutBinding.bind(findViewById<View>(R.id.content)!!)

        // A tap on the field raises the keyboard on the main thread, and send is forwarded to the
        // host. The remaining callbacks do nothing here.
        binding.bottomOriginContainerInputId.onBottomViewClickListener = object : ChatBottomView.OnBottomViewClickListener {
            override fun onInputClick() {
                MainThreadRunner.runInMain {
                    showOrHideSoftInput(true)
                }
            }

            override fun onSendClick(content: String) {
                onBottomViewClickListener?.onSendClick(content)
            }

            override fun onTakeCall() {}

            override fun onSendGift(gift: GiftData?) {}

            override fun isBottomOperatorAlive(alive: Boolean) {}

            override fun onImageSelected(imageInfo: List<ImageInfo>) {}
        }

        binding.chatSelectImg.setOnClickListener {
            // Without the permission, a tap only requests it. The user has to tap again after
            // granting it to open the picker.
            if (!PermissionUtils.checkPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                PermissionUtils.requestPermissions(getActivity(), arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), REQUEST_FOR_WRITE_EXTERNAL_STORAGE)
            } else {
                // Opens the picker route with a limit of 9 images; the result returns under
                // KEY_GET_GALLERY.
                ARouter.getInstance().build("/web/picker/image")
                        .withInt("count", 9)
                        .navigation(getActivity(), KEY_GET_GALLERY)
            }
        }

        binding.chatTakeEmoji.setOnClickListener { showEmotion() }


        binding.chatTakeCall.setOnClickListener { onBottomViewClickListener?.onTakeCall() }

        binding.chatSendGift.setOnClickListener {
            showGiftBox()
        }

        binding.giftContainer.run {
            setGiftType(6)
            setBackgroundColor(Color.WHITE)
            setGiftBoxListener(object : GiftBox.GiftBoxListener {
                // Holds the last tapped gift. Send forwards it, and it is null if no gift has been
                // tapped yet.
                var mGift: GiftData? = null

                override fun onGiftItemClick(gift: GiftData?) {
                    mGift = gift
                }

                override fun toPayActivity() {
                    AppHelper.getInstance().userInfoProvider.toPay(this@ChatBottomView.getActivity(), "私聊", PayPresenter.REQUEST_CODE_PAY_ACTIVITY)
                }

                override fun doSendGift() {
                    onBottomViewClickListener?.onSendGift(mGift)
                }
            })
        }

        binding.bottomOriginBoxId.setOnClickListener { ToastUtils.Short("todo 录音功能") }

        binding.emojiContainer.setEmojiBoxListener(object : EmojiBox.EmojiBoxListener {
            // Sends only a DEL key-down through the input view, so the focused field deletes one
            // character as a backspace would.
            override fun onDeleteItemClick() {
                // 模拟退格键
                binding.bottomOriginContainerInputId.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL))
            }

            override fun onEmojiItemClick(emotion: SingleEmotion) {
                // TextView.append adds the emoji at the end of the text, not at the cursor.
                binding.bottomOriginContainerInputId.editText?.append(emotion.emoji)
            }
        })

        // Requires an Activity context. Only the existence flag is kept; navigationHeight reads
        // the bar height itself.
        DisplayUtils.isNavigationBarExist(context as Activity) { isNavigationExist, navigationHeight ->
            isNavigationShow = isNavigationExist
        }

    }

}
