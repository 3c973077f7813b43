package qsbk.app.core.widget.viewhelper

import android.content.Context
import android.view.View
import qsbk.app.core.ui.ViewLifecycleOwner

/**
 * Lets the ViewHelper base find views and get a context through one view, observing its lifecycle
 * only when that view is a ViewLifecycleOwner.
 */
class CommonViewHelper(val view: View) : ViewHelper() {

    init {
        if (view is ViewLifecycleOwner) {
            view.lifecycle.addObserver(this)
        }
    }

    override fun context(): Context {
        return view.context
    }

    override fun <T : View?> findViewById(id: Int): T? {
        return view.findViewById(id)
    }
}
