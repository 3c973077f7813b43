/*
 * Contract for loading IM users, singly or in batches, with one method that returns a
 * MutableLiveData to observe.
 */
package qsbk.app.message.connect

import androidx.lifecycle.MutableLiveData
import qsbk.app.message.model.IMUser

interface UserFetcher {
    fun fetchList(userIds:ArrayList<String>?)

    fun fetch(userId:String?)

    fun fetchSingle(userId:String):MutableLiveData<IMUser>
}
