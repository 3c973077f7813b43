/*
 * Offers String helpers: a toast shown only in debug mode, colouring the first match of a
 * substring, number parsing that falls back to a default, and Uri parsing that falls back to
 * Uri.EMPTY.
 */
@file:JvmName("StringExtKt")

package qsbk.app.core.ext

import android.net.Uri
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import qsbk.app.core.utils.ToastUtils

/**
 * 弹出Debug提示，用户不可见
 */
fun String?.showToastDebug() {
    if (this.isNullOrBlank()) return
    if (isDebugMode) {
        ToastUtils.Long(this)
    }
}

fun String.toColorSpan(spanText: String, color: Int): SpannableStringBuilder {
    val spannableString = SpannableStringBuilder(this)
    val colorSpan = ForegroundColorSpan(color)
    // Only the first occurrence is coloured: "Hi Bob" with "Bob" colours indices 3 to 6, and text
    // later inserted at the span's start takes the colour while text at its end does not.
    val startIndex = spannableString.indexOf(spanText)
    if (startIndex != -1) {
        spannableString.setSpan(colorSpan, startIndex, startIndex + spanText.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
    }
    return spannableString
}

fun String?.toInt(default: Int = 0): Int {
    if (this.isNullOrBlank()) return default
    // Values outside the Int range or with stray characters, such as "12a" or " 5", also return
    // default.
    return this.toIntOrNull() ?: default
}

fun String?.toLong(default: Long = 0): Long {
    if (this.isNullOrBlank()) return default
    // Same rule for Long: "9223372036854775808" overflows and returns default.
    return this.toLongOrNull() ?: default
}


// 将String转为Uri，如果出错的话返回Uri.EMPTY
fun String.uri(): Uri {
    return try {
        Uri.parse(this)
    } catch (e: Exception) {
        Uri.EMPTY
    }
}
