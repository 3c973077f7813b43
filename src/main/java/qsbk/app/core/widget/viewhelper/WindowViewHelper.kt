/*
 * Adapts a Window to ViewHelper by resolving ids and the context through the window.
 */
package qsbk.app.core.widget.viewhelper

import android.content.Context
import android.view.View
import android.view.Window

class WindowViewHelper(val window: Window) : ViewHelper() {

    override fun context(): Context {
        return window.context
    }

    override fun <T : View?> findViewById(id: Int): T? {
        return window.findViewById(id)
    }
}
