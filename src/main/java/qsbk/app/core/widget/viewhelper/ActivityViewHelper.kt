package qsbk.app.core.widget.viewhelper

import android.content.Context
import android.view.View
import androidx.activity.ComponentActivity
import androidx.annotation.IdRes

/**
 * Lets the ViewHelper base find views and get a context through a ComponentActivity, binding
 * itself to the activity's lifecycle when built.
 */
class ActivityViewHelper(val activity: ComponentActivity) : ViewHelper() {

    init {

        bindLifecycle(activity)
    }

    override fun context(): Context {
        return activity.applicationContext
    }

    override fun <T : View?> findViewById(@IdRes id: Int): T? {
        return activity.findViewById(id)
    }

}
