/*
 * An icon-plus-text label that inflates its layout into itself at construction and centres its
 * children. Its setters each return this and forward straight to the inner ImageView or TextView,
 * so calls can be chained.
 */
package qsbk.app.remix.ui.user.widget

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.annotation.DrawableRes

import qsbk.app.remix.R

class LabelView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : RelativeLayout(context, attrs, defStyleAttr) {

    private val ivIcon: ImageView
    private val tvLabel: TextView

    init {
        // The two-argument inflate attaches to a non-null root, so the icon and text views become
        // children of this and can be looked up at once.
        LayoutInflater.from(context).inflate(R.layout.view_label_layout, this)
        ivIcon = findViewById<ImageView>(R.id.iv_icon)!!
        tvLabel = findViewById<TextView>(R.id.tv_label)!!
        // RelativeLayout gravity centres the inflated children as a group inside this view.
        setGravity(Gravity.CENTER)
    }

    fun setIcon(@DrawableRes resId: Int): LabelView {
        ivIcon.setImageResource(resId)
        return this
    }

    fun setIcon(bitmap: Bitmap): LabelView {
        ivIcon.setImageBitmap(bitmap)
        return this
    }

    fun setText(label: String): LabelView {
        tvLabel.text = label
        return this
    }

    /**
     * The textSize property takes scaled pixels, so 12f means 12sp, not 12 raw pixels.
     */
    fun setTextSize(size: Float): LabelView {
        tvLabel.textSize = size
        return this
    }

    /**
     * With a style such as Typeface.BOLD, TextView picks the matching variant of the given
     * typeface and fakes bold or italic when the font has none.
     */
    fun setTypeface(typeface: Typeface?, style: Int): LabelView {
        tvLabel.setTypeface(typeface, style)
        return this
    }

    fun setTypeface(typeface: Typeface?): LabelView {
        tvLabel.typeface = typeface
        return this
    }
}
