/*
 * Gives chainable setters that find child views by id and change their content, visibility, images
 * and listeners. Subclasses supply context() and findViewById for their host. Every lookup goes
 * through getViewOrNull, which caches hits in a SparseArray. After bindLifecycle, the destroy
 * callback empties that cache. The companion factory picks the subclass from the runtime type of
 * the host object. Most setters quietly do nothing when the view is missing; the listener setters
 * log an error instead.
 */
package qsbk.app.core.widget.viewhelper

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Build
import android.text.TextUtils
import android.util.Log
import android.util.SparseArray
import android.view.View
import android.view.Window
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.ComponentActivity
import androidx.annotation.ColorInt
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.annotation.IdRes
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import com.facebook.common.util.UriUtil
import com.facebook.drawee.view.SimpleDraweeView
import java.util.Locale
import qsbk.app.core.ext.extGone
import qsbk.app.core.ext.extInvisible
import qsbk.app.core.ext.extVisible
import qsbk.app.core.ext.load
import qsbk.app.core.ext.triggerDelay

abstract class ViewHelper : DefaultLifecycleObserver {

    /**
     * Cache from view id to view. Only successful lookups are stored here.
     */
    private val views = SparseArray<View>()

    abstract fun context(): Context

    @Suppress("UNCHECKED_CAST")
    abstract fun <T : View?> findViewById(@IdRes id: Int): T?

    private fun clear() {
        views.clear()
    }

    /**
     * Builds the log message with the default locale.
     */
    private fun logError(msg: String, vararg args: Any?) {
        var message = msg
        // Formatting is skipped for an empty message or when there are no args. If format throws,
        // the result is a fallback text instead of an exception. For example, "id = %d" with 7
        // gives "id = 7".
        if (!TextUtils.isEmpty(msg) && args.isNotEmpty()) {
            message = try {
                String.format(Locale.getDefault(), msg, *args)
            } catch (e: Exception) {
                "format「$msg」, but occur an error: $e"
            }
        }
        Log.e("BaseViewHolder", message)
    }

    /**
     * Until this is called, onDestroy never runs and the view cache is never cleared.
     */
    protected fun bindLifecycle(owner: LifecycleOwner) {
        owner.lifecycle.addObserver(this)
    }

    open fun clearOnClickListener(@IdRes id: Int): ViewHelper {
        getViewOrNull<View>(id)?.setOnClickListener(null)
        return this
    }

    open fun clearOnLongClickListener(@IdRes id: Int): ViewHelper {
        getViewOrNull<View>(id)?.setOnLongClickListener(null)
        return this
    }

    /**
     * Skips the cache and asks the host directly each time.
     */
    fun <T : View> findView(id: Int): T? {
        return findViewById(id)
    }

    /**
     * Same lookup as getViewOrNull, but a missing view throws IllegalStateException with the id.
     */
    fun <T : View> getView(@IdRes viewId: Int): T {
        return getViewOrNull(viewId) ?: throw IllegalStateException("No view found with id $viewId")
    }

    fun <T : View> getViewOrNull(@IdRes viewId: Int): T? {
        var view = views.get(viewId)
        // A miss is not cached, so a view added later is still found on the next call.
        if (view == null) {
            view = findViewById<View>(viewId)
            if (view != null) {
                views.put(viewId, view)
            }
        }
        // The cast is unchecked. T must match the view's real class, or a ClassCastException
        // appears where the caller uses the result.
        return view as T?
    }

    override fun onCreate(owner: LifecycleOwner) {
        super.onCreate(owner)
    }

    override fun onStart(owner: LifecycleOwner) {
        super.onStart(owner)
    }

    override fun onResume(owner: LifecycleOwner) {
        super.onResume(owner)
    }

    override fun onPause(owner: LifecycleOwner) {
        super.onPause(owner)
    }

    override fun onStop(owner: LifecycleOwner) {
        super.onStop(owner)
    }

    /**
     * Drops the cached views. Later lookups query the host again.
     */
    override fun onDestroy(owner: LifecycleOwner) {
        super.onDestroy(owner)
        clear()
    }

    open fun setBackground(@IdRes id: Int, @DrawableRes resId: Int): ViewHelper {
        // A resource id of 0 is ignored, leaving the current background as it is.
        if (resId != 0) getViewOrNull<View>(id)?.run { setBackgroundResource(resId) }
        return this
    }

    @SuppressLint("ObsoleteSdkInt")
    open fun setBackground(@IdRes id: Int, drawable: Drawable?): ViewHelper {
        // A null drawable leaves the background untouched rather than clearing it.
        if (drawable == null) return this

        val view: View?
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            view = getViewOrNull(id)
            view?.setBackgroundDrawable(drawable)
        } else {
            view = getViewOrNull(id)
            view?.background = drawable
        }
        return this
    }

    open fun setBackgroundColor(@IdRes id: Int, @ColorInt color: Int): ViewHelper {
        getViewOrNull<View>(id)?.setBackgroundColor(color)
        return this
    }

    open fun setBackgroundResource(@IdRes id: Int, @DrawableRes resId: Int): ViewHelper {
        getViewOrNull<View>(id)?.setBackgroundResource(resId)
        return this
    }

    open fun setEnabled(@IdRes id: Int, enabled: Boolean): ViewHelper {
        getViewOrNull<View>(id)?.isEnabled = enabled
        return this
    }

    open fun setGone(@IdRes id: Int): ViewHelper {
        getViewOrNull<View>(id)?.extGone()
        return this
    }

    open fun setImageBitmap(@IdRes id: Int, bitmap: Bitmap?): ViewHelper {
        getViewOrNull<ImageView>(id)?.setImageBitmap(bitmap)
        return this
    }

    open fun setImageDrawable(@IdRes id: Int, drawable: Drawable?): ViewHelper {
        getViewOrNull<ImageView>(id)?.setImageDrawable(drawable)
        return this
    }

    open fun setImageResource(@IdRes viewId: Int, @DrawableRes resId: Int): ViewHelper {
        val view = getViewOrNull<ImageView>(viewId)
        view?.setImageResource(resId)
        return this
    }

    open fun setImageUri(@IdRes id: Int, uri: Uri, @DrawableRes placeholderResId: Int = 0): ViewHelper {
        // Only a SimpleDraweeView loads the uri. Any other view type is silently ignored.
        when (val view = getViewOrNull<View>(id)) {
            is SimpleDraweeView -> view.load(uri, placeholderResId)
        }
        return this
    }

    open fun setImageUri(@IdRes id: Int, @DrawableRes resourceId: Int, @DrawableRes placeholderResId: Int = 0): ViewHelper {
        when (val view = getViewOrNull<View>(id)) {
            is SimpleDraweeView -> view.load(UriUtil.getUriForResourceId(resourceId), placeholderResId)
        }
        return this
    }

    open fun setImageUri(@IdRes id: Int, uriString: String, @DrawableRes placeholderResId: Int = 0): ViewHelper {
        when (val view = getViewOrNull<View>(id)) {
            is SimpleDraweeView -> view.load(Uri.parse(uriString), placeholderResId)
        }
        return this
    }

    open fun setInvisible(@IdRes id: Int): ViewHelper {
        getViewOrNull<View>(id)?.extInvisible()
        return this
    }

    open fun setOnClickListener(@IdRes id: Int, listener: View.OnClickListener?): ViewHelper {
        // Resolves to the listener-object overload without throttling, so a null listener here
        // clears the existing one.
        return setOnClickListener(id, false, listener)
    }

    open fun setOnClickListener(@IdRes id: Int, clickThrottle: Boolean = false, listener: ((View) -> Unit)? = null): ViewHelper {
        val view = getViewOrNull<View>(id)
        if (view != null) {
            // A null lambda leaves the current click listener in place. The object-listener
            // overload would clear it instead.
            if (listener != null) {
                if (clickThrottle) {
                    // Throttled clicks on this view are at most one per 1000 ms. This overwrites
                    // any delay set before.
                    view.triggerDelay = 1000L
                    view.setOnClickListener(ClickThrottleBlockListener(view, listener))
                } else {
                    view.setOnClickListener(listener)
                }
            }
        } else {
            logError("setOnClickListener: view is null, id = %d", id)
        }
        return this
    }

    open fun setOnClickListener(@IdRes id: Int, clickThrottle: Boolean = false, listener: View.OnClickListener?): ViewHelper {
        val view = getViewOrNull<View>(id)
        if (view != null) {
            // With throttling, a wrapper is installed even for a null listener, so clicks are
            // still tracked but do nothing.
            if (clickThrottle) {
                view.triggerDelay = 1000L
                view.setOnClickListener(ClickThrottleListener(view, listener))
            } else {
                view.setOnClickListener(listener)
            }
        } else {
            logError("setOnClickListener: view is null, id = %d", id)
        }
        return this
    }

    open fun setOnLongClickListener(@IdRes id: Int, listener: View.OnLongClickListener?): ViewHelper {
        val view = getViewOrNull<View>(id)
        if (view != null)
            view.setOnLongClickListener(listener)
        else
            logError("setOnLongClickListener: view is null, id = %d", id)

        return this
    }

    open fun setOnLongClickListener(@IdRes id: Int, listener: ((View) -> Boolean)? = null): ViewHelper {
        val view = getViewOrNull<View>(id)
        if (view != null) {
            // A null lambda keeps the existing long-click listener. The lambda's Boolean result is
            // returned as the consumed flag.
            if (listener != null) {
                view.setOnLongClickListener { listener(it) }
            }
        } else {
            logError("setOnClickListener: view is null, id = %d", id)
        }
        return this
    }

    /**
     * Sets a touch listener, not a click listener.
     */
    open fun setOnTouchClickListener(@IdRes id: Int, listener: View.OnTouchListener?): ViewHelper {
        val view = getViewOrNull<View>(id)
        if (view != null)
            view.setOnTouchListener(listener)
        else
            logError("OnTouchListener: view is null, id = %d", id)

        return this
    }

    open fun setText(@IdRes id: Int, text: CharSequence?): ViewHelper {
        val view = getViewOrNull<TextView>(id)
        view?.text = text
        return this
    }

    open fun setText(@IdRes id: Int, @StringRes resId: Int): ViewHelper {
        val view = getViewOrNull<TextView>(id)
        view?.setText(resId)
        return this
    }

    open fun setTextColor(@IdRes id: Int, @ColorInt color: Int): ViewHelper {
        val view = getViewOrNull<TextView>(id)
        view?.setTextColor(color)
        return this
    }

    /**
     * The color resource is resolved through context(), so it follows that context's theme and
     * configuration.
     */
    open fun setTextColorRes(@IdRes id: Int, @ColorRes colorRes: Int): ViewHelper {
        val view = getViewOrNull<TextView>(id)
        view?.setTextColor(ContextCompat.getColor(context(), colorRes))
        return this
    }

    open fun setVisible(@IdRes id: Int): ViewHelper {
        getViewOrNull<View>(id)?.extVisible()
        return this
    }

    companion object {
        // Picks the helper implementation matching the kind of view host passed in
        @JvmStatic
        fun of(obj: Any): ViewHelper {
            // Any other host type throws RuntimeException, so callers must pass one of these four
            // kinds.
            return when (obj) {
                is ComponentActivity -> ActivityViewHelper(obj)
                is Fragment -> FragmentViewHelper(obj)
                is Window -> WindowViewHelper(obj)
                is View -> CommonViewHelper(obj)
                else -> throw RuntimeException("$obj is not support!")
            }
        }
    }
}
