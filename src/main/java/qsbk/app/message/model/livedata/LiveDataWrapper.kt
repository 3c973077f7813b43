/*
 * Hides a MutableLiveData so callers can post and observe but only get read-only LiveData.
 */
package qsbk.app.message.model.livedata

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer

class LiveDataWrapper<T> {
    private val liveData = MutableLiveData<T>()

    fun getLiveData(): LiveData<T> {
        return liveData
    }

    fun observe(owner: LifecycleOwner, observer: Observer<T>) {
        liveData.observe(owner, observer)
    }

    fun observeForever(observer: Observer<T>) {
        liveData.observeForever(observer)
    }

    /**
     * Callable from any thread; of several values posted before the main thread runs, only the
     * last is delivered.
     */
    fun postValue(value: T) {
        liveData.postValue(value)
    }

    fun removeObserver(observer: Observer<T>) {
        liveData.removeObserver(observer)
    }
}
