package qsbk.app.core.ext.activityresult

import android.app.Activity
import android.app.Application
import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContract
import java.util.WeakHashMap
import java.util.concurrent.atomic.AtomicInteger

/**
 * Starts an ActivityResultContract from any point of a ComponentActivity's life (not only before
 * onStart) and hands the result to a callback. Launchers are registered on the activity's result
 * registry under keys made from its ResultKeyProvider key, and dropped when it is destroyed.
 * AppController calls init once.
 */
class ActivityResultHelper private constructor() {

    private val launchers = WeakHashMap<Activity, MutableList<ActivityResultLauncher<*>>>()
    private val sequence = AtomicInteger()
    private var initialized = false

    fun init(application: Application) {
        if (initialized) return
        initialized = true
        application.registerActivityLifecycleCallbacks(object : ActivityLifecycleAdapter() {
            override fun onActivityDestroyed(activity: Activity) {
                launchers.remove(activity)?.forEach { it.unregister() }
            }
        })
    }

    fun <I, O> launch(activity: ComponentActivity, contract: ActivityResultContract<I, O>, input: I, callback: (O) -> Unit) {
        val owner = (activity as? ResultKeyProvider)?.resultKey ?: activity.hashCode()
        val key = "activity_result_${owner}_${sequence.incrementAndGet()}"
        var launcher: ActivityResultLauncher<I>? = null
        launcher = activity.activityResultRegistry.register(key, contract) { result ->
            launcher?.let {
                it.unregister()
                launchers[activity]?.remove(it)
            }
            callback(result)
        }
        launchers.getOrPut(activity) { mutableListOf() }.add(launcher)
        launcher.launch(input)
    }

    companion object {
        private val INSTANCE = ActivityResultHelper()

        @JvmStatic
        fun getInstance(): ActivityResultHelper = INSTANCE
    }
}
