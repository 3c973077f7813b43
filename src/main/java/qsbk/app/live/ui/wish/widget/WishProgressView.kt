/*
 * A vertical row showing one wish's gift icon, a "progress of goal" line and a progress bar.
 * bind() fills all three from a WishGiftItem, looking up the gift image by id from the shared
 * template data, and returns the view so it can be added in one expression.
 */
package qsbk.app.live.ui.wish.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.blankj.utilcode.util.StringUtils
import qsbk.app.core.ext.toColorInt
import qsbk.app.core.ext.toColorSpan
import qsbk.app.core.ext.toStr
import qsbk.app.core.utils.TemplateUtils
import qsbk.app.core.widget.viewhelper.ViewHelper
import qsbk.app.live.R
import qsbk.app.live.ui.wish.model.WishGiftItem

class WishProgressView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : LinearLayout(context, attrs, defStyleAttr) {

    private val vh by lazy {
        ViewHelper.of(this)
    }

    init {
        LayoutInflater.from(context).inflate(R.layout.view_wish_progress_item_layout, this, true)
        orientation = VERTICAL
    }

    /**
     * A gift id with no template data shows the default avatar image instead of an icon.
     */
    fun bind(data: WishGiftItem): WishProgressView {
        val giftDataById = TemplateUtils.instance().getGiftDataById(data.giftId)

        vh.setImageUri(R.id.iv_wish_progress_gift, giftDataById?.imageUrl ?: "", R.drawable.live_avatar_default)
        val tvProgressDesc = vh.getView<TextView>(R.id.tv_wish_progress_desc)
        val part1 = StringUtils.format(R.string.wish_progress_text.toStr(), data.progressCount, data.goalCount)
        // Only the progress count is tinted yellow inside the formatted text.
        tvProgressDesc.text = part1.toColorSpan("${data.progressCount}", "#FDDB2E".toColorInt())

        val pbWishProgress = vh.getView<ProgressBar>(R.id.pb_wish_progress)
        // The Long goal and progress are narrowed to Int for the bar, e.g. 30 of 100 fills it to
        // 30%.
        pbWishProgress.max = data.goalCount.toInt()
        pbWishProgress.progress = data.progressCount.toInt()
        return this
    }

}
