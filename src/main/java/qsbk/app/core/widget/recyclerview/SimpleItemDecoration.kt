/*
 * Turns a colour and a pixel size into a divider drawable for DividerItemDecoration, which reads
 * the divider's thickness from the drawable's intrinsic size along the list axis. The default
 * transparent colour leaves a plain gap of that size between items.
 */
package qsbk.app.core.widget.recyclerview

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import androidx.annotation.ColorInt
import androidx.annotation.Px
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * 列表之间的分隔线
 * @param orientation 分隔线方向 {[LinearLayoutManager.VERTICAL]、[LinearLayoutManager.HORIZONTAL]}
 * @param size 分隔线宽度（高度）
 * @param color 分隔线颜色
 */
class SimpleItemDecoration(
    context: Context,
    @RecyclerView.Orientation orientation: Int,
    @Px size: Int,
    @ColorInt color: Int = Color.TRANSPARENT
) : DividerItemDecoration(
    context, orientation
) {
    init {
        val drawable: GradientDrawable
        // Size 8 gives an 8x1 drawable for horizontal lists and 1x8 otherwise. Both gradient
        // colours are equal, so the fill is flat whatever the direction.
        if (orientation == LinearLayoutManager.HORIZONTAL) {
            drawable = GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, intArrayOf(color, color))
            drawable.setSize(size, 1)
        } else {
            drawable = GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, intArrayOf(color, color))
            drawable.setSize(1, size)
        }
        setDrawable(drawable)
    }
}
