/*
 * Draws a progress bar by setting the bounds of its layers just before each draw. The fill spans
 * progress/max of the drawable's width and the middle half of the view's height, while the
 * background keeps the full height. Each setProgress call invalidates the view, so onDraw runs
 * again and recomputes both layers.
 */
package qsbk.app.core.widget.progress

import android.content.Context
import android.graphics.Canvas
import android.graphics.drawable.LayerDrawable
import android.util.AttributeSet
import android.widget.ProgressBar

class ScaleProgressBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : ProgressBar(context, attrs) {

    private fun getScale(progress: Int): Float {
        // For example, progress 30 with max 120 gives 0.25; a max of 0 or less gives 0 instead of
        // dividing by zero.
        return if (max > 0) progress / max.toFloat() else 0f
    }

    private fun updateProgressBar() {
        progressDrawable?.let {
            if (it is LayerDrawable) {
                val scale = getScale(progress)
                val width = it.bounds.right - it.bounds.left
                val d = it.findDrawableByLayerId(android.R.id.progress)
                d?.let {
                    val barProgress = it.bounds
                    // With width 200 and scale 0.25, right becomes left + 50; adding 0.5 before
                    // toInt rounds to the nearest pixel.
                    barProgress.right = (width * scale + 0.5f).toInt() + barProgress.left
                    // A measured height of 40 puts the fill between 10 and 30.
                    barProgress.top = measuredHeight / 4
                    barProgress.bottom = measuredHeight - measuredHeight / 4
                    it.bounds = barProgress
                }
                val b = it.findDrawableByLayerId(android.R.id.background)
                b?.let {
                    val barBg = it.bounds
                    barBg.top = 0
                    barBg.bottom = measuredHeight
                    b.bounds = barBg
                }
            }
        }
    }

    override fun onDraw(canvas: Canvas) {
        // Bounds are set before super.onDraw paints the layers, so each frame uses the current
        // progress.
        updateProgressBar()
        super.onDraw(canvas)
    }

    override fun setProgress(progress: Int) {
        super.setProgress(progress)
        invalidate()
    }
}
