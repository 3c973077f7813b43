/*
 * Keeps one MutableLiveData per contact id in a concurrent map. Every read and write goes through
 * getLiveData, which creates the holder on first use, so observers registered early still see
 * later puts.
 */
package qsbk.app.message.cache

import androidx.lifecycle.MutableLiveData
import qsbk.app.message.model.IMUser
import java.util.concurrent.ConcurrentHashMap

object IMUserCache {
    private val users = ConcurrentHashMap<String, MutableLiveData<IMUser>>()

    @JvmStatic
    fun contains(contactId: String): Boolean {
        return users.containsKey(contactId)
    }

    @JvmStatic
    fun getLiveData(contactId: String): MutableLiveData<IMUser> {
        val liveData = MutableLiveData<IMUser>()

        // putIfAbsent keeps whichever holder was stored first, so callers racing on the same id
        // share one instance.
        return users.putIfAbsent(contactId, liveData) ?: liveData
    }

    @JvmStatic
    fun put(contactId: String, contact: IMUser) {
        // postValue applies the value later on the main thread, so get may still return the old
        // value right after put.
        getLiveData(contactId).postValue(contact)
    }

    @JvmStatic
    fun get(contactId: String) = getLiveData(contactId).value

    @JvmStatic
    fun isValidCache(contactId: String) = getLiveData(contactId).value != null

    @JvmStatic
    fun init(contacts: List<IMUser>) = contacts.forEach { put(it.id, it) }

    @JvmStatic
    fun clear() {
        users.clear()
    }

    fun getUserName(contactId: String) = get(contactId)?.name ?: ""
}
