/*
 * Plays the accost greeting effect: a randomly chosen track image flies along a quadratic Bézier
 * curve from a source view to a destination view while a delayed bubble sound and a vibration are
 * started. One public entry point starts the flight at once from the source view's window
 * position. The other two first shrink the accost button away and pass everything to
 * ActionsEndListener, which starts the flight and collapses the action row's padding. The track
 * image lives in the activity's decor view only for the flight and is removed before the optional
 * end callback runs.
 */
package qsbk.app.live.utils

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.app.Activity
import android.graphics.Point
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.annotation.DrawableRes
import com.blankj.utilcode.util.SizeUtils
import com.facebook.common.util.UriUtil
import qsbk.app.core.utils.AppHelper
import qsbk.app.core.utils.SoundPlayer
import qsbk.app.live.R

@Suppress("unused")
object AccostAnimHelper {

    /**
     * 和ovo梦话列表动效
     */
    @JvmStatic
    fun playAccostAnimOfOvoList(activity: Activity, srcView: View, destView: View, end: (() -> Unit)? = null) {
        // The source position is read once, before anything moves, and only its center is used as
        // the start point.
        val srcLocationArr = IntArray(2)
        srcView.getLocationInWindow(srcLocationArr)
        val srcSizeArr = IntArray(2).apply {
            this[0] = srcView.width
            this[1] = srcView.height
        }
        // The control point lies 100 px left of the midpoint and 200 px above the start. A scale
        // of 0.6 gives a 60 dp track, and the flight takes the default 600 ms.
        playTrackAnim(activity, srcLocationArr, srcSizeArr, destView, 100, 200, 0.6f, end = end)
        playBubbleSound()
        playVibrator()
    }

    /**
     * 和ovo梦话列表且正在视频时动效
     */
    @JvmStatic
    @JvmOverloads
    fun playAccostAnimOfOvoShowVideoList(activity: Activity, actionsContainers: LinearLayout, view: View?, msgContainer: View, accostContainer: View, destView: View, end: (() -> Unit)? = null) {
        // The button shrinks for 300 ms. The control point is 200 px right of the midpoint and
        // 1200 px above the start, so the curve arcs high. The flight uses a full-size track for
        // 800 ms.
        playTrackAnimOfActions(activity, actionsContainers, view, msgContainer, accostContainer, destView, 300, -200, 1200, 1f, 800, end)
        playBubbleSound()
        playVibrator()
    }

    /**
     * 个人主页
     */
    @JvmStatic
    fun playAccostAnimOfUserPage(activity: Activity, actionsContainers: LinearLayout, view: View?, msgContainer: View, accostContainer: View, destView: View) {
        // This matches the video-list variant but with a taller arc (2200 px) and a longer flight
        // (1100 ms), and it has no end callback.
        playTrackAnimOfActions(activity, actionsContainers, view, msgContainer, accostContainer, destView, 300, -200, 2200, 1f, 1100, null)
        playBubbleSound()
        playVibrator()
    }

    private fun playBubbleSound() {
        // The sound is posted 120 ms later, so it starts shortly after the animation has begun.
        AppHelper.getInstance().handler.postDelayed({
            SoundPlayer.getInstance(3).play(
                    UriUtil.getUriForQualifiedResource(AppHelper.getInstance().appContext.packageName,
                    R.raw.accost_bubble).toString())
        }, 120)
    }

    @JvmStatic
    fun playTrackAnim(activity: Activity, srcLocationArr: IntArray, srcSizeArr: IntArray, destView: View,
                      controlX: Int, controlY: Int, trackScale: Float = 0.6f, trackAnimDuration: Long = 600, end: (() -> Unit)? = null) {
        // Example: trackScale 0.6 gives dp2px(60), a square track about 60 dp per side.
        val trackSize = SizeUtils.dp2px(100f * trackScale)
        val trackView = ImageView(activity).apply {
            setImageResource(randomTrackImageResId())
        }
        (activity.window.decorView as ViewGroup).addView(trackView, ViewGroup.LayoutParams(trackSize, trackSize))
        // 计算值
        val destLocationArr = IntArray(2).apply {
            destView.getLocationInWindow(this)
        }
        val trackHalfSize = trackSize / 2
        // This centers the track over the source. For a source at (100, 500) of size 200×80 with a
        // 180 px track (half 90), the start is (110, 450).
        val startPoint = Point(srcLocationArr[0] + srcSizeArr[0] / 2 - trackHalfSize, srcLocationArr[1] + srcSizeArr[1] / 2 - trackHalfSize)
        val endPoint = Point(destLocationArr[0] + destView.width / 2 - trackHalfSize, destLocationArr[1] + destView.height / 2 - trackHalfSize)
        // 执行动画
        val animatorSet = AnimatorSet().apply {
            duration = trackAnimDuration
            interpolator = AccelerateDecelerateInterpolator()
        }
        // The control point x is the midpoint minus controlX, and its y is the start y minus
        // controlY. For start (110, 450), end (510, 50), controlX -200 and controlY 1200, the
        // control point is (510, -750), which lifts the path well above both ends.
        val animator = ValueAnimator.ofObject(BezierPointEvaluator(Point((startPoint.x + endPoint.x) / 2 - controlX, startPoint.y - controlY)),
                startPoint, endPoint).apply {
            addUpdateListener {
                val animatePoint = it.animatedValue as Point
                // The destination is re-read on every frame and the point is shifted by how far
                // destView has moved since the flight began, so the track still lands on it if it
                // scrolls.
                val destLocationArr1 = IntArray(2)
                destView.getLocationInWindow(destLocationArr1)
                trackView.apply {
                    x = animatePoint.x.toFloat() - destLocationArr[0] + destLocationArr1[0]
                    y = animatePoint.y.toFloat() - destLocationArr[1] + destLocationArr1[1]
                }
            }
            addListener(object : AnimatorListenerAdapter() {
                // The view is removed before end is invoked, so the callback never sees the
                // overlay still attached.
                override fun onAnimationEnd(animation: Animator) {
                    (activity.window.decorView as ViewGroup).removeView(trackView)
                    end?.invoke()
                }
            })
        }
        // The scale pulse 0.6 → 1.0 → 0.6 shares the set's duration and interpolator, so it peaks
        // at the middle of the flight.
        animatorSet.play(animator)
                .with(ObjectAnimator.ofFloat(trackView, "scaleX", 0.6f, 1.0f, 0.6f))
                .with(ObjectAnimator.ofFloat(trackView, "scaleY", 0.6f, 1.0f, 0.6f))
        animatorSet.start()
    }

    private fun playTrackAnimOfActions(activity: Activity, actionContainers: LinearLayout, view: View?, msgContainer: View,
                                       accostContainer: View, destView: View,
                                       actionAnimDuration: Long = 300,
                                       controlX: Int = -200, controlY: Int = 2400,
                                       trackScale: Float = 1.0f, trackAnimDuration: Long = 800, end: (() -> Unit)? = null) {
        // This is the horizontal room between the message container's right edge and the row's
        // inner right edge, which is the space the accost button takes up.
        val actionGap = actionContainers.width - actionContainers.paddingRight - msgContainer.right
        val initActionPadding = actionContainers.paddingRight
        // The button's position and size are captured before it shrinks, so the flight starts from
        // where the button sat at full size.
        val hiLocationArr = IntArray(2).apply {
            accostContainer.getLocationInWindow(this)
        }
        val hiSizeArr = IntArray(2).apply {
            this[0] = accostContainer.width
            this[1] = accostContainer.height
        }
        // 招呼按钮缩放消失，结束后播放拖尾动画和布局变动动画
        val hiAnim = AnimatorSet().apply {
            duration = actionAnimDuration
            // The button pops to 1.2× and then scales to zero over actionAnimDuration.
            play(ObjectAnimator.ofFloat(accostContainer, "scaleX", 1.0f, 1.2f, 0.0f))
                    .with(ObjectAnimator.ofFloat(accostContainer, "scaleY", 1.0f, 1.2f, 0.0f))
            // Everything the next stage needs is handed over here, because the flight and the
            // layout change start only when this shrink ends.
            addListener(ActionsEndListener(activity, hiLocationArr, hiSizeArr, destView, controlX, controlY,
                    trackScale, trackAnimDuration, end, actionGap, actionAnimDuration, actionContainers,
                    accostContainer, view, msgContainer, initActionPadding))
        }
        hiAnim.start()
    }

    private fun playVibrator() {
        VibrationHelper.vibrator(200)
    }

    @DrawableRes
    private fun randomTrackImageResId(): Int {
        // Math.random() lies in [0, 1), so this picks 1 to 6 with equal chance.
        return when ((Math.random() * 6).toInt() + 1) {
            1 -> R.drawable.accost_anim_track_1
            2 -> R.drawable.accost_anim_track_2
            3 -> R.drawable.accost_anim_track_3
            4 -> R.drawable.accost_anim_track_4
            5 -> R.drawable.accost_anim_track_5
            6 -> R.drawable.accost_anim_track_6
            else -> R.drawable.accost_anim_track_1
        }
    }
}
