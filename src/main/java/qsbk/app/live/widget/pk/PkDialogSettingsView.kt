/*
 * Holds a switch whose toggles are sent to the server through a coroutine in the hosting
 * activity's lifecycleScope. The on() and off() callbacks request only when the new position
 * differs from the remembered triggler state. That state is updated on success, and on failure
 * both it and the switch are set back to the opposite value.
 */
package qsbk.app.live.widget.pk

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.lifecycleScope
import com.android.volley.Request
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.launch
import qsbk.app.core.ext.extGetActivity
import qsbk.app.core.net.CommonResult
import qsbk.app.core.net.RequestBuilder
import qsbk.app.core.net.requestCoroutine
import qsbk.app.core.utils.ToastUtils
import qsbk.app.core.widget.SwitchButton
import qsbk.app.live.R

class PkDialogSettingsView @JvmOverloads constructor(
    context: Context,
    set: AttributeSet? = null
) : ConstraintLayout(context, set), SwitchButton.ToggleListener {

    var switchButton: SwitchButton? = null

    /**
     * This is the last server-confirmed state. Because on() and off() compare against it, a
     * repeated toggle to the same position sends no request.
     */
    var triggler = false

    init {
        LayoutInflater.from(context).inflate(R.layout.view_pk_dialog_settings, this, true)
        switchButton = findViewById(R.id.sb_pk_only_followers)
        switchButton?.setTriggerListener(this)
    }

    override fun off() {
        if (triggler) {
            requestTrigger(false)
        }
    }

    override fun on() {
        if (!triggler) {
            requestTrigger(true)
        }
    }

    fun requestTrigger(trigger: Boolean) {
        this.extGetActivity()?.lifecycleScope?.launch {
            try {
                // method 1: POST
                val commonResult = RequestBuilder.url("https://live.example/pk/trigger/op").method(Request.Method.POST)
                    .param("type", "2")
                    .param("val", (if (trigger) 1 else 0).toString())
                    .requestCoroutine(CommonResult::class.java)
                if (commonResult.isSuccess) {
                    triggler = trigger
                } else {
                    setRelationSwitch(!trigger)
                    commonResult.err_msg?.let { ToastUtils.Short(it) }
                }
            } catch (e: CancellationException) {
                // Cancellation is rethrown so that cancelling the scope is not caught by the
                // generic handler below and turned into a toast and a switch reset.
                throw e
            } catch (e: Exception) {
                // The switch is reverted only when the exception carries a message, so an
                // exception with a null message leaves both the switch and triggler unchanged.
                e.message?.let {
                    ToastUtils.Short(it)
                    setRelationSwitch(!trigger)
                }
            }
        }
    }

    fun setRelationSwitch(trigger: Boolean) {
        this.triggler = trigger
        switchButton?.trigger(trigger)
    }
}
