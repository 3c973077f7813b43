/*
 * Dismisses the wish dialog on outside touches. A touch inside contentView only hides the soft
 * keyboard and is not consumed. A touch anywhere else closes the dialog and consumes the event.
 */
package qsbk.app.live.ui.wish

import android.view.MotionEvent
import android.view.View
import com.blankj.utilcode.util.KeyboardUtils
import qsbk.app.core.ext.isTouchPointInView

class TouchDismissListener(private val contentView: View, private val wishDialog: WishDialog, owner: WishDialog) :
    View.OnTouchListener {
    override fun onTouch(v: View?, event: MotionEvent?): Boolean {
        // A null event is treated as a touch at (0, 0).
        val x = event?.rawX ?: 0f
        val y = event?.rawY ?: 0f

        var handled = false
        if (isTouchPointInView(contentView, x, y)) {
            // 内容页
            try {
                wishDialog.dialog?.window?.let {
                    KeyboardUtils.hideSoftInput(it)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } else { // 内容页以外的位置
            try {
                // Failures from dismiss are only printed, so the touch still counts as handled.
                wishDialog.dismiss()
            } catch (e: Exception) {
                e.printStackTrace()
            }
            handled = true
        }
        return handled
    }
}
