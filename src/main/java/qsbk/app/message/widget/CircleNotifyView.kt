/*
 * A single-line badge drawn on circle_notify_shape, whose text shrinks or grows between 9sp and
 * 13sp to fit. showNumber shows the given text, or hides the badge when the text is null or empty.
 */
package qsbk.app.message.widget

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.widget.TextViewCompat
import qsbk.app.core.utils.DisplayUtils
import qsbk.app.message.R

class CircleNotifyView : AppCompatTextView {

    /**
     * All three constructors run initView, so badges built from XML or from code get the same
     * styling.
     */
    constructor(context: Context) : super(context) {
        initView()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initView()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initView()
    }

    private fun initView() {
        maxLines = 1
        setPadding(DisplayUtils.dp2Px(2),DisplayUtils.dp2Px(2),DisplayUtils.dp2Px(2),DisplayUtils.dp2Px(2))
        TextViewCompat.setAutoSizeTextTypeWithDefaults(this, TextViewCompat.AUTO_SIZE_TEXT_TYPE_UNIFORM)
        // The bounds are converted to pixels, so the unit is COMPLEX_UNIT_PX and the step size of
        // 2 is in pixels.
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(this, DisplayUtils.sp2px(9f), DisplayUtils.sp2px(13f), 2, TypedValue.COMPLEX_UNIT_PX)
        background = resources.getDrawable(R.drawable.circle_notify_shape)
    }


    /**
     * Hides the badge but keeps its text, so it reappears unchanged if made visible again.
     */
    fun justHide() {
        visibility = View.GONE
    }

    fun showNumber(number: Int?) {
        showNumber(number.toString())
    }

    /**
     * An empty or null string hides the badge; any other string becomes visible as it is.
     */
    fun showNumber(s: String?) {
        if (s == null || s.isEmpty()) {
            visibility = View.GONE
            return
        }
        visibility = View.VISIBLE
        text = "$s"
    }
}
