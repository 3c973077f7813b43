/*
 * Shows game banners through the BannerView base using its own container and item layouts. Before
 * handing the list to the base class, it sets the first child's aspect ratio from the first
 * banner's ratio.
 */
package qsbk.app.live.widget.game

import android.content.Context
import android.util.AttributeSet
import qsbk.app.core.model.Banner
import qsbk.app.core.widget.AspectRatioFrameLayout
import qsbk.app.core.widget.BannerView
import qsbk.app.live.R

class GameBannerView @JvmOverloads constructor(
    context: Context,
    attr: AttributeSet? = null,
    defStyle: Int = 0
) : BannerView(context, attr, defStyle) {

    override fun getBannerContainerLayoutId(): Int = R.layout.game_banner_container

    override fun getBannerViewLayoutId(): Int = R.layout.game_banner_view

    override fun handleBanner(list: List<Banner>?) {
        val mp = getChildAt(0)
        if (mp is AspectRatioFrameLayout) {
            list?.getOrNull(0)?.ratio?.let {
                // A missing, zero or negative ratio leaves the current aspect ratio unchanged. A
                // ratio of 2.0 gives 1f / 2f = 0.5f.
                if (it > 0.0) {
                    mp.setAspectRatio(1f / it.toFloat())
                }
            }
        }
        super.handleBanner(list)
    }

    override fun resizeViewPageHeight(): Boolean = false

}
