/*
 * Shows a dialog in the SimpleDialog style with the dialog_loading layout. Once created, it starts
 * an endless spin on the layout's icon view if that view exists.
 */
package qsbk.app.core.widget.progress

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.view.animation.RotateAnimation
import qsbk.app.core.R

class LoadingDialog(activity: Context) : Dialog(activity, R.style.SimpleDialog) {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_loading)
        val icon = findViewById<View?>(R.id.icon)
        // If the layout has no view with this id, the dialog still shows, just without motion.
        if (icon != null) {
            //旋转动画
            val rotateAnimation =
                RotateAnimation(0F, 360F, Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F)
            rotateAnimation.duration = 500
            rotateAnimation.interpolator = LinearInterpolator()
            // -1 is Animation.INFINITE: one linear 500 ms turn about the icon's centre, repeated
            // without end.
            rotateAnimation.repeatCount = -1
            icon.startAnimation(rotateAnimation)
        }
    }
}
