/*
 * Requests a location fix tied to an Android lifecycle. It registers itself as an observer at
 * construction, asks the last location manager from LocationCache2 for a fix on ON_CREATE, and
 * tears the request down on ON_DESTROY. Fixes arrive through onLocation. That method either fills
 * and publishes the shared CachedLocation, or handles a failed fix by retrying and then falling
 * back to the last saved location or the failure callback. Delayed retries run on a main-thread
 * handler that destruction clears.
 */
package qsbk.app.core.map

import android.os.Handler
import android.os.Looper
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import qsbk.app.core.utils.RemixLogger

class LocationDelegate @JvmOverloads constructor(
    private val lifecycle: Lifecycle,
    enabled: Boolean = true,
    private var callback: ((CachedLocation) -> Unit)? = null,
    private var failedCallback: (() -> Unit)? = null
) : LocationListener, LifecycleObserver {

    /**
     * Set lazily by getLocation and cleared by onDestroy. The non-null view below throws if it is
     * read outside that window.
     */
    private var _locationManager: LocationProvider? = null
    private val locationManager: LocationProvider get() = _locationManager!!
    /**
     * Reused across fixes: a successful onLocation mutates this same instance instead of creating
     * a new one.
     */
    var location: CachedLocation? = null
    private val handler: Handler = Handler(Looper.getMainLooper())
    /**
     * Counts failed fixes. It goes back to zero only when it reaches two, not on success.
     */
    private var fetchLocationFailedCount = 0

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    fun getLocation() {
        // Fetched once and then kept, so calls from both ON_CREATE and the enabled setter reuse
        // the same provider.
        if (_locationManager == null) {
            _locationManager = LocationCache2.getInstance().getLastLocationManager()
        }
        if (enabled) {
            locationManager.getLocation(this)
        }
    }

    /**
     * Empty when no fix has arrived yet or when the fix carried no city.
     */
    val city: String
        get() = location?.city ?: ""

    /**
     * Initialized from the constructor argument, which bypasses the setter, so construction alone
     * never triggers a request here.
     */
    var enabled: Boolean = enabled
        set(value) {
            field = value
            // Re-requests only once the lifecycle is at least STARTED; before that, ON_CREATE
            // makes the request. Setting false still calls getLocation, which then only ensures
            // the provider is loaded.
            if (lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) {
                getLocation()
            }
        }

    init {
        // Runs after the properties above are initialized. If the lifecycle is already created,
        // adding the observer dispatches ON_CREATE immediately, so getLocation can run from here.
        lifecycle.addObserver(this)
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy() {
        callback = null
        failedCallback = null
        if (_locationManager != null) {
            locationManager.stop()
            locationManager.remove(this)
            _locationManager = null
        }
        // Cancels any pending 2000 ms retry. That retry reads locationManager, which would throw
        // once the provider has been cleared.
        handler.removeCallbacksAndMessages(null)
    }

    override fun onLocation(
        code: Int,
        latitude: Double,
        longitude: Double,
        province: String?,
        district: String?,
        city: String?
    ) {
        // Result codes other than these count as a failed fix
        if (code != 61
            && code != 65
            && code != 66
            && code != 68
            && code != 161
            && code != 0
        ) {
            // Worked example: the first failure sets the count to 1 and retries. A second failure
            // makes it 2, resets it to 0 and takes the fallback branch, so each fallback follows
            // two failures.
            fetchLocationFailedCount++
            if (fetchLocationFailedCount >= 2) {
                fetchLocationFailedCount = 0
                // A saved location is published through the normal callback. Only when none exists
                // does failedCallback run.
                val savedLocation = LocationCache2.getLastSavedLocation(true)
                if (savedLocation != null) {
                    location = savedLocation
                    callback?.invoke(savedLocation)
                } else {
                    failedCallback?.invoke()
                }
            } else {
                val ret = locationManager.getLocation(this)
                RemixLogger.d("LocationDelegate", "onLocation: ret = %d", ret)
                // A return of 6 schedules one more attempt 2 seconds later on the main thread. Any
                // other value invokes failedCallback immediately, while the count stays at 1.
                if (ret == 6) {
                    handler.postDelayed({
                        locationManager.getLocation(this)
                    }, 2000)
                } else {
                    failedCallback?.invoke()
                }

            }
        } else {
            if (location == null) {
                location = CachedLocation()
            }
            val cachedLocation = location!!
            cachedLocation.latitude = latitude
            cachedLocation.longitude = longitude
            cachedLocation.province = province
            cachedLocation.city = city
            cachedLocation.code = code
            cachedLocation.district = district
            // Publishes the fix first, then unregisters from the provider and stores the same
            // object in LocationCache.
            callback?.invoke(cachedLocation)
            locationManager.remove(this)
            LocationCache.getInstance().setLocation(location)
            // Only codes 161 and 0 are persisted locally. The other accepted codes update memory
            // but never become the saved fallback used above.
            if (code == 161 || code == 0) {
                LocationCache2.saveLastLocationToLocal(location)
            }
        }
    }

}
