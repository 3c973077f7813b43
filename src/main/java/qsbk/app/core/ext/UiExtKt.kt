/*
 * Shared UI helpers covering build flags, a connectivity check, dp and dimen-based sizes,
 * main-thread dispatch, GradientDrawables, toasts and resource lookups. Lookups without a context
 * use AppHelper's application context. Resource and color lookups catch failures and return a
 * fallback instead of throwing.
 */
@file:JvmName("UiExtKt")

package qsbk.app.core.ext

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.Resources
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.net.ConnectivityManager
import android.os.Looper
import android.util.TypedValue
import androidx.annotation.ColorInt
import androidx.core.content.ContextCompat
import qsbk.app.core.utils.AppHelper
import qsbk.app.core.utils.ToastUtils
import qsbk.app.core.utils.rx.RxRunner

/**
 * Top-level vals are read once, when this file's class first loads, so later changes in AppHelper
 * are not seen here.
 */
val isDebugMode: Boolean = AppHelper.getInstance().isTestOnlyChannel
val isDevMode: Boolean = AppHelper.getInstance().isDevMode

/** The call form some callers use. */
@JvmName("devMode")
fun isDevMode(): Boolean = isDevMode

/**
 * Returns false when the service is missing, when no network is active, or when any lookup throws.
 */
@SuppressLint("MissingPermission")
fun isNetworkConnected(context: Context): Boolean {
    try {
        val connectivity = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
        val info = connectivity?.activeNetworkInfo
        if (info != null) {
            return info.isConnected
        }
    } catch (e: Exception) {
        e.printStackTrace()
    }
    return false
}

/**
 * Int.getDp truncates its result: 1 dp at density 2.75 gives 2 px, while Float.getDp keeps 2.75.
 */
fun Float.getDp() = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, this, Resources.getSystem().displayMetrics)
fun Int.getDp(): Int = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, this.toFloat(), Resources.getSystem().displayMetrics).toInt()

fun Float.qdp(): Float {
    val context = AppHelper.getInstance().getAppContext()
    return try {
        // Looks up a dimen named after the whole-number value, so 12.7F uses qb_px_12. A missing
        // name gives id 0, getDimension then throws, and the plain dp conversion is used instead.
        val name = "qb_px_${this.toInt()}"
        context.resources.getDimension(context.resources.getIdentifier(name, "dimen", context.packageName))
    } catch (e: Exception) {
        this.getDp()
    }
}

fun Int.qdp(): Int {
    val context = AppHelper.getInstance().getAppContext()
    return try {
        val name = "qb_px_$this"
        context.resources.getDimensionPixelSize(context.resources.getIdentifier(name, "dimen", context.packageName))
    } catch (e: Exception) {
        this.getDp()
    }
}

fun runOnUiThread(action: () -> Unit) {
    val currentLooper = Looper.myLooper()
    val mainLooper = Looper.getMainLooper()
    // On the main looper the action runs synchronously before returning; from any other thread it
    // is passed to RxRunner.runInMain instead.
    if (currentLooper == mainLooper) {
        action.invoke()
    } else {
        RxRunner.runInMain { action.invoke() }
    }
}

fun simpleShape(color: Int, radius: Float, strokeWidth: Int = 0, strokeColor: Int = 0): GradientDrawable {
    // The single radius is expanded into the eight values setCornerRadii expects, an x and y pair
    // for each of the four corners.
    return simpleShape(color, floatArrayOf(radius, radius, radius, radius, radius, radius, radius, radius), strokeWidth, strokeColor)
}

fun simpleShape(color: Int, radius: FloatArray?, strokeWidth: Int = 0, strokeColor: Int = 0): GradientDrawable {
    return GradientDrawable().apply {
        setColor(color)
        // A null array leaves the corners at their default, and a stroke is only added when the
        // width is positive.
        radius?.let { setCornerRadii(radius) }
        if (strokeWidth > 0) {
            setStroke(strokeWidth, strokeColor)
        }
    }
}

fun toastShort(msg: String?) {
    if (msg.isNullOrBlank()) return
    ToastUtils.Short(msg)
}

fun toastLong(msg: String?) {
    if (msg.isNullOrBlank()) return
    ToastUtils.Long(msg)
}

fun toastShortDebug(msg: String?) {
    // Shown only in dev mode, and still dropped by toastShort when the text is blank.
    if (!isDevMode) return
    toastShort(msg)
}

fun Int.toStr(): String {
    return AppHelper.getString(this)
}

fun Int.toStr(context: Context): String {
    return context.getString(this)
}

fun Int.toDrawable(): Drawable? {
    return this.toDrawable(AppHelper.getInstance().getAppContext())
}

fun Int.toDrawable(context: Context): Drawable? {
    return ContextCompat.getDrawable(context, this)
}

@ColorInt
fun Int.toColorInt(): Int {
    return this.toColorInt(AppHelper.getInstance().getAppContext())
}

@ColorInt
fun Int.toColorInt(context: Context, @ColorInt defaultColor: Int = 0): Int {
    return try {
        ContextCompat.getColor(context, this)
    } catch (e: Resources.NotFoundException) {
        e.printStackTrace()
        defaultColor
    }
}

@ColorInt
fun String.toColorInt(@ColorInt defaultColor: Int = 0): Int {
    return try {
        // Anything parseColor rejects yields defaultColor.
        Color.parseColor(this)
    } catch (e: Exception) {
        e.printStackTrace()
        defaultColor
    }
}


inline fun <T> Iterable<T>.sumByLong(selector: (T) -> Long): Long {
    // An empty iterable gives 0, and a sum past the Long range wraps around without an error.
    var sum = 0L
    for (element in this) {
        sum += selector(element)
    }
    return sum
}
