package qsbk.app.core.widget.viewhelper

import android.content.Context
import android.view.View
import androidx.fragment.app.Fragment

class FragmentViewHelper(val fragment: Fragment) : ViewHelper() {

    init {
        bindLifecycle(fragment)
        // A fragment kept on the back stack gets a new view: the cache is cleared with each old one.
        fragment.viewLifecycleOwnerLiveData.observe(fragment) { owner -> owner?.let { bindLifecycle(it) } }
    }

    override fun context(): Context {
        // Throws if the fragment is not attached.
        return fragment.requireContext()
    }

    override fun <T : View?> findViewById(id: Int): T? {
        // Null before the fragment's view exists or after it is destroyed.
        return fragment.view?.findViewById<T?>(id)
    }
}
