/*
 * Drives the wish-gift entrance label and the wish-gift animation view of a live room. The label's
 * mode depends on whether the viewer is the anchor and whether the room's WishGiftConfig holds a
 * current wish. Type-160 messages update the label's progress, both here and in the PK presenter's
 * label, and type-161 messages play the animation. Tapping the label opens an anchor or user
 * WishDialog; the label is hidden while the dialog is open and shown again on dismiss if a config
 * still exists.
 */
package qsbk.app.live.presenter

import android.view.View
import com.bytedance.applog.tracker.Tracker
import qsbk.app.core.ext.extGone
import qsbk.app.core.ext.extInvisible
import qsbk.app.core.ext.extVisible
import qsbk.app.core.model.GiftData
import qsbk.app.core.utils.AppHelper
import qsbk.app.core.utils.ToastUtils
import qsbk.app.live.R
import qsbk.app.live.model.LiveMessage
import qsbk.app.live.model.LiveRoom
import qsbk.app.live.model.LiveWishAnimMessage
import qsbk.app.live.model.LiveWishUpdateMessage
import qsbk.app.live.stat.LiveStat
import qsbk.app.live.ui.LiveBaseActivity
import qsbk.app.live.ui.wish.WishDialog
import qsbk.app.live.ui.wish.WishGiftGuide
import qsbk.app.live.ui.wish.model.WishGiftConfig
import qsbk.app.live.ui.wish.model.WishGiftItem
import qsbk.app.live.ui.wish.widget.WishEntranceLabelView
import qsbk.app.live.ui.wish.widget.WishGiftAnimView

class WishGiftPresenter(val activity: LiveBaseActivity) : LivePresenter(activity),
    View.OnClickListener {

    companion object {
        @JvmStatic
        fun of(activity: LiveBaseActivity): WishGiftPresenter = WishGiftPresenter(activity)
    }

    var mWishEntranceLabelView: WishEntranceLabelView? = null
    var mWishGiftAnimView: WishGiftAnimView? = null

    // 愿望礼物入口动画是否已经执行了，控制只执行一次显示动画。
    private var isWishGiftEntranceAnimDone = false

    /**
     * Gift ids already reported as completed, so each completion is logged once for each wish.
     */
    private val mWishCompletedWishGift = ArrayList<Long>()

    init {
        // 愿望礼物入口
        mWishEntranceLabelView =
            activity.findViewById<WishEntranceLabelView>(R.id.wish_anchor_view)?.apply {
                this.setOnClickListener(this@WishGiftPresenter)
            }

        // 愿望礼物动画
        mWishGiftAnimView = findViewById<WishGiftAnimView>(R.id.wish_gift_anim_view)?.apply {
            setLiveMessageListener(activity)
            // Registers the animation view as an observer of the activity's lifecycle.
            activity.lifecycle.addObserver(this)
        }
    }

    fun initWishEntranceLabelView(room: LiveRoom?) {
        if (room == null) return
        // A room whose status is 0 leaves the entrance untouched.
        if (room.roomStatus != null && room.roomStatus!!.status == 0) {
            return
        }
        initWishEntranceLabelView(mWishEntranceLabelView, room.wishGiftConfig)
    }

    override fun onClick(v: View?) {
        Tracker.onClick(v)
        when (v?.id) {
            R.id.wish_anchor_view -> {
                // Fast repeated taps are dropped, so only one dialog opens.
                if (AppHelper.isFastDoubleClick()) return
                doShowWishGiftDialog(mWishEntranceLabelView, from = 1)
                // Modes 1 and 2 log an icon click. Any other mode logs a set-wish click, and only
                // for the anchor.
                when (mWishEntranceLabelView?.mode) {
                    1, 2 -> {
                        LiveStat.WishStat.statMobileWishIconClick()
                    }
                    else -> {
                        if (isAnchor()) {
                            LiveStat.WishStat.statMobileWishSetClick()
                        }
                    }
                }
            }
        }
    }

    override fun filterMessage(message: LiveMessage?): Boolean {
        if (message == null) return super.filterMessage(message)
        when (message.messageType) {
            160 -> {
                updateWishGiftView(mWishEntranceLabelView, message)
                // PK模式下需要更新PK时的愿望礼物入口信息
                updateWishGiftView(activity.mPkPresenter.mWishEntranceLabelView, message)
                // Every type-160 message is treated as a LiveWishUpdateMessage; any other class
                // makes this cast throw.
                message as LiveWishUpdateMessage
                // 如果愿望礼物无效，清空已完成愿望记录。
                if (!message.isValid) {
                    // Clearing the record lets the same gift ids be logged again when a later wish
                    // completes them.
                    mWishCompletedWishGift.clear()
                } else {
                    if (isAnchor()) {
                        message.wishGiftItems?.forEach {
                            // For example, if gift 5 shows as completed in two successive updates,
                            // the stat is sent only for the first one.
                            if (it.isCompleted() && !mWishCompletedWishGift.contains(it.giftId)) {
                                LiveStat.WishStat.statMobileWishFinishClick(it)
                                mWishCompletedWishGift.add(it.giftId)
                            }
                        }
                    }
                }
            }
            161 -> {
                if (message is LiveWishAnimMessage) {
                    mWishGiftAnimView?.show(message)
                }
            }
        }
        return super.filterMessage(message)
    }

    private fun updateWishGiftView(view: WishEntranceLabelView?, message: LiveMessage?) {
        if (view == null) return
        message as LiveWishUpdateMessage
        if (message.isValid) {
            view.updateProgress(isAnchor(), message.wishGiftItems)
        } else {
            // Clears the current wish in the room's config as well, so a later
            // initWishEntranceLabelView sees no wish.
            activity.mLiveRoom?.wishGiftConfig?.updateCurWish(null)
            view.reset(isAnchor())
        }
    }

    /**
     * For an expired wish, users get a toast and no dialog. For the anchor, the stale wish is
     * dropped from the config before the dialog opens.
     */
    fun doShowWishGiftDialog(expired: Boolean, from: Int) {
        if (expired) {
            if (!isAnchor()) {
                ToastUtils.Short(R.string.wish_gift_expired)
                return
            }
            if (activity.mLiveRoom?.wishGiftConfig?.hasWish() == true) {
                activity.mLiveRoom?.wishGiftConfig?.updateCurWish(null)
            }
        }

        doShowWishGiftDialog(mWishEntranceLabelView, from = from)
    }

    fun initWishEntranceLabelView(
        view: WishEntranceLabelView?,
        config: WishGiftConfig?
    ) {
        if (view == null) return

        if (config == null) {
            view.extGone()
            return
        }

        // The anchor always sees the entrance, in progress mode if a wish exists and in make-wish
        // mode otherwise.
        if (isAnchor()) {
            view.extVisible()
            if (config.hasWish()) {
                view.anchorWishProgressMode(config.curWish!!)
            } else {
                view.anchorMakeWishMode()
            }
        } else {
            // 用户版：有愿望礼物才显示入口
            if (config.hasWish()) {
                view.extVisible()
                view.userWishProgressMode(
                    config.curWish!!,
                    isWishGiftEntranceAnimDone
                ) {
                    // Set once the entrance animation has run, so later progress updates skip it
                    // until removeWidget resets the flag.
                    isWishGiftEntranceAnimDone = true
                }
            } else {
                view.extGone()
            }
        }
    }

    fun showAnchorMakeWishGiftGuide(room: LiveRoom?) {
        if (mActivity == null) return
        // The guide's only way out is a tap on the entrance, so an entrance not on screen gets no guide.
        if (mWishEntranceLabelView?.isShown != true) return
        if (!isAnchor()) return
        if (room?.wishGiftConfig?.hasWish() == true) return
        WishGiftGuide.of().guideAnchorMakeWishGift(mActivity, mWishEntranceLabelView)
    }

    fun doShowWishGiftDialog(view: WishEntranceLabelView?, from: Int) {
        val wishEntranceLabelView = view ?: return
        // The anchor's dialog needs the room's config, so without it nothing opens.
        if (isAnchor() && activity.mLiveRoom?.wishGiftConfig == null) return
        // 未登录的情况，主动拉起登录框
        if (mActivity.forwardIfNotLogin()) {
            return
        }
        // Uses invisible rather than gone, so the label keeps its layout space while the dialog is
        // up.
        wishEntranceLabelView.extInvisible()
        (if (isAnchor()) {
            WishDialog.anchor(
                activity.anchor,
                activity.mLiveRoom?.wishGiftConfig
            ).setOnWishDialogListener(object : WishDialog.WishDialogListener {

                override fun onWishGiftAssistClick(data: GiftData) {}

                override fun onWishGiftMakeClick(items: List<WishGiftItem>) {
                    // Updates the local config and label as soon as publish is tapped, without
                    // waiting for the next type-160 message.
                    activity.mLiveRoom.wishGiftConfig?.updateCurWish(items)
                    // 点击确认发布按钮后，更新本端的进度
                    wishEntranceLabelView.updateProgress(true, items)
                }
            })
        } else {
            WishDialog.userProgress(activity.anchor, from).setOnWishDialogListener(
                object : WishDialog.WishDialogListener {
                    override fun onWishGiftMakeClick(items: List<WishGiftItem>) {}
                    override fun onWishGiftAssistClick(data: GiftData) {
                        // Opens the gift sender with the assisted gift preselected.
                        activity.mGiftSendPresenter.showChooseGiftId(data.id)
                        LiveStat.WishStat.statMobileWishAssistClick()
                    }
                })
        }).setOnDismissListener {
            // The entrance comes back only if the room still has a wish config when the dialog
            // closes.
            if (activity.mLiveRoom?.wishGiftConfig != null) {
                wishEntranceLabelView.extVisible()
            }
        }.show(activity)

    }

    fun removeWidget() {
        // Resetting the flag lets the entrance animation play again the next time a user's
        // progress mode is shown.
        isWishGiftEntranceAnimDone = false
        mWishEntranceLabelView?.reset(activity.isAnchor())
        hide()
    }

    fun hide() {
        mWishEntranceLabelView?.extGone()
        mWishGiftAnimView?.extGone()
    }
}
