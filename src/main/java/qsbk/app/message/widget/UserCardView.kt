/*
 * A vertical card that shows an IM contact's profile inside a chat: avatar, a state line, an
 * intro, an optional image gallery and a real-person tip. Tapping the card opens the user detail
 * page. update() points the card at a message's contact and subscribes it to that contact's cached
 * user LiveData. Every emission reaches onChanged, which rebinds all views and replaces the click
 * listener. mContactId is the shared state that ties update, the observed source and the detach
 * cleanup together.
 */
package qsbk.app.message.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import androidx.lifecycle.Observer
import com.alibaba.android.arouter.launcher.ARouter
import qsbk.app.core.adapter.base.BaseQuickAdapter
import qsbk.app.core.adapter.base.BaseViewHolder
import qsbk.app.core.model.User
import qsbk.app.core.utils.CollectionUtils
import qsbk.app.message.R
import qsbk.app.message.cache.IMUserCache
import qsbk.app.message.databinding.ChatUserCardViewBinding
import qsbk.app.message.model.IMChatMessage
import qsbk.app.message.model.IMUser

class UserCardView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr), Observer<IMUser> {

    /**
     * Contact whose cached user data this card observes; update sets it, and both update and
     * onDetachedFromWindow use it to unregister.
     */
    private lateinit var mContactId: String
    private val mBinding: ChatUserCardViewBinding

    init {
        orientation = LinearLayout.VERTICAL

        // Inflating with this view as the parent attaches the layout's children to the card, so
        // bind(this) below can find them.
        LayoutInflater.from(context).inflate(R.layout.chat_user_card_view, this)

        mBinding = ChatUserCardViewBinding.bind(this)
        mBinding.chatUserCardGallery.setHasFixedSize(true)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Drops the forever observer so the cache stops calling into a card that is no longer on
        // screen.
        IMUserCache.getLiveData(mContactId).removeObserver(this)
    }

    fun update(item: IMChatMessage) {
        // Unregisters from the previous contact before switching, so a reused card never receives
        // updates for two contacts.
        if (::mContactId.isInitialized) IMUserCache.getLiveData(mContactId).removeObserver(this)
        mContactId = item.contactId
        // observeForever ignores lifecycle, so this observer stays registered until
        // onDetachedFromWindow or the next update() removes it.
        IMUserCache.getLiveData(mContactId).observeForever(this)
    }

    override fun onChanged(it: IMUser) {
        val user = it ?: return

        mBinding.chatUserCardAvatar.setImageURI(user.icon)
        // The name view shows the user's state, with a fixed fallback text when the state is null
        // or blank.
        mBinding.chatUserCardName.text = if (user.state.isNullOrBlank()) "这个用户太懒了，什么都没留下" else user.state
        mBinding.chatUserCardIntro.text = user.intro

        val galleries = user.galleries
        // The divider, the view-all entry and the gallery are shown or hidden together; a new
        // adapter is built on every emission that has images.
        if (CollectionUtils.isNullOrEmpty(galleries)) {
            mBinding.divider.visibility = GONE
            mBinding.chatUserCardViewAll.visibility = GONE
            mBinding.chatUserCardGallery.visibility = GONE
        } else {
            mBinding.divider.visibility = VISIBLE
            mBinding.chatUserCardViewAll.visibility = VISIBLE
            mBinding.chatUserCardGallery.visibility = VISIBLE
            mBinding.chatUserCardGallery.adapter = object : BaseQuickAdapter<String, BaseViewHolder>(R.layout.chat_user_card_gallery, galleries) {
                override fun convert(helper: BaseViewHolder, galleryUrl: String) {
                    helper.setImageURI(R.id.chat_user_card_gallery_list_item_sdv, galleryUrl)
                }
            }
        }

        // ovoAnchor is nullable, so only an explicit true shows the tip.
        mBinding.chatRealPersonTips.visibility = if (user.ovoAnchor == true) VISIBLE else GONE

        // The listener is rebuilt on each emission, so a tap always sends the latest user data,
        // with origin 2.
        setOnClickListener {
            ARouter.getInstance().build("/user/detail").withSerializable("user", User().apply {
                name = user.name
                originId = user.id.toLong()
                origin = 2
                intro = user.intro
                headUrl = user.icon
                isFollow = user.follow == true
            }).navigation(context)
        }
    }
}
