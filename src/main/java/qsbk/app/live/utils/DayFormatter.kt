/*
 * Turns validity periods and expiry day counts into short Chinese labels, with special values for
 * permanent, today and no label.
 */
package qsbk.app.live.utils

import java.text.DecimalFormat

/**
 * 根据有效期秒数格式化为天数，0 表示永久
 * @param seconds 有效期秒数
 */
fun extFormatValidDay(seconds: Long): String {
    // Zero seconds means permanent validity.
    return when (seconds) {
        0L -> "永久"
        else -> {
            val df = DecimalFormat("0")
            // ceil rounds any partial day up to a full day, and "0" drops the decimals. For
            // example, 90000 s is about 1.04 days and is shown as 2 days.
            df.format(Math.ceil(seconds / 86400.0)) + "天"
        }
    }
}

/**
 * 根据有效天数判断过期时间
 * @param expiredIn 有效期天数
 */
fun extFormatExpireDay(expiredIn: Int): String {
    // 0 means it expires today, -1 gives an empty string, and every other value is shown as that
    // many days until expiry.
    return when (expiredIn) {
        0 -> "今天过期"
        -1 -> ""
        else -> expiredIn.toString() + "天后过期"
    }
}
