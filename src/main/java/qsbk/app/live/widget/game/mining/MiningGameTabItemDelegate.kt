/*
 * Binds MiningItem entries into fixed-width MiningGameTabItemView cells for a multitype
 * RecyclerView list. onCreateView sizes each cell once, and onBindView runs per bind. The
 * holder-aware onBindView sets the "N区" title from the adapter position. Its super call then
 * reaches the two-argument overload, which picks the background by selection state, rebuilds the
 * progress drawable only when the progress color changes, and binds the target.
 */
package qsbk.app.live.widget.game.mining

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.LayerDrawable
import android.graphics.drawable.ScaleDrawable
import android.view.Gravity
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.drakeet.multitype.ViewDelegate
import qsbk.app.core.ext.getDp
import qsbk.app.core.ext.load
import qsbk.app.core.ext.toColorInt
import qsbk.app.core.utils.DisplayUtils
import qsbk.app.live.R

open class MiningGameTabItemDelegate : ViewDelegate<MiningItem, MiningGameTabItemView>() {

    /**
     * Builds a three-layer drawable: a rounded solid background, an empty ColorDrawable, and a
     * 2dp-tall fill wrapped in a left-anchored ScaleDrawable.
     */
    private fun createProgressDrawable(
        itemView: MiningGameTabItemView,
        progressColor: Int,
        progressBgColor: Int = Color.parseColor("#411B0D")
    ): Drawable {
        val bgLayer = GradientDrawable().apply {
            cornerRadius =
                itemView.resources.getDimensionPixelSize(R.dimen.qb_px_3).toFloat()
            // Both gradient stops use the same color, so the background is a solid fill.
            colors = intArrayOf(progressBgColor, progressBgColor)
        }
        val progressLayer = ColorDrawable()

        val progressFront = GradientDrawable().apply {
            cornerRadius = getDp(2).toFloat()
            setSize(RecyclerView.LayoutParams.MATCH_PARENT, getDp(2))
            setColor(progressColor)
        }
        val progressDrawable =
            ScaleDrawable(progressFront, Gravity.LEFT, 1f, -1f)
        val layer =
            LayerDrawable(arrayOf(bgLayer, progressLayer, progressDrawable))
        // Index 2 is the scaled fill, so the fill sits 1.5dp inside the background on every side.
        layer.setLayerInset(
            2,
            getDp(1.5f).toInt(),
            getDp(1.5f).toInt(),
            getDp(1.5f).toInt(),
            getDp(1.5f).toInt()
        )
        return layer
    }

    override fun onCreateView(context: Context): MiningGameTabItemView {
        val view = MiningGameTabItemView(context)
        // Takes 66/390 of the screen width off as margin and splits the rest among five tabs; for
        // a 1080px screen, 1080 - 182.8 = 897 after truncation, and 897 / 5 = 179px per tab.
        var w =
            (DisplayUtils.getScreenWidth() - DisplayUtils.getScreenWidth() * 66f / 390).toInt() / 5
        val p = RecyclerView.LayoutParams(w, ViewGroup.LayoutParams.MATCH_PARENT)
        view.layoutParams = p
        return view
    }

    @SuppressLint("SetTextI18n")
    override fun onBindView(
        holder: Holder<MiningGameTabItemView>,
        view: MiningGameTabItemView,
        item: MiningItem
    ) {
        super.onBindView(holder, view, item)
        // The adapter position is zero-based, so position 0 shows "1区".
        view.titleView?.text = "${holder.adapterPosition + 1}区"
    }

    override fun onBindView(view: MiningGameTabItemView, item: MiningItem) {
        val uiConfig = item.uiConfig
        // Remote images and a custom progress color apply only with a valid uiConfig; otherwise
        // only the bundled select/default drawables are used.
        if (uiConfig != null && uiConfig.isValid()) {
            if (item.isSelect) {
                // 选中状态
                view.bgView.load(uiConfig.zone_button_selected_bg_pic, R.drawable.ic_mining_tab_select)
            } else {
                // 默认状态
                view.bgView.load(uiConfig.zone_button_bg_pic, R.drawable.ic_mining_tab_default)
            }

            val progressColorInt = uiConfig.progressColor()?.toInt()
            // mProgressColor lives on the recycled view and caches the last color applied, so
            // rebinding with the same color skips building a new drawable.
            if (progressColorInt != null && view.mProgressColor != progressColorInt) {
                view.mProgressColor = progressColorInt
                val pbgInt = uiConfig.zone_process_bg_color?.toColorInt()
                if (pbgInt != null) {
                    view.progressView?.progressDrawable =
                        createProgressDrawable(view, progressColorInt, pbgInt)
                }
            }
        } else if (item.isSelect) {
            view.bgView?.setActualImageResource(R.drawable.ic_mining_tab_select)
        } else {
            view.bgView?.setActualImageResource(R.drawable.ic_mining_tab_default)
        }
        // Runs in every branch, so the target data is bound whether or not a uiConfig exists.
        view.bind(item.target)
    }
}
