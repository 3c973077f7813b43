/*
 * Shows a bottom dialog where the user picks one gift from a paged grid plus an amount, then hands
 * both to a listener. The companion factory packs the height, wish config, gift list and
 * already-chosen wish items into arguments, which the lazy fields read back. initViews dismisses
 * early when the config or gift list is missing, builds the grid through initRv, which preselects
 * the first gift, and wires the amount view's confirm callback. Gift clicks update mSelectedGift
 * and the confirm button's look, while confirm checks the selection, a count range of 1 to 1000
 * and duplicates before calling the listener and dismissing.
 */
package qsbk.app.live.ui.wish

import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import qsbk.app.core.ext.showToastDebug
import qsbk.app.core.model.GiftData
import qsbk.app.core.utils.AppHelper
import qsbk.app.core.utils.ToastUtils
import qsbk.app.core.widget.DotView
import qsbk.app.core.widget.dialog.BaseDialogFragment
import qsbk.app.core.widget.viewhelper.ViewHelper
import qsbk.app.live.R
import qsbk.app.live.adapter.GiftBoxAdapter
import qsbk.app.live.ui.wish.model.GiftDataWrap
import qsbk.app.live.ui.wish.model.WishGiftConfig
import qsbk.app.live.ui.wish.model.WishGiftItem
import qsbk.app.live.ui.wish.widget.WishGiftSelectView
import qsbk.app.live.widget.gridpager.GridPagerLayoutManager
import qsbk.app.live.widget.gridpager.GridPagerSnapHelper

class WishGiftSelectDialog : BaseDialogFragment(), GiftBoxAdapter.OnGiftItemClickListener {

    private val vh: ViewHelper by lazy { ViewHelper.of(this) }

    /**
     * Read with the same key that of() stores under KEY_DIALOG_SIZE; missing arguments give 0,
     * which getHeightLayout turns into WRAP_CONTENT.
     */
    private val size: Int by lazy { arguments?.getInt("size") ?: 0 }

    private val mWishGiftConfig by lazy {
        arguments?.getParcelable<WishGiftConfig>(KEY_SELECT_GIFT_CONFIG_GIFT_DATA)
    }

    private val mAllWishGiftDataList by lazy {
        (arguments?.getSerializable(KEY_LIVE_GIFT_DATA) as? GiftDataWrap)?.giftDataList
    }

    /**
     * The gift last clicked in the grid; it stays null until initRv preselects the first gift or
     * the user taps one.
     */
    private var mSelectedGift: GiftData? = null

    /**
     * Wish items chosen before this dialog opened; isGiftSelected matches gift ids against this
     * list to reject duplicates.
     */
    private val mSelectWishGiftItemList by lazy {
        arguments?.getParcelableArrayList<WishGiftItem>(KEY_SELECTED_WISH_GIFT_LIST)
    }

    private var mOnWishGiftSelectListener: OnWishGiftSelectListener? = null

    override fun getDimAmount(): Float {
        return 0f
    }

    override fun getWidthLayout(): Int {
        return ViewGroup.LayoutParams.MATCH_PARENT
    }

    override fun getHeightLayout(): Int {
        // For example, size 600 gives a fixed height of 600, while 0 or a negative value falls
        // back to WRAP_CONTENT.
        return if (size > 0) size else ViewGroup.LayoutParams.WRAP_CONTENT
    }

    override fun getGravity(): Int {
        return Gravity.BOTTOM
    }

    override fun getLayoutId(): Int {
        return R.layout.dialog_wish_add_gift_layout
    }

    override fun initViews(viewS: View?) {
        vh.setOnClickListener(R.id.iv_wish_add_gift_back) {
            dismiss()
        }

        //礼物配置
        val giftConfig = mWishGiftConfig
        // Without the config there are no amounts to offer, so the dialog closes before any list
        // or amount view is set up.
        if (giftConfig == null) {
            "没有心愿礼物的配置".showToastDebug()
            dismiss()
            return
        }
        val dataList = mAllWishGiftDataList
        if (mWishGiftConfig == null || dataList.isNullOrEmpty()) {
            "没有礼物配置".showToastDebug()
            dismiss()
            return
        }
        //礼物资源初始化
        initRv(dataList)
        //默认金额
        val defaultAmount = giftConfig.giftAmounts.takeIf { it.isNotEmpty() }?.get(0)?.toLong() ?: 0L
        val wishGiftSelectView = vh.getView<WishGiftSelectView>(R.id.wish_gift_select_view)
            .addAmount(defaultAmount, giftConfig.giftAmounts)
        wishGiftSelectView.setOnWishGiftAmountSelectListener(object : WishGiftSelectView.OnWishGiftAmountSelectListener {
            // Checks run in order: no gift, count not positive, count above 1000, then duplicate;
            // the first failing check shows its toast and keeps the dialog open.
            override fun onGiftAmountConfirmSelected(giftCount: Long) {
                val giftSelected = mSelectedGift
                if (giftSelected == null) {
                    ToastUtils.Long(R.string.wish_add_gift_illegal)
                    return
                }
                if (giftCount <= 0) {
                    ToastUtils.Long(R.string.wish_add_gift_illegal_count)
                    return
                }
                if (giftCount > 1000L) {
                    ToastUtils.Long(R.string.wish_add_gift_illegal_count_max)
                    return
                }
                //重复
                if (isGiftSelected(giftSelected.id)) {
                    ToastUtils.Long(R.string.wish_add_gift_illegal_duplicate)
                    return
                }
                // The listener runs before dismiss; if no listener was set, the choice is dropped
                // and the dialog still closes.
                mOnWishGiftSelectListener?.onGiftSelectedConfirmClick(giftCount, giftSelected)
                dismiss()
            }
        })
    }

    private fun initRv(dataList: List<GiftData>) {
        val dotGifts: DotView = vh.getView(R.id.dot_gifts)
        //rv layoutmanager
        val layoutManager = GridPagerLayoutManager(2, 4, 1)
        // DotPageListener keeps the dot indicator in step with the page index and page count this
        // layout manager reports.
        layoutManager.setOnPageChangeListener(DotPageListener(dotGifts))

        val giftAdapter = GiftBoxAdapter(context, dataList)
        giftAdapter.setGiftType(7)

        //默认选中第一个
        if (dataList.isNotEmpty()) {
            val giftData = dataList[0]
            giftAdapter.clearGiftCheck(giftData)
            onGiftItemClick(0, giftData)
        }
        giftAdapter.setOnGiftItemClickListener(this)

        val rvList = vh.getView<RecyclerView>(R.id.rv_wish_add_gift)
        rvList.layoutManager = layoutManager
        rvList.adapter = giftAdapter
        rvList.setHasFixedSize(true)
        AppHelper.weakenRecyclerViewAnimations(rvList)

        // The snap helper is attached last, after the list already has its layout manager and
        // adapter.
        val giftSnapHelper = GridPagerSnapHelper()
        giftSnapHelper.attachToRecyclerView(rvList)
    }

    override fun onGiftItemClick(position: Int, giftData: GiftData?) {
        mSelectedGift = giftData
        val wishGiftSelectView = vh.getView<WishGiftSelectView>(R.id.wish_gift_select_view)
        // Passes true only when the clicked gift is not already a wish item; a null gift or id
        // also passes true.
        wishGiftSelectView.updateConfirmBg(!isGiftSelected(giftData?.id))
    }

    private fun isGiftSelected(giftId: Long?): Boolean {
        // A null id means nothing to compare, so it never counts as a duplicate.
        if (null == giftId) {
            return false
        }
        // A missing list of chosen items also yields false, so nothing is rejected as a duplicate.
        return mSelectWishGiftItemList?.any { it.giftId == giftId } ?: false
    }

    /**
     * Returns the same dialog so the call can be chained onto of().
     */
    fun setOnWishGiftSelectListener(listener: OnWishGiftSelectListener?): WishGiftSelectDialog {
        mOnWishGiftSelectListener = listener
        return this
    }

    interface OnWishGiftSelectListener {
        fun onGiftSelectedConfirmClick(giftCount: Long, giftData: GiftData)
    }

    companion object {

        private const val KEY_SELECT_GIFT_CONFIG_GIFT_DATA = "data"

        private const val KEY_LIVE_GIFT_DATA = "gift_data"

        private const val KEY_SELECTED_WISH_GIFT_LIST = "select_item"

        private const val KEY_DIALOG_SIZE = "size"

        @JvmStatic
        fun of(size: Int,
               config: WishGiftConfig? = null,
               giftDataWrap: GiftDataWrap,
               selectWishGiftItem: ArrayList<WishGiftItem>): WishGiftSelectDialog {
            val dialog = WishGiftSelectDialog()
            val argument = Bundle()
            argument.putInt(KEY_DIALOG_SIZE, size)
            argument.putParcelable(KEY_SELECT_GIFT_CONFIG_GIFT_DATA, config)
            argument.putSerializable(KEY_LIVE_GIFT_DATA, giftDataWrap)
            argument.putParcelableArrayList(KEY_SELECTED_WISH_GIFT_LIST, selectWishGiftItem)
            dialog.arguments = argument
            return dialog
        }
    }
}
