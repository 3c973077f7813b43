/*
 * Runs the second stage of the accost effect once the button's shrink animation ends. It starts
 * the track flight through AccostAnimHelper.playTrackAnim, and at the same time animates the
 * action row's right padding from initActionPadding + actionGap back to initActionPadding.
 * ActionsStartListener adds the gap and hides the button at the start of that animation, so the
 * row first keeps the button's space as padding and then gives it back smoothly.
 */
package qsbk.app.live.utils

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.app.Activity
import android.view.View
import android.widget.LinearLayout

class ActionsEndListener(
        private val activity: Activity,
        private val hiLocationArr: IntArray,
        private val hiSizeArr: IntArray,
        private val destView: View,
        private val controlX: Int,
        private val controlY: Int,
        private val trackScale: Float,
        private val trackAnimDuration: Long,
        private val end: (() -> Unit)?,
        private val actionGap: Int,
        private val actionAnimDuration: Long,
        private val actionContainers: LinearLayout,
        private val accostContainer: View,
        private val videoContainer: View?,
        private val msgContainer: View,
        private val initActionPadding: Int): AnimatorListenerAdapter() {

    /**
     * The flight and the padding animation start together, so they run in parallel.
     */
    override fun onAnimationEnd(animation: Animator) {
        // 播放拖尾动画
        AccostAnimHelper.playTrackAnim(activity, hiLocationArr, hiSizeArr, destView, controlX, controlY, trackScale, trackAnimDuration, end)
        // 播放布局变动动画
        ValueAnimator.ofInt(actionGap, 0).apply {
            duration = actionAnimDuration
            addListener(ActionsStartListener(actionContainers, actionGap, accostContainer, videoContainer, msgContainer))
            addUpdateListener {
                // The value is an Int because the animator was built with ofInt.
                val actionPaddingRight = it.animatedValue as Int
                actionContainers.setPadding(actionContainers.paddingLeft, actionContainers.paddingTop,
                        actionPaddingRight + initActionPadding, actionContainers.paddingBottom)
            }
        }.start()
    }
}
