/*
 * Inflates the anchor's make-wish footer into a vertical LinearLayout and offers chained setters
 * for the button's click action and the reward title. setText puts the diamond count into a
 * localized string and colors that count; updateSubmitBtn switches clickability and the button
 * background together. The ViewHelper is built lazily on first use, which comes after init has
 * inflated the layout, so lookups find the inflated children.
 */
package qsbk.app.live.ui.wish.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import com.blankj.utilcode.util.StringUtils

import qsbk.app.core.ext.toColorInt
import qsbk.app.core.ext.toColorSpan
import qsbk.app.core.ext.toStr
import qsbk.app.core.widget.viewhelper.ViewHelper
import qsbk.app.live.R

/**
 * 主播的itemView
 */
class DialogAnchorMakeWishBottomView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    LinearLayout(context, attrs, defStyleAttr) {

    private val vh by lazy { ViewHelper.of(this) }

    init {
        LayoutInflater.from(context).inflate(R.layout.view_wish_anchor_make_wish, this, true)
        orientation = VERTICAL
    }

    fun setOnMakeWishClickListener(block: () -> Unit): DialogAnchorMakeWishBottomView {
        vh.setOnClickListener(R.id.btn_anchor_make_wish) { block.invoke() }
        return this
    }

    fun setText(diamondCount: Long): DialogAnchorMakeWishBottomView {
        val view = vh.getView<TextView>(R.id.tv_wish_make_title)
        val text: String = StringUtils.format(R.string.wish_make_anchor_award_value.toStr(), diamondCount)
        // The span target is diamondCount.toString(), so the color only applies if the formatted
        // title contains the count in that same plain form, e.g. 500 inside the title.
        view.text = text.toColorSpan(diamondCount.toString(), "#FF9503".toColorInt())
        return this
    }

    /**
     * Returns Unit, unlike the other setters, so it has to end a call chain.
     */
    fun updateSubmitBtn(enable: Boolean) {
        vh.getView<View>(R.id.btn_anchor_make_wish)
            .let {
                it.isClickable = enable
                // The background and isClickable change together, so a disabled button both looks
                // disabled and stops taking taps.
                if (enable) {
                    it.setBackgroundResource(R.drawable.shape_wish_make_btn_bg)
                } else {
                    it.setBackgroundResource(R.drawable.shape_wish_make_btn_disable_bg)
                }
            }
    }
}
