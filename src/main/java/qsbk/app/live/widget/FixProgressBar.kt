package qsbk.app.live.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.ProgressBar

class FixProgressBar @JvmOverloads constructor(
    context: Context,
    attr: AttributeSet? = null,
    style: Int = 0
) : ProgressBar(context, attr, style) {

    // Resets to 0 before applying the new value so every change is redrawn
    override fun setProgress(progress: Int) {
        // ProgressBar ignores a value equal to its current one, so stepping through 0 forces the
        // redraw.
        super.setProgress(0)
        super.setProgress(progress)
    }
}
