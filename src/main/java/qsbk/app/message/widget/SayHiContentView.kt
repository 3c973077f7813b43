/*
 * Base for say-hi gift content: it inflates the subclass's layout into itself during construction.
 * Subclasses must supply the title, image, description and status views from that layout.
 */
package qsbk.app.message.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageView

import androidx.annotation.LayoutRes
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout

import com.facebook.drawee.view.SimpleDraweeView

abstract class SayHiContentView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : ConstraintLayout(context, attrs, defStyleAttr) {
    init {
        // This is called from the base initializer before subclass properties exist, so
        // getContentLayoutId must return a value that needs no subclass state.
        inflate()
    }

    @LayoutRes
    abstract fun getContentLayoutId(): Int

    private fun inflate() {
        LayoutInflater.from(context).inflate(getContentLayoutId(), this)
    }

    abstract fun getGiftTitleView(): AppCompatTextView

    abstract fun getGiftImageView(): SimpleDraweeView

    abstract fun getGiftDescView(): AppCompatTextView

    abstract fun getGiftStatusView(): ImageView
}
