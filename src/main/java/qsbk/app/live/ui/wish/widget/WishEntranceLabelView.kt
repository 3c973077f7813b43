/*
 * Shows a live-room wish label in one of four modes: hidden, user wish progress, anchor wish
 * progress, or the anchor's make-wish button. The public entry points all go through showMode,
 * which switches child visibility and records the shared mode, and through updateProgress, which
 * binds the progress flipper. The first non-empty list creates a WishProgressAdapter; later lists
 * only rebind rows already on screen. On a user's first load that is not from a reply, the first
 * gift's icon grows in and then flies into the flipper's current row before scrolling starts.
 * Visibility changes are forwarded to a lazily built ViewLifecycleOwnerDelegate, which supplies
 * lifecycle.
 */
package qsbk.app.live.ui.wish.widget

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner

import com.facebook.drawee.view.SimpleDraweeView

import qsbk.app.core.ext.AnimatorListenerAdapter2
import qsbk.app.core.ext.extGetActivity
import qsbk.app.core.ext.extGone
import qsbk.app.core.ext.extInvisible
import qsbk.app.core.ext.extVisible
import qsbk.app.core.ext.getBitmapFromDataSource
import qsbk.app.core.ext.getCenterPointF
import qsbk.app.core.ext.getParentView
import qsbk.app.core.ext.load
import qsbk.app.core.ext.postDelayedSafely
import qsbk.app.core.ui.ViewLifecycleOwner
import qsbk.app.core.ui.ViewLifecycleOwnerDelegate
import qsbk.app.core.utils.RemixLogger
import qsbk.app.core.utils.TemplateUtils
import qsbk.app.core.widget.flipper.VerticalFlipperView
import qsbk.app.core.widget.viewhelper.ViewHelper
import qsbk.app.live.R
import qsbk.app.live.ui.wish.model.WishGiftItem

/**
 * 许愿入口标签页
 *
 */
class WishEntranceLabelView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) :
    FrameLayout(context, attrs, defStyle),
    ViewLifecycleOwner {
    /**
     * Lazy, so the helper is first built on use, after init has inflated the child views it looks
     * up.
     */
    private val vh: ViewHelper by lazy { ViewHelper.of(this) }
    /**
     * Current mode, 0 to 3 as listed above showMode; it starts at 0 and only showMode writes it.
     */
    var mode = 0
        private set
    /**
     * Null means no progress list is bound. Mode 0 clears it, so the next updateProgress builds a
     * new adapter and may replay the entrance animation.
     */
    private var mAdapter: WishProgressAdapter? = null

    init {
        LayoutInflater.from(context).inflate(R.layout.view_wish_label_layout, this, true)
    }

    /**
     * extVisible still runs when the mode is already 3, even though showMode then returns early.
     */
    fun anchorMakeWishMode(): WishEntranceLabelView {
        extVisible()
        showMode(3)
        return this
    }

    /**
     * An empty list calls reset(false), which hides the label rather than showing the make-wish
     * button.
     */
    fun userWishProgressMode(
            items: List<WishGiftItem>,
            fromReply: Boolean = false,
            startAnim: (() -> Unit)? = null
    ): WishEntranceLabelView {
        extVisible()
        updateProgress(false, items, fromReply, startAnim)
        return this
    }

    /**
     * The anchor path never plays the fly-in animation; on the first bind the flipper scrolls at
     * once.
     */
    fun anchorWishProgressMode(items: List<WishGiftItem>): WishEntranceLabelView {
        extVisible()
        updateProgress(true, items, false)
        return this
    }

    /**
     * Forcing mode 0 re-applies the hidden state even when mode is already 0. For example,
     * reset(true) from mode 2 goes 2, then 0, then 3.
     */
    fun reset(showMakeWishBtn: Boolean) {
        //重置
        showMode(0, true)
        if (showMakeWishBtn) {
            showMode(3)
        }
    }

    // 模式：0 隐藏，1 用户进度，2 主播进度，3 主播创建愿望
    private fun showMode(mode: Int, force: Boolean = false) {
        // Repeating the same mode skips all view work unless force is set.
        if (this.mode == mode && !force) {
            return
        }
        val vf = vh.getView<VerticalFlipperView>(R.id.cl_wish_progress_container)
        when (mode) {
            0 -> {
                vh.setGone(R.id.ll_wish_make_anchor_container)
                // Clears the translation left by the last fly-in, so the next flight is measured
                // again from the layout position.
                vh.getView<View>(R.id.iv_wish_gift_anim).apply {
                    translationX = 0.0f
                    translationY = 0.0f
                    scaleX = 0.0f
                    scaleY = 0.0f
                    extGone()
                }
                vf.run {
                    stopScroll()
                    extGone()
                }
                mAdapter = null
                extGone()
            }
            3 -> {
                extVisible()
                vh.setVisible(R.id.ll_wish_make_anchor_container)
                vh.setGone(R.id.iv_wish_gift_anim)
                vf.extGone()
            }
            else -> {
                extVisible()
                vh.setGone(R.id.ll_wish_make_anchor_container)
                vh.setVisible(R.id.iv_wish_gift_anim)
                vf.extInvisible()
                // Binding is skipped when no activity is found.
                extGetActivity()?.let {
                    vf.bindLifecycle(it)
                }
            }
        }
        this.mode = mode
    }

    fun updateProgress(
            isAnchor: Boolean,
            items: List<WishGiftItem>?,
            fromReply: Boolean = false,
            startWishEntranceAnimAction: (() -> Unit)? = null
    ) {
        // Null or empty input falls back to reset(isAnchor): the anchor gets the make-wish button
        // and the user gets a hidden label.
        if (items.isNullOrEmpty()) {
            reset(isAnchor)
            return
        }
        // Switching between user (1) and anchor (2) re-runs the visibility setup; the same mode
        // returns early.
        showMode(if (isAnchor) 2 else 1)
        val verticalFlipperView = vh.getView<VerticalFlipperView>(R.id.cl_wish_progress_container)
        if (mAdapter == null) {
            mAdapter = WishProgressAdapter(verticalFlipperView, context, items).also {
                verticalFlipperView.setAdapter(it)
            }
            // Only a user's first bind that is not from a reply animates; every other first bind
            // starts scrolling directly.
            if (!isAnchor && !fromReply) {
                (extGetActivity() as? LifecycleOwner)?.let {
                    // The 1200 ms delay is tied to the activity's lifecycle through
                    // postDelayedSafely.
                    postDelayedSafely(it, 1200L) {
                        // Gift data that is missing or has no image yields an empty URL.
                        val giftUrl = TemplateUtils.instance().getGiftDataById(items[0].giftId)?.imageUrl ?: ""
                        // The bitmap is only checked for null. Without it, the animation loads
                        // live_gift_default as placeholder. The caller's callback runs in both
                        // cases.
                        getBitmapFromDataSource(context, giftUrl) { bitmap: Bitmap? ->
                            if (bitmap !== null) {
                                startWishEntranceAnimIfNeed(verticalFlipperView, giftUrl, 0)
                            } else {
                                startWishEntranceAnimIfNeed(verticalFlipperView, giftUrl, R.drawable.live_gift_default)
                            }
                            startWishEntranceAnimAction?.invoke()
                        }

                    }
                }
            } else {
                verticalFlipperView.extVisible()?.startScroll()
            }
        } else {
            //直接更新即可
            verticalFlipperView.extVisible()
            mAdapter?.updateData(items)
        }
    }

    /**
     * 礼物图标放大后飞入许愿进度条中对应礼物的位置
     */
    private fun startWishEntranceAnimIfNeed(
            flipperView: VerticalFlipperView,
            giftUrl: String,
            placeHolderId: Int
    ) {
        val sourceView = vh.getView<SimpleDraweeView>(R.id.iv_wish_gift_anim)
        // The target is the gift icon in whichever flipper row is showing now.
        val targetView = flipperView.getNowContent()?.findViewById<View?>(R.id.iv_wish_progress_gift)
        // With no row to fly to, the animation is skipped and scrolling starts at once.
        if (targetView == null) {
            flipperView.extVisible()?.startScroll()
            RemixLogger.w("wish", "targetView null verticalFlipperView startScroll.")
            return
        }
        sourceView.extVisible().load(Uri.parse(giftUrl), placeHolderId)
        // Pop-in with overshoot, 0 to 1.1 to 0.95 to 1 over 500 ms, on both axes.
        val startScaleX = ObjectAnimator.ofFloat(sourceView, SCALE_X, 0.0f, 1.1f, 0.95f, 1.0f).apply {
            duration = 500
        }
        val startScaleY = ObjectAnimator.ofFloat(sourceView, SCALE_Y, 0.0f, 1.1f, 0.95f, 1.0f).apply {
            duration = 500
        }
        //这里计算的都是srcView和targetView在其容器内的坐标，而并非绝对坐标，由于动画只对View有作用，因此ToWindowXXX无意义。
        val srcCenterP = sourceView.getCenterPointF()
        // 目标中心点加上其父容器的偏移
        val targetCenterP = targetView.getCenterPointF()
        // Adds the parent's left/top so the target's center is in the coordinate space one level
        // up. For example, a center of (20,15) in a row at left 100, top 0 becomes (120,15).
        targetCenterP.offset(
                targetView.getParentView()?.left?.toFloat() ?: 0f,
                targetView.getParentView()?.top?.toFloat() ?: 0f
        )
        // A constant alpha of 1 over 300 ms acts only as a pause between the pop-in and the
        // flight.
        val alpha = ObjectAnimator.ofFloat(sourceView, ALPHA, 1.0f, 1.0f).apply {
            duration = 300
            addListener(object : AnimatorListenerAdapter2() {
                override fun onAnimationEnd(animation: Animator) {
                    super.onAnimationEnd(animation)
                }
            })
        }
        val moveDuration = 480.toLong()
        // With one value, the animator runs from the current translation to the center difference.
        // For example, source (30,40) to target (120,15) gives dx 90 and dy -25.
        val moveSrcX =
                ObjectAnimator.ofFloat(sourceView, TRANSLATION_X, targetCenterP.x - srcCenterP.x)
                        .apply {
                            duration = moveDuration
                        }
        val moveSrcY =
                ObjectAnimator.ofFloat(sourceView, TRANSLATION_Y, targetCenterP.y - srcCenterP.y)
                        .apply {
                            duration = moveDuration
                        }
        // The icon shrinks to a quarter of its size while it flies.
        val scaleX = ObjectAnimator.ofFloat(sourceView, SCALE_X, 1.0f, 0.25f).apply {
            duration = moveDuration
        }
        val scaleY = ObjectAnimator.ofFloat(sourceView, SCALE_Y, 1.0f, 0.25f).apply {
            duration = moveDuration
        }
        AnimatorSet().also {
            it.addListener(object : AnimatorListenerAdapter2() {
                override fun onAnimationEnd(animation: Animator) {
                    super.onAnimationEnd(animation)
                    // Scrolling starts only after the flight ends, and the icon is hidden. Its
                    // translation stays until mode 0 resets it.
                    flipperView.extVisible()?.startScroll()
                    sourceView.extGone()
                }

                override fun onAnimationStart(animation: Animator) {
                    super.onAnimationStart(animation)
                    RemixLogger.d(
                            "wish", "[onAnimationStart]wish gift. srcCenterP=$srcCenterP, " +
                                    "targetCenterP=$targetCenterP, dx=${targetCenterP.x - srcCenterP.x}, " +
                                    "srcView.scroll=(${sourceView.scrollX},${sourceView.scrollY})," +
                                    "dy=${targetCenterP.y - srcCenterP.y}"
                    )
                }
            })
            // The order is pop-in for 500 ms, then the 300 ms pause, then the 480 ms flight: 1280
            // ms in all.
            it.play(startScaleX).with(startScaleY)
            it.play(alpha).after(startScaleY)
            it.play(moveSrcX).with(moveSrcY).with(scaleX).with(scaleY).after(alpha)
            it.start()
            return
        }
    }

    private class WishProgressAdapter(
            val view: VerticalFlipperView,
            val context: Context,
            var items: List<WishGiftItem>
    ) : VerticalFlipperView.Adapter(view) {
        override fun getView(convertView: View?, parent: ViewGroup, position: Int): View {
            // Reuses convertView only when it is a WishProgressView. The item is stored in the tag
            // so updateData can match rows by giftId.
            return (convertView as? WishProgressView ?: WishProgressView(context)).also {
                val item = items[position]
                it.tag = item
                it.bind(item)
            }
        }

        override fun getCount(): Int {
            return items.size
        }

        /**
         * The new list feeds later getView calls. Rows on screen are rebound when their tagged
         * giftId matches; if several new items share that id, each is bound in turn and the last
         * one wins.
         */
        fun updateData(items: List<WishGiftItem>) {
            this.items = items
            view.getContentView<WishProgressView>().forEach {
                val data = it.getTag() as? WishGiftItem
                if (data != null) {
                    items.forEach { newData ->
                        if (data.giftId == newData.giftId) {
                            it.bind(newData)
                        }
                    }
                }
            }
        }
    }

    /**
     * Created on first use by lifecycle or onVisibilityChanged, then cached in
     * mViewLifecycleOwnerDelegate.
     */
    private val viewLifecycleOwnerDelegate: ViewLifecycleOwnerDelegate
        get() = mViewLifecycleOwnerDelegate
                ?: ViewLifecycleOwnerDelegate(this).also { mViewLifecycleOwnerDelegate = it }

    private var mViewLifecycleOwnerDelegate: ViewLifecycleOwnerDelegate? = null
    override val lifecycle: Lifecycle
        get() = viewLifecycleOwnerDelegate.lifecycle

    /**
     * Each visibility change is passed to the delegate, which drives the lifecycle this view
     * exposes.
     */
    override fun onVisibilityChanged(changedView: View, visibility: Int) {
        viewLifecycleOwnerDelegate.onVisibilityChanged(visibility)
    }
}
