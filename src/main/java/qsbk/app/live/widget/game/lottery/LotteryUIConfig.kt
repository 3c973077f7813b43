/*
 * Holds the image URLs for a silver/gold lottery skin and decides whether the skin can be used. It
 * also builds a stretchable progress-bar drawable from the loading images. isValid gates preFetch,
 * which warms the bitmap cache for three images. loadProgressBar runs a coroutine on the
 * activity's lifecycle scope that awaits createProgressDrawable and then swaps the drawable into
 * the bar. Every field is a nullable var defaulting to null, so any image may be absent.
 */
package qsbk.app.live.widget.game.lottery

import android.content.res.Resources
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.LayerDrawable
import android.graphics.drawable.ScaleDrawable
import android.view.Gravity
import android.widget.ProgressBar
import androidx.annotation.Keep
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch
import qsbk.app.core.ext.uri
import qsbk.app.core.ui.ninepatch.Div
import qsbk.app.core.ui.ninepatch.NinePatchChunk
import qsbk.app.core.ui.ninepatch.SafeNinePatchDrawable
import qsbk.app.core.utils.AppHelper
import qsbk.app.core.utils.AppInfo

@Keep
data class LotteryUIConfig(
    var desc_icon: String? = null,  // 规则图标
    var rank_icon: String? = null, // 排行榜图标
    var bg_silver_pic: String? = null, // 中间是银转区域的背景图
    var bg_gold_pic: String? = null, // 中间是金转区域的背景图
    var silver_lucky_zone_bg_pic: String? = null,// 中间是银转幸运值区域的背景图
    var gold_lucky_zone_bg_pic: String? = null, // 中间是金转幸运值区域的背景图
    var silver_record_bg_pic: String? = null,  // 银转中奖记录背景
    var gold_record_bg_pic: String? = null, // 金转中奖记录背景
    var loading_pic: String? = null, // 进度条图元
    var loading_bg_pic: String? = null, // 进度条背景图
    var box_10_bg_silver_pic: String? = null, // 银转10个抽取按钮
    var box_10_bg_gold_pic: String? = null, // 金转10个抽取按钮
    var box_bg_silver_pic: String? = null, // 银转1个抽取按钮
    var box_bg_gold_pic: String? = null, // 金转1个抽取按钮
    var button_quduihuan_pic: String? = null, // 点击兑换按钮
    var button_liankai10_pic: String? = null,
    var card_jingyanzhi_pic: String? = null, // 经验值卡背景图
    var card_jingyanzhi_normal_pic: String? = null, // 经验值卡普通背景
    var card_jingyanzhi_gold_pic: String? = null // 经验值卡金色背景
) {
    /**
     * Returns null unless both loading_bg_pic and loading_pic give a URI; otherwise it suspends
     * while both bitmaps load through the shared image provider.
     */
    private suspend fun createProgressDrawable(resources: Resources): Drawable? {
        val bgUri = loading_bg_pic?.uri()
        val loadingDrawableUri = loading_pic?.uri()
        if (bgUri == null || loadingDrawableUri == null) {
            return null
        }
        val imageProvider = AppHelper.getInstance().imageProvider
        val bg = imageProvider.loadBitmap(bgUri)
        val loadingDrawableBitmap = AppHelper.getInstance().imageProvider.loadBitmap(loadingDrawableUri)

        // One chunk, sized from bg, is used for both images: for a 200px-wide bg, xDiv is
        // 100..101, so only column 100 stretches and the rounded ends keep their width. yDiv spans
        // the full height.
        val builder = NinePatchChunk.NinePatchChunkBuilder()
        builder.xDiv(Div(bg.width / 2, bg.width / 2 + 1))
        builder.yDiv(Div(0, bg.height))
        val chunk = builder.build()

        // An empty Rect gives the background zero padding, so the layers draw edge to edge.
        val bgDrawable = SafeNinePatchDrawable(resources, bg, chunk.toBytes(), Rect(), null)
        // An empty ColorDrawable fills the middle layer and draws nothing.
        val progress = ColorDrawable()
        val loading = SafeNinePatchDrawable(resources, loadingDrawableBitmap, chunk.toBytes(), null, null)

        // ScaleDrawable shows the loading image from the start edge in proportion to its level
        // (0..10000). A scaleHeight of -1 leaves the height unscaled.
        return LayerDrawable(arrayOf(bgDrawable, progress, ScaleDrawable(loading, Gravity.START, 1f, -1f)))
    }

    /**
     * True only when every image field except card_jingyanzhi_pic is non-empty and the device is
     * not classed as old by AppInfo.
     */
    fun isValid(): Boolean {
        return !desc_icon.isNullOrEmpty()
                && !rank_icon.isNullOrEmpty()
                && !bg_silver_pic.isNullOrEmpty()
                && !bg_gold_pic.isNullOrEmpty()
                && !silver_lucky_zone_bg_pic.isNullOrEmpty()
                && !gold_lucky_zone_bg_pic.isNullOrEmpty()
                && !silver_record_bg_pic.isNullOrEmpty()
                && !gold_record_bg_pic.isNullOrEmpty()
                && !loading_pic.isNullOrEmpty()
                && !loading_bg_pic.isNullOrEmpty()
                && !box_10_bg_silver_pic.isNullOrEmpty()
                && !box_10_bg_gold_pic.isNullOrEmpty()
                && !box_bg_silver_pic.isNullOrEmpty()
                && !box_bg_gold_pic.isNullOrEmpty()
                && !button_quduihuan_pic.isNullOrEmpty()
                && !button_liankai10_pic.isNullOrEmpty()
                && !card_jingyanzhi_gold_pic.isNullOrEmpty()
                && !card_jingyanzhi_normal_pic.isNullOrEmpty()
                && !AppInfo.isOldDevice()
    }

    /**
     * Errors while loading or building the drawable are caught and printed, so the bar keeps its
     * current drawable.
     */
    fun loadProgressBar(activity: FragmentActivity, progressbar: ProgressBar) {
        activity.lifecycleScope.launch {
            try {
                val resources = activity.resources
                val progressDrawable = createProgressDrawable(resources)
                // The coroutine may finish after the bar has left the window, so the swap is
                // skipped then.
                if (progressDrawable != null && progressbar.isAttachedToWindow) {
                    // max and progress are read first and written back after the new drawable is
                    // set, so it takes up the bar's current value.
                    val max = progressbar.max
                    val progress = progressbar.progress
                    progressbar.progressDrawable = progressDrawable
                    progressbar.max = max
                    progressbar.progress = progress
                }
            } catch (t: Exception) {
                t.printStackTrace()
            }
        }
    }

    /**
     * Only these three images are warmed. Nothing is fetched when the config fails isValid or the
     * image provider is null.
     */
    fun preFetch() {
        if (!isValid()) {
            return
        }
        AppHelper.getInstance().imageProvider?.prefetchToBitmapCache(AppHelper.getInstance().appContext, button_liankai10_pic)
        AppHelper.getInstance().imageProvider?.prefetchToBitmapCache(AppHelper.getInstance().appContext, card_jingyanzhi_normal_pic)
        AppHelper.getInstance().imageProvider?.prefetchToBitmapCache(AppHelper.getInstance().appContext, card_jingyanzhi_gold_pic)
    }

}
