/*
 * Gives grid items even spacing and skips a number of leading header items, which get zero
 * offsets. An item's column is its adapter position minus headerNum, modulo the span count,
 * mirrored for right-to-left locales. The left and right offsets are split so that every column
 * gets the same total horizontal padding, and each gap between neighbours equals columnSpacing.
 */
package qsbk.app.core.widget

import android.graphics.Rect
import android.view.View

import androidx.core.text.TextUtilsCompat
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.RecyclerView

import java.util.Locale

class GridSpacingItemDecoration(spanCount: Int, private val columnSpacing: Int, private val rowSpacing: Int,
                                private val includeEdge: Boolean, private val includeTopEdge: Boolean, private val headerNum: Int) : RecyclerView.ItemDecoration() {

    constructor(spanCount: Int, spacing: Int, includeEdge: Boolean, headerNum: Int) : this(spanCount, spacing, includeEdge, true, headerNum)

    constructor(spanCount: Int, spacing: Int, includeEdge: Boolean, includeTopEdge: Boolean, headerNum: Int) : this(spanCount, spacing, spacing, includeEdge, includeTopEdge, headerNum)

    private val mSpanCount: Int = spanCount
    var isRtl: Boolean = false

    init {
        // Direction is read once from the default locale; the public var lets callers override it.
        isRtl = TextUtilsCompat.getLayoutDirectionFromLocale(Locale.getDefault()) == ViewCompat.LAYOUT_DIRECTION_RTL
    }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        var position = parent.getChildAdapterPosition(view) - headerNum
        if (position < 0) {
            outRect.left = 0
            outRect.right = 0
            outRect.top = 0
            outRect.bottom = 0
        } else {
            var column = position % mSpanCount // item column
            if (isRtl) {
                column = mSpanCount - 1 - column
            }
            if (includeEdge) {
                // Example with spanCount 3 and spacing 30: columns get left/right of 30/10, 20/20
                // and 10/30, so each gap sums to 30 and both outer edges get 30.
                outRect.left = columnSpacing - column * columnSpacing / mSpanCount
                outRect.right = (column + 1) * columnSpacing / mSpanCount
                // The first row gets top spacing only when includeTopEdge is set; every row gets
                // bottom spacing.
                if (position in 0..(mSpanCount - 1) && includeTopEdge) {
                    outRect.top = rowSpacing
                }
                outRect.bottom = rowSpacing
            } else {
                // Example with spanCount 3 and spacing 30: columns get 0/20, 10/10 and 20/0, so
                // the outer edges are flush and inner gaps are 30.
                outRect.left = column * columnSpacing / mSpanCount
                outRect.right = columnSpacing - (column + 1) * columnSpacing / mSpanCount
                // Only rows after the first get top spacing, so vertical gaps appear only between
                // rows.
                if (position >= mSpanCount) {
                    outRect.top = rowSpacing
                }
            }
        }
    }
}
