package qsbk.app.message.model.livedata

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer

class LiveDataWrapper {
    private val liveData = MutableLiveData<Any?>()

    fun getLiveData(): LiveData<Any?> {
        return liveData
    }

    fun observe(owner: LifecycleOwner, observer: Observer<Any?>) {
        liveData.observe(owner, observer)
    }

    /**
     * This observer ignores lifecycle and stays until removeObserver is called.
     */
    fun observeForever(observer: Observer<Any?>) {
        liveData.observeForever(observer)
    }

    /**
     * Callable from any thread. Values posted before delivery are merged, and only the last
     * arrives.
     */
    fun postValue(value: Any?) {
        liveData.postValue(value)
    }

    fun removeObserver(observer: Observer<Any?>) {
        liveData.removeObserver(observer)
    }
}
