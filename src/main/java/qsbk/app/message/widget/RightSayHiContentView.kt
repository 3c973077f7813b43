/*
 * Right-side say-hi content: it returns the layout that the base class inflates from its
 * constructor, and it finds the title, image, description and accept-status views by their
 * right-suffixed ids.
 */
package qsbk.app.message.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView

import androidx.appcompat.widget.AppCompatTextView

import com.facebook.drawee.view.SimpleDraweeView

import qsbk.app.message.R

class RightSayHiContentView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : SayHiContentView(context, attrs, defStyleAttr) {

    override fun getContentLayoutId() = R.layout.layout_chat_say_hi_content_right

    /**
     * Each getter here calls findViewById every time and asserts non-null, so a missing id throws
     * NullPointerException where the getter is called.
     */
    override fun getGiftDescView(): AppCompatTextView = findViewById<AppCompatTextView>(R.id.gift_desc_right)!!

    override fun getGiftImageView(): SimpleDraweeView = findViewById<SimpleDraweeView>(R.id.gift_image_right)!!

    override fun getGiftStatusView(): ImageView = findViewById<ImageView>(R.id.gift_status_accept_right)!!

    override fun getGiftTitleView(): AppCompatTextView = findViewById<AppCompatTextView>(R.id.gift_title_right)!!
}
