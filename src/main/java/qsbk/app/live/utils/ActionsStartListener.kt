/*
 * Prepares the action row just as the padding animation starts. It swaps the accost button's space
 * for the same amount of right padding, so hiding the button causes no jump. When a video
 * container is shown, it pins the video container's width so that only the message container grows
 * as the padding shrinks.
 */
package qsbk.app.live.utils

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.View
import android.widget.LinearLayout

class ActionsStartListener(private val actionContainers: LinearLayout, private val actionGap: Int,
                           private val accostContainer: View, private val videoContainer: View?,
                           private val msgContainer: View): AnimatorListenerAdapter() {

    override fun onAnimationStart(animation: Animator) {
        // Padding grows by exactly actionGap at the moment the button goes GONE, so the message
        // container's right edge stays where it was.
        actionContainers.setPadding(actionContainers.paddingLeft, actionContainers.paddingTop,
                actionContainers.paddingRight + actionGap, actionContainers.paddingBottom)
        accostContainer.visibility = View.GONE
        // 视频容器可见时固定其宽度，由消息容器占用剩余空间
        if (videoContainer != null && videoContainer.visibility == View.VISIBLE) {
            (videoContainer.layoutParams as LinearLayout.LayoutParams).apply {
                // The width is the current measured pixel width, read before weight is cleared, so
                // the video container keeps its on-screen size.
                width = videoContainer.width
                weight = 0f
            }.run { videoContainer.layoutParams = this }
            (msgContainer.layoutParams as LinearLayout.LayoutParams).apply {
                // With weight 1, the message container takes up the width freed as the padding
                // animates back down.
                weight = 1f
            }.run { msgContainer.layoutParams = this }
        }
    }
}
