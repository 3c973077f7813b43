/*
 * Shows one gift cell in the gift box grid and handles taps on it. bind() copies a GiftData into
 * the inflated child views: download progress, free count, price or description, expiry, label
 * image, lock icon and selection. A tap goes through onClick(), which updates the item's selection
 * flags and then tells the OnGiftItemClickListener. The unlock animation is built per view but
 * stored on the GiftData, so starting it again for the same item cancels the previous run.
 * setGiftType() must be called before bind(), because bind() reads mGiftType to choose how the
 * cell looks.
 */
package qsbk.app.live.widget.gift

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import com.facebook.drawee.view.SimpleDraweeView

import qsbk.app.core.ext.extInvisible
import qsbk.app.core.ext.extVisible
import qsbk.app.core.ext.resetProperties
import qsbk.app.core.ext.dp
import qsbk.app.core.ext.isDevMode
import qsbk.app.core.ext.toStr
import qsbk.app.core.model.GiftData
import qsbk.app.core.utils.GiftResDownloadStore
import qsbk.app.core.utils.NumberFormatUtils
import qsbk.app.core.utils.RemixLogger
import qsbk.app.core.utils.TemplateUtils
import qsbk.app.core.utils.ToastUtils
import qsbk.app.core.widget.viewhelper.ViewHelper
import qsbk.app.live.R
import qsbk.app.live.adapter.GiftBoxAdapter

class GiftItemView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr), View.OnClickListener {
    /**
     * Child views are looked up through this helper on every bind and click instead of being kept
     * in fields.
     */
    private val vh by lazy { ViewHelper.of(this) }
    private var position: Int = -1
    private var item: GiftData? = null
    private var mOnClickListener: OnGiftItemClickListener? = null
    private var mGiftType: Int = 0

    /**
     * Loaded once per view and reused each time the item is bound as selected; stopBreatheAnim
     * clears it from the image.
     */
    private val mItemAnim by lazy {
        AnimationUtils.loadAnimation(getContext(), R.anim.anim_gift_box_selected_scale)
    }

    interface OnGiftItemClickListener {
        fun onItemClick(view: GiftItemView, data: GiftData)
    }

    init {
        LayoutInflater.from(context).inflate(R.layout.live_gift_grid_item, this, true)
        setOnClickListener(this)
        // FrameLayout normally skips onDraw; turning willNotDraw off in dev mode lets
        // drawDebugInfo paint its overlay.
        if (isDevMode()) {
            setWillNotDraw(false)
        }
    }

    /**
     * Everything is reset or set again on every call, so a recycled view keeps nothing from its
     * previous item except where a branch leaves a view untouched.
     */
    fun bind(position: Int, item: GiftData) {
        this.position = position
        this.item = item

        RemixLogger.v("gift", "bind position=$position，${item.giftId}(${item.giftName})" +
                ", isNewUnLock=${TemplateUtils.instance().mNewUnlockedGiftIdList.contains(item.giftId)}")

        val liveImage = vh.getView<SimpleDraweeView>(R.id.live_image)
        val liveCheckbox = vh.getView<SimpleDraweeView>(R.id.live_checkbox)
        val liveProgressBar = vh.getView<ProgressBar>(R.id.progress_bar)
        val liveGiftName = vh.getView<TextView>(R.id.live_name)
        val livePriceLayout = vh.getView<LinearLayout>(R.id.ll_price)
        val livePrice = vh.getView<TextView>(R.id.live_price)
        val liveFreeNumLayout = vh.getView<LinearLayout>(R.id.ll_free_num)
        val liveFreeNum = vh.getView<TextView>(R.id.live_gift_free_num)
        val expireTime = vh.getView<TextView>(R.id.tv_expire)

        liveImage.resetProperties()
        bindGiftLockStatus(item)
        // setSelected here only mirrors item.selected onto the view state; the selection itself is
        // changed in onClick.
        setSelected(item.selected)

        val shouldHideImage = TextUtils.isEmpty(item.label)
        if (shouldHideImage) {
            liveCheckbox.visibility = View.GONE
        } else {
            liveCheckbox.visibility = View.VISIBLE
            liveCheckbox.setImageURI(item.label)
        }

        // Gift type 6 switches name and price to their activated state, which lets the layout
        // style them differently.
        liveGiftName.isActivated = (mGiftType == 6)
        livePrice.isActivated = (mGiftType == 6)

        // Type 7 skips the download check and hides the free count and expiry, even when resources
        // are missing.
        val isSpecialGift = mGiftType == 7
        // While resources are still downloading, the cell shows a progress bar and loading text
        // with a half-transparent image, and onClick later refuses taps because that progress bar
        // is visible.
        if (!isGiftResDownloadComplete(item) && !isSpecialGift) {
            liveProgressBar.visibility = View.VISIBLE
            liveFreeNumLayout.visibility = View.GONE
            livePriceLayout.visibility = View.GONE
            liveGiftName.setText(R.string.live_gift_load)
            liveImage.alpha = 0.5f
        } else {
            liveProgressBar.visibility = View.GONE
            livePriceLayout.visibility = View.VISIBLE
            if (!TextUtils.isEmpty(item.giftName)) {
                liveGiftName.text = item.giftName
            }
            liveImage.alpha = 1.0f

            // Gift free count
            val freeCount = TemplateUtils.instance().getGiftCountById(item.giftId)
            if (freeCount > 0 && !isSpecialGift) {
                // For example, 150000000 passes 1.5 to formatDecimal under the yi string, 250000
                // becomes "25" under the wan string by integer division, and 12345 passes 1.2345
                // to formatDecimal under the wan string.
                if (freeCount >= 100000000) {
                    liveFreeNum.text = context.getString(R.string.live_gift_free_count_yi, NumberFormatUtils.formatDecimal((freeCount / 100000000f).toDouble()))
                } else if (freeCount >= 100000) {
                    liveFreeNum.text = context.getString(R.string.live_gift_free_count_wan, (freeCount / 10000).toString())
                } else if (freeCount >= 10000) {
                    liveFreeNum.text = context.getString(R.string.live_gift_free_count_wan, NumberFormatUtils.formatDecimal((freeCount.toFloat() / 10000).toDouble()))
                } else {
                    liveFreeNum.text = freeCount.toString()
                }
                liveFreeNumLayout.visibility = View.VISIBLE
            } else {
                liveFreeNumLayout.visibility = View.GONE
            }

            // Non-normal gifts with a description show that text in place of a price.
            if (!item.isNormalGift && !TextUtils.isEmpty(item.desc)) {
                livePrice.text = item.desc.toString()
            } else {
                if (item.price > 0) {
                    // With sUsingDiamond the price is followed by toStr() of the diamond string;
                    // otherwise priceOfDiamond is shown. A price of zero or less shows the
                    // free-gift string either way.
                    livePrice.text = if (GiftBoxAdapter.sUsingDiamond) item.price.toString() + R.string.live_gift_diamond.toStr()
                    else item.priceOfDiamond.toString()
                } else {
                    livePrice.setText(R.string.live_gift_free_gift)
                }
            }

            expireTime.text = item.expireTime
            expireTime.visibility = if (TextUtils.isEmpty(item.expireTime) || isSpecialGift) View.INVISIBLE else View.VISIBLE
        }

        liveImage.setImageURI(item.imageUrl)
        if (item.selected) startBreatheAnim(liveImage)
        else stopBreatheAnim(liveImage)
        // The whole cell, not only the image, is dimmed for locked gifts; this multiplies with the
        // image's own 0.5 alpha while downloading.
        if (item.isUnlocked) {
            alpha = 1.0f
        } else {
            alpha = 0.5f
        }
    }

    fun getItemData(): GiftData? {
        return item
    }

    @SuppressLint("DrawAllocation")
    private fun drawDebugInfo(canvas: Canvas) {
        if (isDevMode()) {
            if (item == null) return
            val id = item!!.id
            val paint = Paint(Paint.ANTI_ALIAS_FLAG)
            paint.style = Paint.Style.FILL
            paint.color = Color.RED
            paint.textSize = 7f.dp
            // The text is centred horizontally and placed 50dp below the vertical centre, using
            // ascent and descent to centre the baseline.
            val text = "$id(${item?.type})${if (item!!.isUnlocked) "解锁" else "未解锁"}(${item?.selected})"
            canvas.drawText(text,
                    width / 2f - (paint.measureText(text)) / 2,
                    (height / 2f - (paint.ascent() + paint.descent()) / 2) + 50f.dp,
                    paint)
        }
    }

    private fun startBreatheAnim(view: View) {
        view.startAnimation(mItemAnim)
    }

    private fun stopBreatheAnim(view: View) {
        view.clearAnimation()
    }

    private fun getBreatheAnim(view: View): AnimatorSet {
        val set = AnimatorSet()

        val upScaleX = ObjectAnimator.ofFloat(view, View.SCALE_X, 1f, 1.15f)
        upScaleX.repeatCount = ValueAnimator.INFINITE
        upScaleX.repeatMode = ValueAnimator.REVERSE
        val upScaleY = ObjectAnimator.ofFloat(view, View.SCALE_Y, 1f, 1.15f)
        upScaleY.repeatCount = ValueAnimator.INFINITE
        upScaleY.repeatMode = ValueAnimator.REVERSE

        val upSet = AnimatorSet()
        upSet.playTogether(upScaleX, upScaleY)
        upSet.duration = 400

        val downScaleX = ObjectAnimator.ofFloat(view, View.SCALE_X, 1.15f, 1f)
        downScaleX.repeatCount = ValueAnimator.INFINITE
        downScaleX.repeatMode = ValueAnimator.REVERSE
        val downScaleY = ObjectAnimator.ofFloat(view, View.SCALE_Y, 1.15f, 1f)
        downScaleY.repeatCount = ValueAnimator.INFINITE
        downScaleY.repeatMode = ValueAnimator.REVERSE

        val downSet = AnimatorSet()
        downSet.playTogether(downScaleX, downScaleY)
        downSet.duration = 600

        set.playSequentially(upSet, downSet)

        return set
    }

    override fun onClick(view: View?) {
        com.bytedance.applog.tracker.Tracker.onClick(view)
        // Taps are ignored until bind() has set an item.
        if (item == null) return

        val liveProgressBar = vh.getView<ProgressBar>(R.id.progress_bar)

        if (liveProgressBar.visibility == View.VISIBLE) {
            ToastUtils.Short(R.string.live_gift_downloading)
            return
        }

        // Locked gifts show their lockToast if they have one and never change selection or reach
        // the listener.
        if (!item!!.isUnlocked) {
            if (!TextUtils.isEmpty(item?.lockToast)) {
                ToastUtils.Short(item?.lockToast!!)
            }

            RemixLogger.w("gift", "onClick locked. ${item!!.giftId}(${item!!.giftName})")
            return
        }

        // A jump gift that is not marked isOnlyChecked is always left deselected; every other gift
        // toggles. For example, a jump gift with isOnlyChecked true toggles on this tap, the flag
        // is cleared below, and the next tap forces it back to deselected.
        if (item?.isClickJumpGift == true && !item!!.isOnlyChecked) {
            item?.selected = false
        } else {
            item?.selected = !item?.selected!!
        }
        setSelected(item?.selected!!)
        // The listener sees isOnlyChecked before it is cleared, so it can tell the one-time
        // checked tap apart from later ones.
        mOnClickListener?.onItemClick(this@GiftItemView, item!!)
        val lastClicked = item!!.isOnlyChecked
        if (lastClicked) item?.isOnlyChecked = !lastClicked

        // Re-applied after the listener runs, in case it changed which gifts TemplateUtils treats
        // as newly unlocked.
        bindGiftLockStatus(item!!)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        drawDebugInfo(canvas)
    }

    fun setGiftType(giftType: Int) {
        mGiftType = giftType
    }

    fun setOnGiftItemClickListener(onClickListener: OnGiftItemClickListener?) {
        mOnClickListener = onClickListener
    }

    /**
     * action receives the giftId once the animation ends. Cancelling the previous animator also
     * fires its end callback, so that earlier action runs too.
     */
    fun startUnLockAnim(action: ((Long) -> Unit)? = null) {
        val itemData = item ?: return

        // The animator held on the data is cancelled, and a new one is built for this view, as a
        // recycled data item may since have been bound to another view.
        if (itemData.unlockAnim == null) {
            RemixLogger.d("gift", "startUnLockAnim itemData.unlockAnim=null new.")
        } else {
            RemixLogger.d("gift", "startUnLockAnim itemData.unlockAnim!=null, cancel.")
            itemData.unlockAnim!!.cancel()
        }
        val anim = getUnLockAnim(itemData, action)
        itemData.unlockAnim = anim
        anim.start()
    }

    /**
     * Cancelling runs the set's end listener, which invokes the action and restores the image,
     * lock scale and view alpha.
     */
    fun stopUnLockAnim() {
        val itemData = item ?: return
        itemData.unlockAnim?.cancel()
    }

    private fun getDuration(d: Long): Long {
        return if (isDevMode()) d * 1L else d
    }

    /**
     * The timeline runs for 960ms in total. The image squeezes horizontally to zero and back while
     * the cell fades from 0.5 to 1 over 480ms. A 40ms step follows that does not change alpha but
     * makes the lock icon visible when it ends. Then the lock icon pops from 0 through 1.1 and
     * 0.95 to 1 over 440ms.
     */
    private fun getUnLockAnim(data: GiftData, action: ((Long) -> Unit)? = null): AnimatorSet {
        val liveImage = vh.getView<SimpleDraweeView>(R.id.live_image)
        val lockView = vh.getView<ImageView>(R.id.iv_gift_lock)

        // The repeated 0f keyframe holds the image at zero width for the middle third of the
        // 480ms.
        val aImageScaleX = ObjectAnimator.ofFloat(liveImage, View.SCALE_X, 1f, 0f, 0f, 1f)
                .also { it.duration = getDuration(480L) }
        val aScale = ObjectAnimator.ofFloat(this, View.ALPHA, 0.5f, 1f)
                .also { it.duration = getDuration(480L) }
        val aImageAlpha = ObjectAnimator.ofFloat(liveImage, View.ALPHA, 1f, 1f)
                .also {
                    it.duration = getDuration(40L)
                    it.addListener(object : AnimatorListenerAdapter() {
                        override fun onAnimationEnd(animation: Animator) {
                            super.onAnimationEnd(animation)
                            lockView.extVisible()
                        }
                    })
                }
        val aLockScaleX = ObjectAnimator.ofFloat(lockView, View.SCALE_X, 0f, 1.1f, 0.95f, 1f)
                .also { it.duration = getDuration(440L) }
        val aLockScaleY = ObjectAnimator.ofFloat(lockView, View.SCALE_Y, 0f, 1.1f, 0.95f, 1f)
                .also { it.duration = getDuration(440L) }

        return AnimatorSet().also {
            it.addListener(object : AnimatorListenerAdapter() {
                // Starting values are forced here because the lock may already be visible at full
                // scale from bindGiftLockStatus.
                override fun onAnimationStart(animation: Animator) {
                    super.onAnimationStart(animation)
                    RemixLogger.d("gift", "getUnLockAnim onAnimationStart. ${data.giftId}(${data.giftName})" +
                            ",lockView=${lockView.visibility == View.VISIBLE}-${lockView.alpha}-${lockView.scaleX}" +
                            " -${liveImage.hashCode()}")
                    this@GiftItemView.alpha = 0.5f
                    lockView.scaleX = 0f
                    lockView.scaleY = 0f
                }

                override fun onAnimationEnd(animation: Animator) {
                    super.onAnimationEnd(animation)
                    RemixLogger.d("gift", "getUnLockAnim onAnimationEnd. remove ${data.giftId}(${data.giftName})" +
                            ",lockView=${lockView.visibility == View.VISIBLE}-${lockView.alpha}-${lockView.scaleX}" +
                            " -${liveImage.hashCode()}")
                    action?.invoke(data.giftId)
                    liveImage.resetProperties()
                    lockView.scaleX = 1f
                    lockView.scaleY = 1f
                    this@GiftItemView.alpha = 1f
                }
            })

            // aImageScaleX and aScale start together; each later step is chained to the end of the
            // one before it.
            it.play(aImageScaleX).with(aScale)
            it.play(aImageAlpha).after(aScale)
            it.play(aLockScaleX).with(aLockScaleY).after(aImageAlpha)
        }
    }

    /**
     * The lock icon is shown only for gifts TemplateUtils reports as newly unlocked. ult 1 and 2
     * pick their drawables, and any other ult leaves whatever image the view already had.
     */
    private fun bindGiftLockStatus(data: GiftData) {
        val liveGiftLock = vh.getView<ImageView>(R.id.iv_gift_lock)
        if (!TemplateUtils.instance().isNewUnlockGift(data.giftId)) {
            liveGiftLock.extInvisible()
            return
        }

        liveGiftLock.extVisible()
        when (data.ult) {
            1 ->
                liveGiftLock.setImageResource(R.drawable.ic_gift_normal_gift_unlock)
            2 ->
                liveGiftLock.setImageResource(R.drawable.ic_gift_games_unlock)
        }
    }

    /**
     * Gifts with a non-empty gv2 zipUrl are checked under the first key prefix; otherwise a
     * non-empty ga list is checked under the second. A gift with neither counts as downloaded, so
     * it never shows the progress bar.
     */
    private fun isGiftResDownloadComplete(data: GiftData): Boolean {
        val id = data.id
        val gv2 = data.gv2
        return if (gv2 != null && !TextUtils.isEmpty(gv2.zipUrl)) {
            GiftResDownloadStore.instance().isGiftResDownloaded("alphaVideoId_", id)
        } else {
            val ga = data.ga
            if (ga != null && ga.isNotEmpty()) {
                GiftResDownloadStore.instance().isGiftResDownloaded("giftId_", id)
            } else true

        }
    }
}
