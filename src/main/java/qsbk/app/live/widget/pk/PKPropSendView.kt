/*
 * Shows a PK prop icon with a count badge. The gift-id overload looks up the held count through
 * TemplateUtils, picks a colored or gray drawable from that count, and passes both to the resource
 * overload, which sets the image and text and hides the badge at zero.
 */
package qsbk.app.live.widget.pk

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import qsbk.app.core.utils.TemplateUtils
import qsbk.app.live.R

class PKPropSendView @JvmOverloads constructor(context: Context, set: AttributeSet? = null) : ConstraintLayout(context, set) {

    private var imageView: ImageView? = null
    private var badgeView: TextView? = null

    init {
        LayoutInflater.from(context).inflate(R.layout.view_pk_prop, this, true)
        imageView = findViewById(R.id.image)
        badgeView = findViewById(R.id.badge)
    }

    fun bind(drawableRes: Int, count: Int) {
        imageView?.setImageResource(drawableRes)
        badgeView?.text = count.toString()
        // badge: 数量为0时不显示
        badgeView?.visibility = if (count > 0) View.VISIBLE else View.GONE
    }

    /**
     * 根据 giftId 自动匹配对应的道具图标和数量，并绑定到 view
     */
    fun bind(giftId: Long) {
        val count = TemplateUtils.instance().getGiftCountById(giftId)
        // Only ids 300, 214 and 213 map to icons, and any other id yields resource 0. For example,
        // id 214 with count 0 picks the gray healing-salve drawable, and the badge is hidden.
        val iconRes = when (giftId) {
            300L -> if (count > 0) R.drawable.ic_pk_erase else R.drawable.ic_pk_erase_gray
            214L -> if (count > 0) R.drawable.ic_pk_healing_salve else R.drawable.ic_pk_healing_salve_gray
            213L -> if (count > 0) R.drawable.ic_pk_frog else R.drawable.ic_pk_frog_gray
            else -> 0
        }
        bind(iconRes, count)
    }
}
