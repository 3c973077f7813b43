/*
 * Shows a first-recharge button and its countdown after a live message of type 61 arrives, and
 * hands the message back to the caller when the button is tapped. The message's webUrl "countdown"
 * query value, in milliseconds, starts a one-second CountDownTimer that updates leftTime and the
 * label. onResume makes the button visible while needShowRecharge is set. dismissRunnable hides it
 * again, scheduled ten seconds after the countdown ends. On tap, the remaining time is written
 * back into the URL before the message goes to the callback block.
 */
package qsbk.app.live.presenter

import android.net.Uri
import android.os.CountDownTimer
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.lifecycle.LifecycleOwner
import com.facebook.common.util.UriUtil
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.drawee.view.SimpleDraweeView
import qsbk.app.core.ext.uri
import app.core.stat.StatLogger
import qsbk.app.core.utils.TimeUtils
import qsbk.app.live.R
import qsbk.app.live.model.LiveActivityMessage
import qsbk.app.live.model.LiveMessage
import qsbk.app.live.ui.LiveBaseActivity

/**
 * 活动首充
 */
class FirstRechargePresenter(
    activity: LiveBaseActivity,
    block: (LiveActivityMessage?) -> Unit
) : LivePresenter(activity) {

    // 充值
    private var mRechargeLL: FrameLayout? = null
    private var mRechargeIV: SimpleDraweeView? = null
    private var mRechargeTV: TextView? = null

    //首充按钮
    private var mMessage: LiveActivityMessage? = null

    //倒计时
    private var countDownTimer: CountDownTimer? = null

    //是否要展示首充按钮
    private var needShowRecharge = false

    //剩余时间
    private var leftTime: Long = 0

    init {
        //首充
        mRechargeLL = activity.findViewById(R.id.ll_promote_first_charge)
        mRechargeIV = activity.findViewById(R.id.iv_first_charge)
        mRechargeTV = activity.findViewById(R.id.tv_first_charge_count_down)
        //首充
        mRechargeLL?.setOnClickListener {
            // The URL is rebuilt in place: the query is cleared and every parameter is appended
            // again in its original order, and only "countdown" is swapped for the remaining time.
            // For example, leftTime 5000 gives countdown=4000, and leftTime 800 gives -1.
            mMessage?.webUrl?.let { url ->
                uri(url)?.let { uri ->
                    val countDown = if (leftTime > 1000L) leftTime - 1000L else -1L
                    val builder = uri.buildUpon() ?: return@let
                    builder.clearQuery()
                    uri.queryParameterNames?.forEach {
                        builder.appendQueryParameter(
                            it,
                            if ("countdown" == it) countDown.toString() else uri.getQueryParameter(it)
                        )
                    }

                    mMessage?.content?.webUrl = builder.build().toString()
                    // Cancels any pending auto-hide, and keeps needShowRecharge true, so the
                    // button comes back on the next onResume.
                    removeDelayed(dismissRunnable)
                    needShowRecharge = true
                    StatLogger.onEvent("web_first_countdown_click")
                }
            }
            // Runs on every tap, even when no URL could be parsed, and then hides the button.
            block.invoke(mMessage)
            mRechargeLL?.visibility = View.GONE
        }
        mRechargeLL?.visibility = View.GONE
        mRechargeTV?.visibility = View.GONE
    }

    /**
     * Any earlier timer is cancelled first, so a second type-61 message restarts the countdown
     * instead of running two timers on the same label.
     */
    private fun countDown(duration: Long) {
        cancelTimer()
        mRechargeTV?.visibility = View.VISIBLE
        countDownTimer = object : CountDownTimer(duration, 1000) {
            override fun onFinish() {
                leftTime = 0
                mRechargeTV?.visibility = View.GONE
                // Once time runs out, the button stays for ten more seconds before dismissRunnable
                // hides it.
                postDelayed(dismissRunnable, 10 * 1000)
            }

            override fun onTick(millisUntilFinished: Long) {
                leftTime = millisUntilFinished
                // Whole seconds are formatted, so 65000 ms shows as a 65-second duration.
                val time = millisUntilFinished / 1000
                mRechargeTV?.text = TimeUtils.formatDuration(time)
            }
        }
        countDownTimer?.start()
        //gif
        mRechargeIV?.let {
            val draweeController = Fresco.newDraweeControllerBuilder()
                .setUri(UriUtil.getUriForResourceId(R.raw.ic_first_recharge))
                .setAutoPlayAnimations(true)
                .setOldController(it.controller)
                .build()
            mRechargeIV?.controller = draweeController
        }
    }

    fun cancelTimer() {
        countDownTimer?.cancel()
        countDownTimer = null
    }

    override fun filterMessage(message: LiveMessage?): Boolean {
        if (61 == message?.messageType) {
            //展示按钮
            postDelayed(Runnable {
                // Runs one second after the message. It records the message and the flag but does
                // not change visibility; the button shows on the next onResume. A missing or
                // non-numeric countdown leaves no timer running.
                show@ (message as? LiveActivityMessage)?.apply {
                    var countDown: String? = null
                    webUrl?.let { url ->
                        uri(url)?.let { uri ->
                            countDown = uri.getQueryParameter("countdown")
                        }
                    }
                    needShowRecharge = true
                    mMessage = this
                    countDown?.let {
                        val millis = it.toLongOrNull()
                        millis?.let {
                            countDown(it)
                        }
                    }
                }
            }, 1000)
        }
        return super.filterMessage(message)
    }

    override fun onDestroy(owner: LifecycleOwner) {
        needShowRecharge = false
        cancelTimer()
        super.onDestroy(owner)
    }

    override fun onResume(owner: LifecycleOwner) {
        super.onResume(owner)
        if (needShowRecharge) {
            showRecharge()
            // With no time left, for example after the countdown finished in the background, the
            // redisplayed button is hidden again after ten seconds.
            if (leftTime <= 0) {
                postDelayed(dismissRunnable, 10 * 1000)
            }
        }
    }

    fun reset() {
        cancelTimer()
        needShowRecharge = false
        mRechargeLL?.visibility = View.GONE
    }

    private fun showRecharge() {
        mRechargeLL?.visibility = View.VISIBLE
        StatLogger.onEvent("web_first_countdown_expose")
    }

    val dismissRunnable = Runnable {
        needShowRecharge = false
        mRechargeLL?.visibility = View.GONE
    }

}
