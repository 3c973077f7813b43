/*
 * A card for one wish gift that switches between three states: an empty slot inviting a gift pick,
 * an edit mode where the goal count and reward text are entered, and a progress mode showing how
 * far the wish has come. Edits in make mode are written into one shared WishGiftItem, exposed as
 * makeWishData, and reported through WishGiftListener. The reward options come from the config
 * passed to fill(), so fill() must run before the picker can open. Each mode call hides and shows
 * its own set of child views and records the current gift for the assist click.
 */
package qsbk.app.live.ui.wish.widget

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.blankj.utilcode.util.StringUtils
import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.view.OptionsPickerView
import com.bytedance.applog.tracker.Tracker
import com.facebook.drawee.view.SimpleDraweeView
import qsbk.app.core.ext.drawCenterText
import qsbk.app.core.ext.extGetActivity
import qsbk.app.core.ext.extVisible
import qsbk.app.core.ext.getDp
import qsbk.app.core.ext.isDebugMode
import qsbk.app.core.ext.showToastDebug
import qsbk.app.core.ext.toColorInt
import qsbk.app.core.ext.toColorSpan
import qsbk.app.core.ext.toLong
import qsbk.app.core.ext.toStr
import qsbk.app.core.model.GiftData
import qsbk.app.core.utils.KeyBoardUtils
import qsbk.app.core.utils.SimpleTextWatcher
import qsbk.app.core.utils.TemplateUtils
import qsbk.app.core.widget.textview.MarqueeTextView
import qsbk.app.core.widget.viewhelper.ViewHelper
import qsbk.app.live.R
import qsbk.app.live.ui.wish.model.WishGiftConfig
import qsbk.app.live.ui.wish.model.WishGiftItem

@SuppressLint("SetTextI18n")
class WishGiftView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr), View.OnClickListener {

    private val vh by lazy {
        ViewHelper.of(this)
    }

    /**
     * Draft that collects edits made in make mode; clear() resets it and the picker and goal input
     * write into it. Progress mode never writes to it.
     */
    private val mAnchorWishGiftItem = WishGiftItem()

    private var mOnWishGiftListener: WishGiftListener? = null

    private var mAwardOptionsView: OptionsPickerView<String>? = null

    private var config: WishGiftConfig? = null

    private var curGiftData: GiftData? = null

    /**
     * Returns the same instance the view keeps editing, so later input still changes what a caller
     * holds.
     */
    val makeWishData: WishGiftItem
        get() = mAnchorWishGiftItem

    init {
        LayoutInflater.from(context).inflate(R.layout.view_wish_gift_view, this, true)
        setBackgroundResource(R.drawable.shape_wish_gift_item_bg)

        vh.setOnClickListener(R.id.fl_wish_gift_close, true, this)
        vh.setOnClickListener(R.id.btn_wish_gift_assist, true, this)
        vh.setOnClickListener(R.id.cl_wish_gift_empty_container, true, this)

        //目标钻石输入框
        val etEdit = vh.getView<EditText>(R.id.et_anchor_wish_gift_edit)
        // Fires on every text change, including the setText calls in clear() and makeWishMode(),
        // so the listener is told of those programmatic changes too.
        etEdit.addTextChangedListener(object : SimpleTextWatcher() {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // A null CharSequence falls back to 0.
                val goalDay = s?.toString()?.toLong() ?: 0L
                mAnchorWishGiftItem.goalCount = goalDay

                mOnWishGiftListener?.onWishGiftItemUpdateDiamond(goalDay)
            }
        })

        if (isDebugMode) {
            // FrameLayout skips onDraw by default; debug builds turn drawing on, which is why the
            // invalidate() calls elsewhere are guarded by the same flag.
            setWillNotDraw(false)
        }
    }

    /**
     * Resets the draft and the visible fields; the edit-text reset goes through the text watcher,
     * which writes goalCount again after the draft's own clear() and notifies the listener.
     */
    private fun clear() {
        curGiftData = null

        mAnchorWishGiftItem.clear()

        val ivIcon = vh.getView<SimpleDraweeView>(R.id.iv_wish_gift_icon)
        ivIcon.setImageURI("")

        vh.setText(R.id.tv_wish_item_gift_name, "")
        vh.setText(R.id.et_anchor_wish_gift_edit, "")

        clearAwardText()

        if (isDebugMode){
            invalidate()
        }
    }

    private fun clearAwardText() {
        val tvAwardSelected: MarqueeTextView = vh.getView(R.id.tv_wish_award_selected)
        tvAwardSelected.setText("")
        tvAwardSelected.stopScroll()
    }

    private fun drawGift(canvas: Canvas?) {
        if (isDebugMode){
            if (curGiftData?.id != null && canvas != null){
                canvas.drawCenterText("${curGiftData?.id}", true, 0f, getDp(-8f).toFloat(), getDp(6f).toFloat())
            }
        }
    }

    /**
     * With update true and non-blank text, both sides get 17dp padding; otherwise 0. Blank text
     * falls back to the "change award" string.
     */
    private fun updateAwardText(text: String?, update: Boolean) {
        val tvAwardSelected: MarqueeTextView = vh.getView(R.id.tv_wish_award_selected)
        // Any running scroll is stopped first so the new text is measured from a still state.
        if (!tvAwardSelected.isPaused){
            tvAwardSelected.stopScroll()
        }
        tvAwardSelected.gravity = Gravity.CENTER
        val padding = if (text.isNullOrBlank() || !update) {
            0
        } else {
            getDp(17)
        }
        tvAwardSelected.setPadding(padding, 0, padding, 0)
        tvAwardSelected.text = (if (text.isNullOrBlank()) {
            resources.getText(R.string.wish_make_anchor_award_change).toString()
        } else text)

        val leftPadding = padding
        // Posted so the check runs after the new text is laid out. If it overflows, the left
        // padding is dropped to 0 and scrolling starts on a further post, e.g. update true gives
        // 17dp right only; otherwise a relayout keeps the centred look.
        tvAwardSelected.post {
            if (tvAwardSelected.marqueeAble()) {
                tvAwardSelected.setPadding(0, 0, leftPadding, 0)
                tvAwardSelected.post {
                    tvAwardSelected.startScroll()
                }
            } else {
                tvAwardSelected.requestLayout()
            }
        }
    }

    /**
     * Only stores the config; showAwardOptionPicker() reads its rewardTexts later.
     */
    fun fill(config: WishGiftConfig) {
        this.config = config
    }

    /**
     * Enters edit mode for a chosen gift, seeding the input and reward text from item.
     */
    fun makeWishMode(gift: GiftData, item: WishGiftItem) {
        extVisible()
        curGiftData = gift

        vh.setVisible(R.id.fl_wish_gift_content_container)
        vh.setGone(R.id.iv_wish_completed)
        vh.setGone(R.id.cl_wish_gift_empty_container)
        vh.setGone(R.id.btn_wish_gift_assist)
        vh.setVisible(R.id.fl_wish_gift_close)
        vh.setVisible(R.id.et_anchor_wish_gift_edit)
        vh.setGone(R.id.ll_user_wish_gift_progress)
        vh.setVisible(R.id.iv_wish_award_change)

        // The award container becomes clickable only here, which opens the reward picker.
        vh.setOnClickListener(R.id.cl_wish_award_container, this)

        updateAwardText(item.awardText, true)


        //目标钻石输入框
        val etDiamond = vh.getView<EditText>(R.id.et_anchor_wish_gift_edit)
        // This setText triggers the watcher, so goalCount is written and reported before the
        // assignments below; the cursor is then moved to the end.
        etDiamond.setText(item.goalCount.toString())
        etDiamond.setSelection(etDiamond.text.length)

        vh.setText(R.id.tv_wish_item_gift_name, gift.name)
        vh.setImageUri(R.id.iv_wish_gift_icon, gift.imageUrl)

        //初始化
        mAnchorWishGiftItem.giftId = gift.giftId
        mAnchorWishGiftItem.goalCount = item.goalCount
        mAnchorWishGiftItem.awardText = item.awardText

        if (isDebugMode) {
            invalidate()
        }
    }

    override fun onClick(v: View?) {
        Tracker.onClick(v)
        when (v?.id) {
            R.id.fl_wish_gift_close -> {
                // showEmpty() already fires a diamond update through the watcher; the explicit 0L
                // follows it, so the listener hears twice.
                showEmpty()

                mOnWishGiftListener?.onWishGiftItemUpdateDiamond(0L)
            }

            R.id.cl_wish_award_container -> {
                showAwardOptionPicker(mAnchorWishGiftItem)
            }

            R.id.cl_wish_gift_empty_container -> {
                mOnWishGiftListener?.onWishGiftItemAddGiftClick(this)
            }

            R.id.btn_wish_gift_assist -> {
               // Does nothing until a mode call has set a gift.
               curGiftData?.let {
                   mOnWishGiftListener?.onWishGiftItemAssistClick(this, it)
               }
            }
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
    }

    fun setOnWishGiftListener(listener: WishGiftListener? = null): WishGiftView {
        mOnWishGiftListener = listener
        return this
    }

    /**
     * wishItem only supplies the gift id for the title; the picker result is written into the
     * view's own draft.
     */
    fun showAwardOptionPicker(wishItem: WishGiftItem) {
        KeyBoardUtils.hideSoftInput(context)
        val rwdTexts = config?.rewardTexts ?: listOf()
        // A missing config and an empty list are treated the same: a debug toast and no picker.
        if (rwdTexts.isEmpty()) {
            "rwd_text is empty".showToastDebug()
            return
        }

        // Dismisses a picker still on screen so two never stack.
        mAwardOptionsView?.takeIf { it.isShowing }?.dismissImmediately()

        val giftDataById = TemplateUtils.instance().getGiftDataById(wishItem.giftId)
        // An unknown gift id yields an empty name in the title.
        val giftName = giftDataById?.name ?: ""
        val title = String.format(R.string.wish_gift_award_title.toStr(), giftName)

        // options1 indexes rwdTexts, which setPicker below binds as the only column.
        mAwardOptionsView = OptionsPickerBuilder(extGetActivity()) { options1, _, _, _ ->
            val text = rwdTexts[options1]
            updateAwardText(text, true)
            mAnchorWishGiftItem.awardText = text
        }
            .setTitleText(title)
            .setDecorView(rootView as? ViewGroup)
            .setContentTextSize(23)
            .setDividerColor("#ABA9A2".toColorInt())
            .setSelectOptions(0, 0)
            .setBgColor(-0x1)
            .setTitleBgColor(-0x1)
            .setTitleColor("#292929".toColorInt())
            .setSubmitColor("#007AFF".toColorInt())
            .setSubmitText(R.string.setting_confirm.toStr())
            .setCancelColor(-0x1)
            .setCancelText(" ")
            .setTextColorCenter(0xFFCCCCCC.toInt())
            .isRestoreItem(true)
            .isCenterLabel(false)
            .setOutSideColor(R.color.black_30_percent_transparent.toColorInt())
            .setOutSideCancelable(true)
            .setOptionsSelectChangeListener { options1, options2, options3 -> }
            .addOnCancelClickListener { }
            .build()
        mAwardOptionsView?.setPicker(rwdTexts)

        mAwardOptionsView?.show()
    }

    /**
     * Content is made invisible rather than gone, so the card keeps its size while the add-gift
     * placeholder shows.
     */
    fun showEmpty(): WishGiftView {
        extVisible()

        vh.setInvisible(R.id.fl_wish_gift_content_container)
        vh.setGone(R.id.iv_wish_completed)
        vh.setGone(R.id.fl_wish_gift_close)
        vh.setVisible(R.id.cl_wish_gift_empty_container)

        clear()
        return this
    }

    fun showSoftIme() {
        val view = vh.getView<EditText>(R.id.et_anchor_wish_gift_edit)
        KeyBoardUtils.showSoftInput(context, view)
    }

    /**
     * Shows a read-only progress state; the goal input and reward change arrow are hidden and the
     * draft is left untouched.
     */
    fun wishProgressMode(progressHiddenAssist: Boolean, wishGiftItem: WishGiftItem, gift: GiftData){
        extVisible()

        curGiftData = gift

        vh.setVisible(R.id.fl_wish_gift_content_container)
        vh.setGone(R.id.iv_wish_completed)
        vh.setGone(R.id.cl_wish_gift_empty_container)
        vh.setGone(R.id.et_anchor_wish_gift_edit)
        vh.setVisible(R.id.ll_user_wish_gift_progress)
        vh.setGone(R.id.iv_wish_award_change)

        vh.setText(R.id.tv_wish_item_gift_name, gift.name)
        vh.setImageUri(R.id.iv_wish_gift_icon, gift.imageUrl)
        // Passing false keeps the reward text without side padding.
        updateAwardText(wishGiftItem.awardText, false)

        val pbWishProgress = vh.getView<ProgressBar>(R.id.pb_wish_progress)
        // Long counts are narrowed to Int for the bar.
        pbWishProgress.max = wishGiftItem.goalCount.toInt()
        pbWishProgress.progress = wishGiftItem.progressCount.toInt()

        val tvProgressDesc = vh.getView<TextView>(R.id.tv_wish_progress_desc)
        val progressText = StringUtils.format(R.string.wish_progress_count.toStr(), wishGiftItem.progressCount, wishGiftItem.goalCount)
        // Only the progress number is tinted yellow within the formatted text.
        tvProgressDesc.text = progressText.toColorSpan("${wishGiftItem.progressCount}", "#FDDB2E".toColorInt())

        if (wishGiftItem.isCompleted()){
            vh.setVisible(R.id.iv_wish_completed)
        }

        // Callers pass true to hide the assist button, e.g. when assisting is not offered for this
        // wish.
        if (progressHiddenAssist){
            vh.setGone(R.id.btn_wish_gift_assist)
        } else {
            vh.setVisible(R.id.btn_wish_gift_assist)
        }

        if (isDebugMode) {
            invalidate()
        }
    }

    /**
     * Callbacks for the host; each is optional since the stored listener may be null.
     */
    interface WishGiftListener {

        /**
         * 钻石变化监听
         */
        fun onWishGiftItemUpdateDiamond(goalCount: Long)

        /**
         * Sent from a click on the empty slot so the host can pick a gift for this card.
         */
        fun onWishGiftItemAddGiftClick(view: WishGiftView)

        /**
         * Receives the gift from the last mode call, not a WishGiftItem, despite the parameter
         * name.
         */
        fun onWishGiftItemAssistClick(view: WishGiftView, wishGiftItem: GiftData)
    }

    companion object {

        const val TAG = "wish"
    }
}
