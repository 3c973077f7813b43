/*
 * Gate screen ahead of MainActivity. If at least delta has passed since the last forced
 * launch-config fetch, it fetches the config; success records the time and forwards. Failure posts
 * message 1 to the handler, which retries automatically and then shows an error placeholder with a
 * manual retry. Otherwise it forwards at once.
 */
package qsbk.app.remix.ui

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Handler
import android.os.Message
import com.alibaba.android.arouter.facade.annotation.Route
import qsbk.app.core.ui.base.BaseActivity
import qsbk.app.core.utils.AppSettings
import qsbk.app.core.utils.RemixLogger
import qsbk.app.core.widget.EmptyPlaceholderView
import qsbk.app.remix.R
import qsbk.app.remix.util.LaunchConfigHelper

@Route(path = "/home/tabvalid")
class MainVerifyActivity : BaseActivity() {
    private lateinit var emptyPlaceholder: EmptyPlaceholderView
    // one day in milliseconds, scaled by the configured factor
    private val delta = (86400000L * AppSettings.mainVerifyFactor).toLong()
    /**
     * Trace: first failure leaves 2 and retries, second leaves 1 and retries, third leaves 0 and
     * shows the error; later failures go negative and show the error directly.
     */
    private var retryCount = 3


    @SuppressLint("HandlerLeak")
    private var handler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            if (msg.what == 1) {
                retryCount--
                if (retryCount > 0) {
                    RemixLogger.d("MainVerifyActivity", "updateConfig: auto retry -> retry=${3 - retryCount}")
                    updateConfig()
                } else {
                    // arg1 carries the failure code passed in by updateConfig.
                    emptyPlaceholder.showError(this@MainVerifyActivity, msg.arg1, errorMsg) {
                        RemixLogger.d("MainVerifyActivity", "updateConfig: manual retry -> retry=${3 - retryCount}")
                        updateConfig()
                    }
                }
            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_main_verify
    }

    override fun initData() {
        val lastForceLaunchConfigTimestamp = AppSettings.lastForceLaunchConfigTimestamp
        if (System.currentTimeMillis() - lastForceLaunchConfigTimestamp >= delta) {
            RemixLogger.d("MainVerifyActivity", "initData: over delta and force update")
            updateConfig()
        } else {
            RemixLogger.d("MainVerifyActivity", "initData: safe delta and ignore update")
            verified()
        }
    }

    override fun initView() {
        emptyPlaceholder = findViewById<EmptyPlaceholderView>(R.id.empty_placeholder)!!
    }

    override fun onDestroy() {
        // Drops a queued retry so updateConfig is not started after the activity is gone.
        handler.removeMessages(1)
        super.onDestroy()
    }

    private val errorMsg: String
        get() = getString(R.string.net_state_error)


    private fun updateConfig() {
        showSavingDialog()
        emptyPlaceholder.hide()
        LaunchConfigHelper.update(false,
                { jsonObject ->
                    verified()
                    AppSettings.lastForceLaunchConfigTimestamp = System.currentTimeMillis()
                }, { code: Int, errstr: String? ->
            handler.removeMessages(1)
            handler.sendMessage(handler.obtainMessage(1, code, 0))
        }) { hideSavingDialog() }
    }

    private fun verified() {
        // Reuses the incoming intent, retargeted to MainActivity, so its extras reach the main
        // screen.
        val jumpIntent = intent
        jumpIntent.setClass(this@MainVerifyActivity, MainActivity::class.java)
        startActivity(jumpIntent)
        finish()
    }
}
