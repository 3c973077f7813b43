/*
 * Plays unlock animations on visible gift cells of one gift category page once scrolling has
 * settled. Pager page selections and RecyclerView scroll-idle events both schedule one shared
 * runnable, 500 ms later, on the RecyclerView. That runnable acts only while the selected pager
 * page equals this helper's categoryIndex. It then starts the animation on fully visible
 * GiftItemView children whose gift TemplateUtils reports as newly unlocked. The LiveGiftBox
 * lifecycle drives the rest: onCreate attaches the scroll listener, onStart schedules a run,
 * onStop cancels and stops animations, and onDestroy detaches the listeners and drops the
 * RecyclerView.
 */
package qsbk.app.live.widget.gift

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.RecyclerView
import qsbk.app.core.ext.DefaultOnPageChangeListener
import qsbk.app.core.utils.RemixLogger
import qsbk.app.core.utils.TemplateUtils
import qsbk.app.live.widget.gridpager.GridPagerLayoutManager

class GiftBoxUnlockAutoAnimHelper private constructor (val categoryIndex: Int, var mRecyclerView: RecyclerView?, box: LiveGiftBox): DefaultLifecycleObserver {


    private val mViewPager = box.viewPager

    /**
     * Starts at the pager's current page, then follows page selections.
     */
    private var mCurCategoryIndex = box.viewPager.currentItem

    /**
     * Gift ids whose unlock animation was started; written in autoPlayTargetAnim and cleared on
     * every onStop.
     */
    private val mSessionNewUnlockGiftMap = HashMap<Long, Boolean>()

    /**
     * Nullable so onDestroy can drop it after unregistering; only onPageSelected adds behavior,
     * updating the current page and rescheduling the run.
     */
    private var mDefaultOnPageChangeListener: DefaultOnPageChangeListener? = object :
        DefaultOnPageChangeListener {
        override fun onPageScrollStateChanged(state: Int) {
            super.onPageScrollStateChanged(state)
        }

        override fun onPageScrolled(
            position: Int,
            positionOffset: Float,
            positionOffsetPixels: Int
        ) {
            super.onPageScrolled(position, positionOffset, positionOffsetPixels)
 
        }

        override fun onPageSelected(position: Int) {
            super.onPageSelected(position)
            mCurCategoryIndex = position
            delayAutoPlayTargetVideo()
        }

    }

    /**
     * Only the idle state schedules the animation; any other state cancels a pending run so
     * nothing starts mid-scroll.
     */
    private val mScrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            super.onScrollStateChanged(recyclerView, newState)
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                RemixLogger.info(
                    TAG,
                    "[categoryIndex=$categoryIndex] RecyclerView(${recyclerView.tag})onScrollStateChanged(SCROLL_STATE_IDLE) delayAutoPlayTargetVideo")
                delayAutoPlayTargetVideo()
            } else {
                recyclerView.removeCallbacks(mAutoPlayTargetAnimRunnable)
            }
        }
    }

    private fun setupCallbacks() {
        mRecyclerView?.addOnScrollListener(mScrollListener)
    }

    private fun destroyCallbacks() {
        mRecyclerView?.removeOnScrollListener(mScrollListener)
    }

    private val mDataObserver: RecyclerView.AdapterDataObserver = object : RecyclerView.AdapterDataObserver() {
        override fun onChanged() {
        }

        override fun onItemRangeChanged(positionStart: Int, itemCount: Int) {
        }

        override fun onItemRangeRemoved(positionStart: Int, itemCount: Int) {
        }
    }

    /**
     * A single runnable instance, so removeCallbacks can cancel exactly the one that was posted.
     */
    private val mAutoPlayTargetAnimRunnable = Runnable { autoPlayTargetAnim() }

    /**
     * The page listener is registered at construction, while the scroll listener waits for
     * onCreate.
     */
    init {
        mDefaultOnPageChangeListener?.let { box.viewPager.addOnPageChangeListener(it) }
    }

    /**
     * Checks layout-manager children 0 until 2 * onePageSize and keeps those lying wholly within
     * the RecyclerView's width; with onePageSize 8, children 0 through 15 are checked, and indices
     * past the child count yield null and are skipped.
     */
    private fun findTargetViewList(): List<GiftItemView> {
        val recyclerView = mRecyclerView
        val tempList = mutableListOf<GiftItemView>()
        if (recyclerView == null) return tempList

        val layoutManager = recyclerView.layoutManager as? GridPagerLayoutManager ?: return tempList

        val onePageSize = layoutManager.onePageSize
        val currentPageIndex = layoutManager.currentPageIndex
        val start = 0
        //屏幕上展示的总是当前索引的一页+下一页
        val end = start + 2 * onePageSize

        // An onePageSize of 0 gives end 0, which skips the scan and returns an empty list.
        if (end > 0) {
            for (i in 0 until end) {
                val child = layoutManager.getChildAt(i) as? GiftItemView
                //判断是否画面屏幕可见
                if (child != null && child.left >= 0 && child.right <= recyclerView.width) {
                    tempList.add(child)
                }
            }
        }
        RemixLogger.verbose(
            TAG,
            "[categoryIndex=${categoryIndex}] findTargetViewList currentPageIndex=${currentPageIndex}，" +
                    "start=${start}，end=${end}，targetList.size=${tempList.size}" +
                    "(${tempList.joinToString(transform = {it.getItemData()?.giftName ?:""})})"
        )
        return tempList
    }

    private fun autoPlayTargetAnim() {
        // 仅当自己页面是current才生效
        if (mCurCategoryIndex != categoryIndex) {
            RemixLogger.warn(
                TAG,
                "[categoryIndex=$categoryIndex] autoPlayTargetVideo failed not current page , mCurCategoryIndex=${mCurCategoryIndex}. "
            )
            return
        }

        val targetList = findTargetViewList()
        targetList.forEach { child ->
            val itemData = child.getItemData() ?: return@forEach

            val giftId = itemData.giftId
            if(TemplateUtils.instance().isNewUnlockGift(giftId)) {
                RemixLogger.info(TAG, "[categoryIndex=${categoryIndex}] autoPlayTargetVideo start unLockAnim. ${giftId}(${itemData.giftName})")
                child.startUnLockAnim()

                mSessionNewUnlockGiftMap[giftId] = true//缓存这场直播间已播放解锁动画的礼物
            }

        }
    }

    /**
     * Removing before posting collapses rapid triggers into a single run 500 ms after the last
     * one; with no RecyclerView, nothing is scheduled.
     */
    private fun delayAutoPlayTargetVideo() {
        if (mRecyclerView != null) {
            mRecyclerView?.removeCallbacks(mAutoPlayTargetAnimRunnable)
            mRecyclerView?.postDelayed(mAutoPlayTargetAnimRunnable, 500L)
        }
    }


    /**
     * Cancels any pending run, then stops the unlock animation on every visible cell, not only on
     * new-unlock ones.
     */
    private fun stopPlayTargetAnim() {
        mRecyclerView?.removeCallbacks(mAutoPlayTargetAnimRunnable)
        val targetList = findTargetViewList()
        targetList.forEach { child ->
            if(TemplateUtils.instance().isNewUnlockGift(child.getItemData()?.giftId ?: 0L)) {
                RemixLogger.warn(TAG, "[categoryIndex=${categoryIndex}] stopPlayTargetVideo ${child.getItemData()?.giftId}(${child.getItemData()?.giftName})")
            }
            child.stopUnLockAnim()
        }
    }

    override fun onCreate(owner: LifecycleOwner) {
        super.onCreate(owner)
        setupCallbacks()
    }
    /**
     * Schedules a run each time the owner starts, so returning to the screen replays animations
     * for gifts that are still newly unlocked.
     */
    override fun onStart(owner: LifecycleOwner) {
        super.onStart(owner)
        RemixLogger.debug(TAG, "[categoryIndex=${categoryIndex}] GiftBoxUnlockAutoAnimHelper onStart autoPlayTargetVideo.")
        delayAutoPlayTargetVideo()
    }

    override fun onStop(owner: LifecycleOwner) {
        super.onPause(owner)
        RemixLogger.warn(TAG, "[categoryIndex=${categoryIndex}] GiftBoxUnlockAutoAnimHelper onStop stopPlayTargetVideo.")
        stopPlayTargetAnim()

        // Clearing here limits the played-gift record to one started period of the owner.
        mSessionNewUnlockGiftMap.clear()
    }

    override fun onDestroy(owner: LifecycleOwner) {
        super.onDestroy(owner)
        RemixLogger.error(TAG, " [categoryIndex=${categoryIndex}] GiftBoxUnlockAutoAnimHelper onDestroy destroyCallbacks mRecyclerView=null.")
        destroyCallbacks()
        // Uses mViewPager, captured at construction, to unregister the page listener.
        mDefaultOnPageChangeListener?.let { mViewPager.removeOnPageChangeListener(it) }
        mDefaultOnPageChangeListener = null
        // Dropping the reference also turns later delayAutoPlayTargetVideo and findTargetViewList
        // calls into no-ops.
        mRecyclerView = null
    }


    companion object {

        private const val TAG = "gift"

        /**
         * Registers the new helper on the box's lifecycle; an androidx LifecycleRegistry replays
         * missed events, so adding it after the box is created still delivers onCreate and
         * attaches the scroll listener.
         */
        @JvmStatic
        fun of(liveGiftBox: LiveGiftBox, view: RecyclerView?, categoryIndex: Int): GiftBoxUnlockAutoAnimHelper {
            RemixLogger.warn(TAG, "GiftBoxUnlockAutoAnimHelper of() [categoryIndex=$categoryIndex].")
            return GiftBoxUnlockAutoAnimHelper(categoryIndex,
                view, liveGiftBox).apply {
                liveGiftBox.lifecycle.addObserver(this)
            }
        }
    }
}
