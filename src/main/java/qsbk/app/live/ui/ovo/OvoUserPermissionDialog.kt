/*
 * Transparent activity that asks for camera and microphone permission before opening a call
 * screen. start packs the Ovo, type and source into the intent, onCreate reads them back, and
 * initData starts the permission request. If every result is granted, it routes on and sets
 * requested, and onStop then finishes it once the next screen covers it. Any denial shows a toast
 * and finishes at once.
 */
package qsbk.app.live.ui.ovo

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import qsbk.app.core.model.Ovo
import qsbk.app.core.ui.base.BaseActivity
import qsbk.app.core.utils.PermissionUtils
import qsbk.app.core.utils.ToastUtils
import qsbk.app.live.R

@Route(path = "/ovo/userpermission")
class OvoUserPermissionDialog : BaseActivity() {

    private lateinit var ovo: Ovo
    private lateinit var from: String
    /**
     * Defaults to 1 when the intent carries no type.
     */
    private var type: Int = 1
    private var requested = false

    companion object {
        @JvmStatic
        @JvmOverloads
        fun start(context: Context, ovo: Ovo, from: String, type: Int = 1) {
            val intent = Intent(context, OvoUserPermissionDialog::class.java)
            intent.putExtra("data", ovo)
            intent.putExtra("type", type)
            intent.putExtra("from", from)
            context.startActivity(intent)
            if (context is Activity) {
                context.overridePendingTransition(R.anim.trans_fade_in, R.anim.trans_fade_out)
            }
        }
    }

    override fun finish() {
        super.finish()
        // The same fade is used when opening, so the screen appears and leaves as an overlay.
        overridePendingTransition(R.anim.trans_fade_in, R.anim.trans_fade_out)
    }

    override fun getLayoutId(): Int {
        return R.layout.live_empty_activity
    }

    override fun initData() {
        //检查权限
        PermissionUtils.requestPermissions(this, arrayOf(
                Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The cast throws if the "data" extra is missing or is not an Ovo.
        ovo = intent.getSerializableExtra("data") as Ovo
        type = intent.getIntExtra("type", 1)
        from = intent.getStringExtra("from").orEmpty()
        window.setBackgroundDrawableResource(R.color.transparent)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        var result = true
        (0..grantResults.size - 1).forEach {
            if (grantResults[it] != PackageManager.PERMISSION_GRANTED) {
                if (permissions[it] == Manifest.permission.CAMERA) {
                    ToastUtils.Short("相机未授权，无法拨打")
                } else if (permissions[it] == Manifest.permission.RECORD_AUDIO) {
                    ToastUtils.Short("麦克风未授权，无法拨打")
                }
                result = false
            }
        }

        if (result) {
            requested = true
            navToOvo()
        } else {
            finish()
        }
    }

    private fun navToOvo() {
        // Online anchors go to "/ovo/new" and everyone else to "/ovo/detail", with the same extras
        // passed on.
        ARouter.getInstance().build(if (OvoHelper.isOnlineAnchor()) "/ovo/new" else "/ovo/detail")
                .withSerializable("data", ovo)
                .withInt("type", type)
                .withString("from", from)
                .withTransition(R.anim.roll_up, R.anim.still_when_down)
                .navigation(activity)
    }

    /**
     * Back is swallowed, so the screen closes only through a permission result or onStop.
     */
    override fun onBackPressed() {
        //do nothing when user press back
    }

    override fun initView() {
    }

    override fun isNeedImmersiveStatusBar(): Boolean {
        return true
    }

    override fun onStop() {
        super.onStop()
        // Before a grant, being stopped leaves the screen open, but after one it closes once the
        // routed screen hides it.
        if (requested) {
            finish()
        }
    }
}
