/*
 * Shows mLimit adapter items at a time and periodically slides them upward to reveal the next
 * group. Two containers swap roles: the current one is visible, and the other sits below it
 * holding the next items. Each flip moves both up by the view's height, swaps them and refills the
 * new lower one from the adapter. Filling and flipping are posted to a main-looper Handler and
 * gated by isCancel. Lifecycle binding pauses on stop and restarts on start.
 */
package qsbk.app.core.widget.flipper

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner

import qsbk.app.core.R
import qsbk.app.core.ext.linearParamsMatchWrap
import qsbk.app.core.utils.RemixLogger

class VerticalFlipperView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr), DefaultLifecycleObserver {

    companion object {
        private const val TAG = "VerticalFlipperView"

        private const val MSG_SET_DATA = 1
        private const val MSG_SCROLL = 2
        private const val MSG_UPDATE_DATA = 3
    }

    /**
     * 适配器
     */
    private var mVerticalFlipperAdapter: Adapter? = null

    /**
     * 最大显示条数
     */
    private var mLimit: Int = 1

    /**
     * Holds a child from the outgoing container after a flip. It is offered to the adapter's
     * getView for reuse and cleared after one slot.
     */
    private var mScrappedView: View? = null

    /**
     * 数据是否绑定
     */
    private var isBoundData: Boolean = false
    /**
     * 是否结束动画
     */
    private var isCancel: Boolean = false
    /**
     * 数据绑定索引
     */
    private var mDataIndex: Int = 0
    /**
     * Refers to whichever container is on screen now, not to a fixed layout id, because the two
     * references are swapped after each flip.
     */
    private var mFlContentNow: LinearLayout
    private var mFlContentDown: LinearLayout
    /**
     * 切换动画时长
     */
    private var mDurationTime: Long = 0
    /**
     * 切换动画间隔时长
     */
    private var mPeriodTime: Long = 0
    /**
     * Posting through this handler keeps fills and flips on the UI thread, and lets pending flips
     * be cancelled with removeMessages.
     */
    @SuppressLint("HandlerLeak")
    private val mHandler: Handler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                MSG_SET_DATA -> boundData()
                MSG_SCROLL -> startFlipperAnimation()
            }
        }
    }

    init {
        LayoutInflater.from(context)
            .inflate(R.layout.layout_vertical_flipper, this, true)
        mFlContentNow = findViewById<LinearLayout>(R.id.fl_content1)!!
        mFlContentDown = findViewById<LinearLayout>(R.id.fl_content2)!!
        // 1 is LinearLayout.VERTICAL.
        orientation = 1
        if (attrs != null) {
            val typedArray = context.obtainStyledAttributes(attrs, R.styleable.VerticalFlipperView)
            try {
                // Without attributes, mLimit stays 1 but both durations stay 0.
                mLimit = typedArray.getInt(R.styleable.VerticalFlipperView_limit, 1)
                mDurationTime = typedArray.getInt(R.styleable.VerticalFlipperView_durationTime, 1000)
                    .toLong()
                mPeriodTime = typedArray.getInt(R.styleable.VerticalFlipperView_periodTime, 1000)
                    .toLong()
            } finally {
                typedArray.recycle()
            }
        }
    }

    /**
     * On the first bind, fills the visible container; every call then fills the hidden one with
     * the next mLimit items, wrapping mDataIndex to 0. Example with 3 items and limit 2: the first
     * call shows 0,1 and queues 2,0, and the next call queues 1,2.
     */
    private fun boundData() {
        mVerticalFlipperAdapter?.let {
            if (it.getCount() <= 0) {
                return
            }
            if (!isBoundData) {
                isBoundData = true
                //填充显示内容
                mFlContentNow.removeAllViews()
                for (i in 0 until mLimit) {
                    if (mDataIndex >= it.getCount()) {
                        mDataIndex = 0
                    }
                    val childView = it.getView(mScrappedView, mFlContentNow, mDataIndex)
                    // Detached first, because addView rejects a view that already has a parent.
                    if (childView.parent != null) {
                        (childView.parent as? ViewGroup)?.removeView(childView)
                    }
                    mFlContentNow.addView(
                        childView, linearParamsMatchWrap
                    )
                    mDataIndex++
                }
            }
            mFlContentDown.removeAllViews()
            for (i in 0 until mLimit) {
                if (mDataIndex >= it.getCount()) {
                    mDataIndex = 0
                }
                val childView = it.getView(mScrappedView, mFlContentDown, mDataIndex)
                // The scrapped view can fill only one slot.
                mScrappedView = null
                if (childView.parent != null) {
                    (childView.parent as? ViewGroup)?.removeView(childView)
                }
                mFlContentDown.addView(
                    childView, linearParamsMatchWrap
                )
                mDataIndex++
            }
        }
    }

    private fun startFlipperAnimation() {
        // Drops any queued flip so that only one cycle is pending. When paused, it returns without
        // scheduling anything, which ends the loop until startScroll.
        mHandler.removeMessages(MSG_SCROLL)
        if (isCancel) {
            RemixLogger.e(TAG, "startFlipperAnimation err isCancel. isCancel=$isCancel")
            return
        }
        // Both containers rise by the view's height together: the visible one leaves through the
        // top while the hidden one moves into place.
        val aniNowIn = ObjectAnimator.ofFloat(
            mFlContentNow,
            View.Y,
            mFlContentNow.y,
            mFlContentNow.y - height
        )
        val aniNextOpt = ObjectAnimator.ofFloat(
            mFlContentDown,
            View.Y,
            mFlContentDown.y,
            mFlContentDown.y - height
        )
        val animatorSet = AnimatorSet()
        animatorSet.duration = mDurationTime
        animatorSet.playTogether(aniNowIn, aniNextOpt)
        animatorSet.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                super.onAnimationEnd(animation)
                //复原
                // 回收第一个子 view，供 getView 复用
                if (mFlContentNow.childCount > 0) {
                    // Taken before the swap; its container becomes the hidden one, which boundData
                    // then empties and refills, offering this view for reuse.
                    mScrappedView = mFlContentNow.getChildAt(0)
                }
                // Returns the old visible container to below the view, then swaps the references,
                // restoring the starting layout with new contents.
                mFlContentNow.y = height.toFloat()
                mFlContentDown.y = 0f
                val temp = mFlContentNow
                mFlContentNow = mFlContentDown
                mFlContentDown = temp
                boundData()
                mHandler.removeMessages(MSG_SCROLL)
                // The next flip comes mPeriodTime after this one ends, so each cycle takes the
                // duration plus the period.
                mHandler.sendEmptyMessageDelayed(MSG_SCROLL, mPeriodTime)
            }
        })
        animatorSet.start()
    }

    fun bindLifecycle(owner: LifecycleOwner?): VerticalFlipperView {
        owner?.lifecycle?.addObserver(this)
        return this
    }

    /**
     * Returns the visible container's children first, then the hidden one's; the cast to T is
     * unchecked.
     */
    fun <T : View> getContentView(): List<T> {
        return ArrayList<T>().apply {
            for (childIndex in 0 until mFlContentNow.childCount) {
                mFlContentNow.getChildAt(childIndex)?.let {
                    @Suppress("UNCHECKED_CAST")
                    add(it as T)
                }
            }
            for (childIndex in 0 until mFlContentDown.childCount) {
                mFlContentDown.getChildAt(childIndex)?.let {
                    @Suppress("UNCHECKED_CAST")
                    add(it as T)
                }
            }
        }
    }

    fun getNowContent(): LinearLayout? {
        return mFlContentNow
    }

    override fun onCreate(owner: LifecycleOwner) {
        super.onCreate(owner)
    }

    override fun onStart(owner: LifecycleOwner) {
        super.onStart(owner)
        // Acts only after a pause such as onStop. On a first start isCancel is false, so scrolling
        // must be started explicitly.
        if (isCancel) {
            startScroll()
        }

    }

    override fun onResume(owner: LifecycleOwner) {
        super.onResume(owner)
    }

    override fun onPause(owner: LifecycleOwner) {
        super.onPause(owner)
    }

    override fun onStop(owner: LifecycleOwner) {
        super.onStop(owner)
        pauseScroll()

    }

    override fun onDestroy(owner: LifecycleOwner) {
        super.onDestroy(owner)
        // Discards pending fills and flips so nothing runs after destroy.
        mHandler.removeCallbacksAndMessages(null)
        mScrappedView = null
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // Halves the height LinearLayout measured; each flip moves the containers by this halved
        // height.
        setMeasuredDimension(measuredWidth, measuredHeight / 2)
    }

    /**
     * 暂停滚动
     */
    fun pauseScroll() {
        // Only sets the flag: a running animation still finishes and refills, and the flip it
        // schedules stops at the isCancel check. Position and bound data are kept.
        isCancel = true
    }

    fun setAdapter(adapter: Adapter): VerticalFlipperView {
        mVerticalFlipperAdapter = adapter
        // Filling is posted, not run inline, and flipping waits for startScroll.
        mHandler.sendEmptyMessage(MSG_SET_DATA)
        return this
    }

    /**
     * 开始滚动
     */
    fun startScroll() {
        // Does nothing without an adapter or items. A single item is bound but never flipped.
        mVerticalFlipperAdapter?.let {
            if (it.getCount() <= 0) {
                return
            }
            if (!isBoundData) {
                mHandler.sendEmptyMessage(MSG_SET_DATA)
            }
            isCancel = false
            if (it.getCount() > 1) {
                mHandler.removeMessages(MSG_SCROLL)
                mHandler.sendEmptyMessageDelayed(MSG_SCROLL, mPeriodTime)
            }
        }
    }

    /**
     * 停止滚动
     */
    fun stopScroll() {
        // Resets the index and bound flag so the next fill starts again from item 0; the views
        // already shown stay until then.
        isCancel = true
        mDataIndex = 0
        isBoundData = false
        mScrappedView = null
    }

    /**
     * getView gets the recycled view or null, the container being filled, and a position in 0
     * until getCount.
     */
    abstract class Adapter(val verticalFlipperView: VerticalFlipperView) {
        /**
         * 获取item个数
         */
        abstract fun getCount(): Int

        /**
         * 创建view
         *
         * @param scrappedView 回收的view
         */
        abstract fun getView(
            scrappedView: View?,
            parent: ViewGroup,
            position: Int
        ): View
    }
}
