/*
 * Inflates one header entry (an icon, a text and a badge) into itself and fills it through bind.
 * The icon gets 22 dp rounded corners at construction, and the three child views are looked up
 * once and kept in nullable fields.
 */
package qsbk.app.message.widget.header

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.constraintlayout.widget.ConstraintLayout
import qsbk.app.core.utils.DisplayUtils
import qsbk.app.live.utils.LiveUtils
import qsbk.app.message.R

class IMHeaderItemView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {
    var textView: TextView? = null
    var iconView: ImageView? = null
    var badage: TextView? = null

    init {
        LayoutInflater.from(context).inflate(R.layout.view_im_header_item, this, true)
        textView = findViewById(R.id.text)
        iconView = findViewById(R.id.icon)
        LiveUtils.setCornerAfterLollipop(iconView, DisplayUtils.dp2Px(22))
        badage = findViewById(R.id.badage)
    }

    /**
     * A negative badageValue, including the default -1, leaves the badge text as it was, so a
     * reused entry keeps its earlier count; 0 shows "0".
     */
    fun bind(@DrawableRes resId: Int, sequence: CharSequence? = null, badageValue: Int = -1) {
        iconView?.setImageResource(resId)
        textView?.setText(sequence)
        if (badageValue >= 0) {
            badage?.text = badageValue.toString()
        }
    }

}
