/*
 * Holds one global switch for whether notifications may be shown, true by default.
 */
package qsbk.app.core.utils

object NotificationUtils2 {
    // 默认可以显示通知
    @JvmStatic
    var canShowNotification = true
}
