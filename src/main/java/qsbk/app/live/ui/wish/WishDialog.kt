/*
 * Bottom dialog for an anchor's wish gifts, run in one of three modes read from its arguments:
 * viewer assist, viewer progress, or anchor make-wish. initViews checks the arguments, routes to
 * switchMode, wires listeners and observes the ViewModel's make-wish result. The progress modes
 * load wish info from WishViewModel and fill the WishGiftView slots in child order. Make-wish mode
 * prefills slots from the last configs and loads selectable gifts, refreshing the config first if
 * none are ready. Slot contents are read back through selectGiftIdWishViewList whenever needed,
 * for cost totals, the picker and submission.
 */
package qsbk.app.live.ui.wish

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.ViewModelProvider
import com.blankj.utilcode.util.KeyboardUtils
import qsbk.app.core.ext.extVisible
import qsbk.app.core.ext.showToastDebug
import qsbk.app.core.model.GiftData
import qsbk.app.core.model.User
import qsbk.app.core.utils.TemplateUtils
import qsbk.app.core.widget.dialog.BaseDialogFragment
import qsbk.app.core.widget.viewhelper.ViewHelper
import qsbk.app.live.R as LiveR
import qsbk.app.live.stat.LiveStat
import qsbk.app.live.ui.LiveBaseActivity
import qsbk.app.live.ui.wish.model.GiftDataWrap
import qsbk.app.live.ui.wish.model.WishGiftConfig
import qsbk.app.live.ui.wish.model.WishGiftItem
import qsbk.app.live.ui.wish.repository.WishViewModel
import qsbk.app.live.ui.wish.widget.DialogAnchorMakeWishBottomView
import qsbk.app.live.ui.wish.widget.DialogWishRankView
import qsbk.app.live.ui.wish.widget.WishGiftView
import qsbk.app.live.ui.wish.widget.WishGiftView.WishGiftListener

/**
 * Receives add-gift, assist and cost-change callbacks from every slot view.
 */
class WishDialog : BaseDialogFragment(), WishGiftListener {
    /**
     * Host callbacks; each one is fired just before the dialog dismisses itself.
     */
    interface WishDialogListener {
        /**
         * 可观赏许愿助力
         */
        fun onWishGiftAssistClick(gift: GiftData)

        /**
         * 主播发起许愿（发单礼物）
         */
        fun onWishGiftMakeClick(wishGiftViews: List<WishGiftItem>)
    }

    /**
     * Null when the argument is missing or is not a User; initViews then dismisses before any mode
     * runs.
     */
    private val anchor by lazy {
        arguments?.getSerializable(KEY_ANCHOR)?.let {
            if (it is User) it else null
        }
    }

    /**
     * 许愿礼物状态，用于区分弹窗模式
     */
    private val mWishStatus by lazy { arguments?.getInt(KEY_WISH_STATE_MODE) ?: 0 }
    /**
     * Read only by the page-expose stat; defaults to FROM_BTN when absent.
     */
    private val mFrom by lazy { arguments?.getInt(KEY_FROM) ?: FROM_BTN }

    /**
     * Only the anchor() factory stores it, and only in make-wish mode, so it is null in both
     * viewer modes.
     */
    private val mWishGiftConfig: WishGiftConfig? by lazy {
        arguments?.getParcelable<WishGiftConfig>(KEY_DATA)?.let {
            if (it is WishGiftConfig) it else null
        }
    }

    /**
     * 可选的许愿礼物
     */
    private val mAllWishGiftDataList = mutableListOf<GiftData>()

    /**
     * Built once on first access from the WishGiftView children of the add container, skipping
     * other children; the list index is the slot index used by prefill, progress filling and the
     * picker fallback.
     */
    private val allWishGiftViews: List<WishGiftView> by lazy {
        val allGiftContainer: ConstraintLayout = vh.getView(LiveR.id.cl_wish_gift_add_container)
        val allViews: MutableList<WishGiftView> = mutableListOf()
        allGiftContainer.apply {
            if (childCount > 0) {
                for (i in 0 until childCount) {
                    val childView = getChildAt(i)
                    if (childView is WishGiftView) {
                        allViews.add(childView)
                    }
                }
            }
        }
        allViews
    }

    /**
     * 当前已选中的礼物id以及期望值，只要有礼物id，就算有效
     */
    private val selectGiftIdWishViewList: ArrayList<WishGiftItem>
        get() = ArrayList<WishGiftItem>().apply {
            for (wishGiftView in allWishGiftViews) {
                val wishGiftItem = wishGiftView.makeWishData
                if (wishGiftItem.giftId != 0L) {
                    add(wishGiftItem)
                }
            }
        }

    /**
     * 主播发起许愿ui
     */
    private fun anchorMakeWishMode() {
        vh.setVisible(LiveR.id.ll_wish_content)
        vh.setVisible(LiveR.id.ll_anchor_make_wish_container)
        // The editor and the progress rank container are never shown together.
        vh.setGone(LiveR.id.ll_anchor_wish_progress_container)

        vh.setText(LiveR.id.tv_wish_desc, LiveR.string.wish_make_anchor_desc)

        // Slot i gets lastConfigs[i] when it exists; e.g. 3 slots and 2 last configs leave slot 2
        // empty, as does a config whose gift id TemplateUtils cannot resolve.
        val lastWishes: List<WishGiftItem> = mWishGiftConfig?.lastConfigs ?: emptyList()
        for (i in 0 until allWishGiftViews.size) {
            // Every slot is reset to empty first, so no earlier pick survives a re-entry.
            val wishGiftView: WishGiftView = allWishGiftViews[i].showEmpty()
            if (i < lastWishes.size) {
                lastWishes[i].let {
                    TemplateUtils.instance().getGiftDataById(it.giftId)?.let { giftData ->
                        wishGiftView.makeWishMode(giftData, it)
                    }
                }
            }
        }
    }

    /**
     * Content container height stored after layout in initViews; 0 until then.
     */
    private var mDialogHeight = 0
    private val vh: ViewHelper by lazy { ViewHelper.of(this) }

    /**
     * Set through setOnWishDialogListener; while null, results are not reported to a host.
     */
    private var mOnWishDialogListener: WishDialogListener? = null

    /**
     * Submits the current non-empty slots; the outcome arrives through makeWishGiftLiveData
     * observed in initViews, which hides the loader.
     */
    private fun doMakeWish() {
        dialog?.window?.let {
            KeyboardUtils.hideSoftInput(it)
        }
        showLoading()
        ViewModelProvider(this).get(WishViewModel::class.java).makeWishGift(selectGiftIdWishViewList)
    }

    /**
     * Also undoes the covered variant of showLoading by making content visible again.
     */
    private fun hideLoading() {
        vh.setGone(LiveR.id.pb_wish)
        vh.setVisible(LiveR.id.ll_wish_content)
    }

    /**
     * Fills mAllWishGiftDataList, the picker's choices, from mWishGiftConfig; when that yields
     * nothing it registers a config callback, asks TemplateUtils to refresh, and repeats the same
     * read on success.
     */
    private fun initGiftList() {
        // 清空
        mAllWishGiftDataList.clear()

        // 检查是否已有可选礼物数据
        val aliveGiftDataList = mWishGiftConfig?.getGiftSelectData()
        if (aliveGiftDataList.isNullOrEmpty()) {
            // 请求许愿配置礼物
            showLoading()
            TemplateUtils.instance().setUpdateConfigCallback(object : TemplateUtils.UpdateConfigCallback {
                override fun onSuccess() {
                    // The callback can arrive after the dialog's view is gone; it then does
                    // nothing.
                    if (this@WishDialog.view == null) return
                    hideLoading()
                    mAllWishGiftDataList.clear()
                    // mWishGiftConfig is non-null here because only make-wish mode calls this, and
                    // initViews dismisses that mode when the config is missing.
                    mAllWishGiftDataList.addAll(mWishGiftConfig!!.getGiftSelectData())

                    for (w in allWishGiftViews) {
                        w.fill(mWishGiftConfig!!)
                    }
                }

                override fun onFailed(code: Int) {
                    if (this@WishDialog.view == null) return
                    // On failure the choice list stays empty, so the picker opens with nothing to
                    // pick.
                    hideLoading()
                    "请求remix_config_v2配置接口失败 $code".showToastDebug()
                }

            })

            // The current activity's anchor is passed only when the context is a LiveBaseActivity,
            // otherwise null.
            TemplateUtils.instance().updateConfigInfo(true, if (context is LiveBaseActivity) (context as LiveBaseActivity).anchor else null)
        } else {
            // 使用数据
            mAllWishGiftDataList.addAll(aliveGiftDataList)
            for (w in allWishGiftViews) {
                w.fill(mWishGiftConfig!!)
            }
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun initListeners() {
        val flRootContainer = vh.getView<View>(LiveR.id.fl_root_container)
        val flContentContainer = vh.getView<View>(LiveR.id.fl_content_container)
        // Touches on the root outside the content container close the dialog.
        flRootContainer?.setOnTouchListener(TouchDismissListener(flContentContainer, this, this))

        for (w in allWishGiftViews) {
            w.setOnWishGiftListener(this)
        }
        // The bottom view's button submits the current slots.
        vh.getView<DialogAnchorMakeWishBottomView>(LiveR.id.ll_anchor_make_wish_container).setOnMakeWishClickListener {
            doMakeWish()
        }
    }

    /**
     * Covered makes the content invisible behind the loader; otherwise content stays visible while
     * loading.
     */
    private fun showLoading(covered: Boolean = false) {
        vh.setVisible(LiveR.id.pb_wish)
        if (covered) {
            vh.setInvisible(LiveR.id.ll_wish_content)
        }
    }

    private fun showWishGiftSelectDialog(wishGiftView: WishGiftView) {
        // Falls back to measuring the container if the post-layout height is not stored yet.
        val dialogHeight = if (mDialogHeight <= 0) vh.getView<View>(LiveR.id.fl_content_container).height else mDialogHeight
        // Clears selection flags on the shared list before each open, so no earlier mark carries
        // over; the picker also gets the slots chosen so far.
        for (g in mAllWishGiftDataList) {
            g.selected = false
        }

        // The confirmed gift goes back to the slot that opened the picker.
        WishGiftSelectDialog.of(
            dialogHeight,
            mWishGiftConfig,
            GiftDataWrap(mAllWishGiftDataList),
            selectGiftIdWishViewList
        ).setOnWishGiftSelectListener(GiftSelectListener(wishGiftView, this))
            .show(activity)
    }

    /**
     * 分三个模式
     * 1. 用户助力礼物
     *      显示所有许愿礼物进度
     * 2. 用户查看许愿进度
     *      显示所有许愿礼物进度，并显示礼物的状态
     * 3. 主播发起许愿介绍
     *      显示配置项，可编辑，并支持跳转到许愿配置项选择入口
     */
    private fun switchMode(mode: Int) {
        // Any other value, e.g. the default 0 when the argument is absent, leaves the UI
        // unchanged.
        when (mode) {
            MODE_USER_ASSIST, // 用户触发，打开许愿助力展示
            MODE_USER_PROGRESS -> {// 展示许愿礼物进度
                // Assist and progress share one path; only progress asks slots to show gift
                // status.
                wishProgressMode(mode == MODE_USER_PROGRESS)
            }
            MODE_ANCHOR_MAKE_WISH -> { // 进入主播发起许愿UI
                anchorMakeWishMode()

                // 初始化数据
                initGiftList()
            }
        }
    }

    /**
     * 显示礼物许愿进度
     * @param showWishGiftCount 是否显示礼物的状态
     */
    private fun wishProgressMode(showWishGiftCount: Boolean) {
        vh.setVisible(LiveR.id.ll_wish_content)
        vh.setGone(LiveR.id.ll_anchor_make_wish_container)
        val wishGiftRankView = vh.getView<DialogWishRankView>(LiveR.id.ll_anchor_wish_progress_container).extVisible()

        // Content stays covered until the observer calls hideLoading.
        showLoading(true)
        // anchor is non-null here because initViews dismisses before switchMode when it is
        // missing.
        ViewModelProvider(this).get(WishViewModel::class.java).getWishGiftInfo(anchor!!.originId, anchor!!.origin).observe(
            this@WishDialog
        ) { wishGiftInfo ->
            hideLoading()

            // A null result leaves the slots untouched.
            if (wishGiftInfo == null) {
                return@observe
            }
            val wishProgressList = wishGiftInfo.wishProgressList
            // With no wish progress there is nothing to show, so the dialog closes.
            if (wishProgressList.isNullOrEmpty()) {
                dismiss()
                return@observe
            }
            wishGiftRankView?.fill(wishGiftInfo.wishGiftRank)

            // Entries map to slots by index; extra entries, e.g. the fourth of 4 with 3 slots, and
            // entries whose gift id TemplateUtils cannot resolve are skipped.
            wishProgressList.forEachIndexed { index, it ->
                val giftData = TemplateUtils.instance().getGiftDataById(it.giftId)
                if (index < allWishGiftViews.size) {
                    if (giftData != null) {
                        allWishGiftViews[index].wishProgressMode(showWishGiftCount, it, giftData)
                    }
                }
            }
        }

        // Sent in both viewer modes, right after the request is issued.
        LiveStat.WishStat.statMobileWishAssistPageExpose(mFrom)
    }

    /**
     * Full-size bottom window with no dim, so the root area around the content is where outside
     * touches land.
     */
    override fun getDimAmount() = 0f

    override fun getGravity() = Gravity.BOTTOM

    override fun getHeightLayout() = ViewGroup.LayoutParams.MATCH_PARENT

    override fun getWidthLayout() = ViewGroup.LayoutParams.MATCH_PARENT

    override fun getLayoutId() = LiveR.layout.dialog_wish_layout

    override fun initViews(view: View) {
        if (anchor == null) {
            "mAnchor为null".showToastDebug()
            dismiss()
            return
        }

        // Make-wish mode needs the config for prefill and for the picker list.
        if (mWishStatus == MODE_ANCHOR_MAKE_WISH && mWishGiftConfig == null) {
            "主播添加心愿礼物，wishGiftConfig为null".showToastDebug()
            dismiss()
            return
        }

        vh.setImageUri(LiveR.id.iv_wish_box, LiveR.drawable.ic_wish_box)

        for (w in allWishGiftViews) {
            w.setOnWishGiftListener(this)
        }

        switchMode(mWishStatus)

        initListeners()

        // Read after layout through post, since the height is not measured yet at this point.
        this.view?.post {
            mDialogHeight = vh.getView<View>(LiveR.id.fl_content_container).height
        }

        // Make-wish result: 0 reports to the host and closes, 1 reopens the picker, 2 and 3 send
        // the user to the slot whose gift id matches the reported item.
        ViewModelProvider(this).get(WishViewModel::class.java).makeWishGiftLiveData.observe(this) {
            hideLoading()
            when (it.code) {
                2 -> { // 期望数量无效
                    val wrongItem = it.item
                    val wrongGiftId = wrongItem?.giftId
                    allWishGiftViews.forEach { w ->
                        if (wrongGiftId == w.makeWishData.giftId && wrongItem != null && wrongItem.isInvalidCount()) {
                            w.showSoftIme()
                            return@observe
                        }
                    }
                }

                1 -> { // 重新选择礼物
                    // Always reopens on slot 0, whichever slot caused the rejection.
                    showWishGiftSelectDialog(allWishGiftViews[0])
                }

                3 -> { // 奖励选项未填写
                    val wrongItem = it.item
                    val wrongGiftId = wrongItem?.giftId
                    allWishGiftViews.forEach { w ->
                        if (wrongGiftId == w.makeWishData.giftId && wrongItem != null && wrongItem.awardText.isNullOrBlank()) {
                            w.showAwardOptionPicker(wrongItem)
                            return@observe
                        }
                    }
                }

                0 -> { // 发起成功
                    // The host receives the slots as they read at this moment.
                    mOnWishDialogListener?.onWishGiftMakeClick(selectGiftIdWishViewList)
                    LiveStat.WishStat.statMobileWishMakeClick()
                    dismiss()
                }
            }

        }
    }

    override fun onWishGiftItemAddGiftClick(view: WishGiftView) {
        showWishGiftSelectDialog(view)
    }

    override fun onWishGiftItemAssistClick(
        view: WishGiftView,
        gift: GiftData
    ) {
        mOnWishDialogListener?.onWishGiftAssistClick(gift)
        dismiss()
    }

    /**
     * Sums price × goalCount over all selected slots, e.g. prices 10 and 20 with goals 3 and 5
     * give 30 + 100 = 130.
     */
    override fun onWishGiftItemUpdateDiamond(totalDiamond: Long) {
        val bottomView = vh.getView<DialogAnchorMakeWishBottomView>(LiveR.id.ll_anchor_make_wish_container)
        // 按所选礼物单价和期望数量计算总钻石
        var diamond = 0L
        for (item in selectGiftIdWishViewList) {
            // An unresolved gift id or missing price counts as 0.
            val price = TemplateUtils.instance().getGiftDataById(item.giftId)?.price?.toInt() ?: 0
            diamond += price * item.goalCount
        }
        bottomView.setText(diamond)

        // 检查按钮是否可用
        val invalidGiftViews = selectGiftIdWishViewList.count { it.goalCount <= 0 || it.goalCount > 1000 }

        vh.getView<DialogAnchorMakeWishBottomView>(LiveR.id.ll_anchor_make_wish_container).updateSubmitBtn(
            invalidGiftViews <= 0
        )
    }

    /**
     * Returns this for chaining after a factory; null clears the listener.
     */
    fun setOnWishDialogListener(listener: WishDialogListener? = null): WishDialog {
        mOnWishDialogListener = listener
        return this
    }

    companion object {
        /**
         * 用户打开，显示助力界面
         */
        private const val MODE_USER_ASSIST = 1

        /**
         * 用户进度展示
         */
        private const val MODE_USER_PROGRESS = 2

        /**
         * 主播发起许愿，UI介绍
         */
        private const val MODE_ANCHOR_MAKE_WISH = 3

        /**
         * Values for the from argument, passed through to the expose stat.
         */
        const val FROM_BTN = 1
        const val FROM_MESSAGE_LIST = 2

        /**
         * Anchor entry: a config with no current wish opens the editor with that config;
         * otherwise, including a null config, it opens progress mode, always with FROM_BTN.
         */
        @JvmStatic
        fun anchor( anchor: User, config: WishGiftConfig?): WishDialog {
            val wishDialog = WishDialog()
            wishDialog.arguments = Bundle().apply {
                val mode: Int
                putSerializable(KEY_ANCHOR, anchor)
                if (config != null && !config.hasWish()) {
                    // 主播发起许愿UI
                    mode = MODE_ANCHOR_MAKE_WISH
                    putParcelable(KEY_DATA, config)
                } else {
                    mode = MODE_USER_PROGRESS
                }
                putInt(KEY_FROM, FROM_BTN)
                putInt(KEY_WISH_STATE_MODE, mode)
            }
            return wishDialog
        }

        /**
         * Viewer entry: always assist mode with no config, so initGiftList never runs.
         */
        @JvmStatic
        fun userProgress( anchor: User, from: Int): WishDialog {
            val wishDialog = WishDialog()
            wishDialog.arguments = Bundle().apply {
                putSerializable(KEY_ANCHOR, anchor)
                putInt(KEY_WISH_STATE_MODE, MODE_USER_ASSIST)
                putInt(KEY_FROM, from)
            }
            return wishDialog
        }

        //=================================================== Key ==================================================
        private const val KEY_DATA = "data"
        /**
         * Bundle keys read by the lazy argument fields above.
         */
        private const val KEY_ANCHOR = "anchor"
        private const val KEY_WISH_STATE_MODE = "mode"
        private const val KEY_FROM = "from"

    }
}
