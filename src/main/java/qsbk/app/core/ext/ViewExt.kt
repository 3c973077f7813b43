/*
 * Mostly null-tolerant View helpers for visibility, enabled state, transform reset, rounded
 * clipping, lifecycle-bound delayed posts, inside or outside touch handling, activity lookup,
 * cursor drawable and position points. The visibility and enabled setters write only when the
 * value differs, and they return the receiver for chaining. A null receiver passes through
 * untouched. postDelayedSafely ties its Runnable to a LifecycleOwner, so the Runnable is cancelled
 * when the owner is destroyed.
 */
@file:JvmName("ViewExt")

package qsbk.app.core.ext

import android.annotation.SuppressLint
import android.app.Activity
import android.content.ContextWrapper
import android.graphics.Outline
import android.graphics.Point
import android.graphics.PointF
import android.graphics.Rect
import android.os.Build
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewOutlineProvider
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner

/**
 * 设置为GONE状态
 */
fun <T : View?> T.extGone(): T {
    if (this == null) return this
    if (this.visibility != View.GONE) {
        this.visibility = View.GONE
    }
    return this
}

/**
 * 设置为GONE状态
 */
fun <T : View?> T.extGone(visible: Boolean): T {
    // true gives VISIBLE and false gives GONE; for example, extGone(items.isNotEmpty()) hides the
    // view of an empty list.
    if (this == null) return this
    if (visible) extVisible() else extGone()
    return this
}

/**
 * 设置为INVISIBLE状态
 */
fun <T : View?> T.extInvisible(): T {
    if (this == null) return this
    if (this.visibility != View.INVISIBLE) {
        this.visibility = View.INVISIBLE
    }
    return this
}

/**
 * 设置为invisible状态
 */
fun <T : View?> T.extInvisible(visible: Boolean): T {
    // true gives VISIBLE and false gives INVISIBLE, which keeps the view's layout space, unlike
    // GONE.
    if (this == null) return this
    if (visible) extVisible() else extInvisible()
    return this
}

/**
 * 判断View是否是GONE
 */
fun View?.extIsGone(): Boolean {
    // A null view counts as gone, while extIsVisible treats null as not visible.
    if (this == null) return true
    return (this.visibility == View.GONE)
}

/**
 * 判断View是否可见
 */
fun View?.extIsVisible(): Boolean {
    if (this == null) return false
    return this.visibility == View.VISIBLE
}

/**
 * 设置为可见
 */
fun <T : View?> T.extVisible(): T {
    if (this == null) return this
    if (this.visibility != View.VISIBLE) {
        this.visibility = View.VISIBLE
    }
    return this
}

/**
 * 禁用
 */
fun <T : View?> T.extDisable(): T {
    if (this == null) return this
    if (this.isEnabled) {
        this.isEnabled = false
    }
    return this
}

/**
 * 启用
 */
fun <T : View?> T.extEnable(): T {
    if (this == null) return this
    if (this.isEnabled.not()) {
        this.isEnabled = true
    }
    return this
}

/**
 * 递归设置VISIBLE
 *
 */
fun setVisible(view: View, visible: Boolean) {
    if (visible) {
        view.extVisible()
    } else {
        view.extInvisible()
    }
    // Every child of a ViewGroup gets the same state recursively, so false leaves the whole
    // subtree INVISIBLE rather than GONE.
    if (view is ViewGroup) {
        for (index: Int in 0 until view.childCount) {
            setVisible(view.getChildAt(index), visible)
        }
    }
}

/**
 * 重置动画效果
 */
fun View?.resetProperties() {
    if (this == null) return
    // Restores scale, alpha and translation to their identity values. Rotation and pivot are left
    // as they are.
    if (this.scaleX != 1f) {
        this.scaleX = 1f
    }
    if (this.scaleY != 1f) {
        this.scaleY = 1f
    }
    if (this.alpha != 1f) {
        this.alpha = 1f
    }
    if (this.translationX != 0f) {
        this.translationX = 0f
    }
    if (this.translationY != 0f) {
        this.translationY = 0f
    }
}

fun View.setCornerAfterLollipop(radius: Int) {
    // Needs outline clipping from Lollipop onward. A radius of zero or less leaves the view
    // unchanged.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && radius > 0) {
        this.outlineProvider = object : ViewOutlineProvider() {
            override fun getOutline(view: View, outline: Outline) {
                val rect = Rect()
                view.getDrawingRect(rect)
                // The outline starts at 0,0 with the drawing rect's size. For example, a 200x100
                // view with radius 16 clips to a 200x100 rounded rect with 16px corners.
                outline.setRoundRect(
                    Rect(
                        0, 0,
                        rect.right - rect.left - 0,
                        rect.bottom - rect.top - 0
                    ), radius.toFloat()
                )
            }
        }
        this.clipToOutline = true
    }
}

/**
 * 获取父view
 */
fun View.getParentView(): ViewGroup? {
    return this.parent as? ViewGroup
}

/**
 * These are single shared, mutable instances, so changing margins on one changes them for every
 * view given that instance.
 */
val linearParamsMatchWrap: LinearLayout.LayoutParams =
    LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)

val linearParamsWrapWrap: LinearLayout.LayoutParams =
    LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)

val linearParamsMatchMatch: LinearLayout.LayoutParams =
    LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)


fun View?.postDelayedSafely(owner: LifecycleOwner, delayMillis: Long, task: () -> Unit) {
    if (this == null) return
    // Nothing is posted for an owner that is already destroyed, because onDestroy would never fire
    // to cancel the post.
    if (owner.lifecycle.currentState == Lifecycle.State.DESTROYED) return
    try {
        // one Runnable instance, so it can be removed again when the owner is destroyed
        lateinit var observer: DefaultLifecycleObserver
        val runnable = Runnable {
            // Running the task removes the observer so it does not outlive the post. On destroy,
            // the pending runnable is removed instead.
            owner.lifecycle.removeObserver(observer)
            task()
        }
        observer = object : DefaultLifecycleObserver {
            override fun onDestroy(owner: LifecycleOwner) {
                this@postDelayedSafely.removeCallbacks(runnable)
            }
        }
        owner.lifecycle.addObserver(observer)
        this.postDelayed(runnable, delayMillis)
    } catch (e: Exception) {
        e.printStackTrace()
    }
}

@SuppressLint("ClickableViewAccessibility")
fun setContentViewOutAreaClickAction(
    view: View?,
    contentView: View,
    contentAction: () -> Unit,
    outsideAction: () -> Unit,
) {
    if (null == view) return
    view.setOnTouchListener(object : View.OnTouchListener {
        override fun onTouch(v: View?, event: MotionEvent?): Boolean {
            // A null event is treated as a touch at screen point 0,0.
            val x = event?.rawX ?: 0f
            val y = event?.rawY ?: 0f
            // This runs for every event of a gesture, not only for down. Inside touches return
            // false, so the view's own touch handling still runs. Outside touches are consumed.
            return if (isTouchPointInView(contentView, x, y)) {
                try {
                    contentAction()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                false
            } else {
                try {
                    outsideAction()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                true
            }
        }
    })
}

fun isTouchPointInView(view: View, x: Float, y: Float): Boolean {
    val array = intArrayOf(0, 0)
    view.getLocationOnScreen(array)
    val left = array[0]
    val top = array[1]
    // Bounds come from the screen position plus the measured size, and every edge is inclusive.
    val right = left + view.measuredWidth
    val bottom = top + view.measuredHeight
    if (y in top.toFloat()..bottom.toFloat() && x in left.toFloat()..right.toFloat()) {
        return true
    }
    return false
}

fun View.extGetActivity(): FragmentActivity? {
    var context = this.context
    // Unwraps ContextWrapper layers and logs and skips a plain Activity. If no FragmentActivity is
    // found, the parent view is tried next.
    while (context is ContextWrapper) {
        if (context is FragmentActivity) {
            return context
        } else if (context is Activity) {
            Log.w("getActivity", "this Activity need be a FragmentActivity ${context.javaClass.simpleName}")
        }
        context = context.baseContext
    }
    return if (this.parent is View) {
        (this.parent as View).extGetActivity()
    } else {
        null
    }
}

fun EditText.textCursor(@DrawableRes res: Int) {
    if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
        this.setTextCursorDrawable(res)
    } else {
        try {
            // Before Q there is no public setter, so the TextView field is written by reflection.
            // Any failure keeps the default cursor.
            val f = TextView::class.java.getDeclaredField("mCursorDrawableRes")
            f.isAccessible = true
            f[this] = res //这里设置自定义光标drawable
        } catch (ignored: Exception) {
        }
    }
}

fun View.getCenterPointF(): PointF {
    // Center in parent coordinates; for example, left 10 and width 50 give x 35.
    return PointF(this.left + this.width / 2f, this.top + this.height / 2f)
}

fun View.getCenterPointFOnScreen(): PointF {
    val array = IntArray(2)
    this.getLocationOnScreen(array)
    // Same center, but offset from the view's top-left corner on screen.
    return PointF(array[0] + this.width / 2f, array[1] + this.height / 2f)
}

fun View.getPointF(): PointF {
    // Top-left corner in parent coordinates, unlike getPointFOnScreen.
    return PointF(this.left.toFloat(), this.top.toFloat())
}

fun View.getPointFOnScreen(): PointF {
    val array = IntArray(2)
    this.getLocationOnScreen(array)
    return PointF(Point(array[0], array[1]))
}
