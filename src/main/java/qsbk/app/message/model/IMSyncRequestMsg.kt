/*
 * Builds the outgoing sync request. toSyncRequestMsg turns each IMSyncData into an
 * IMRequestSyncData that keeps its sync type and uses thisSeqId as the local sequence id. It wraps
 * that list in a SyncList and then in a message of the sync-request type. The Gson names nest the
 * list as data.syncs, and each entry carries sync_type and local_seqid.
 */
package qsbk.app.message.model

import androidx.annotation.Keep

import com.google.gson.annotations.SerializedName

@Keep
class IMSyncRequestMsg(@SerializedName("data") val syncs: SyncList) : IMTypeMessage(IMConstants.TYPE_SYNC_REQUEST) {

    companion object {

        private fun syncDataToRequestSyncData(list: List<IMSyncData>): List<IMRequestSyncData> {
            val requestSyncDataList = ArrayList<IMRequestSyncData>()
            list.forEach { requestSyncDataList.add(IMRequestSyncData(it)) }
            return requestSyncDataList
        }

        private fun toSyncList(list: List<IMSyncData>): SyncList {
            return SyncList(syncDataToRequestSyncData(list))
        }

        fun toSyncRequestMsg(things: List<IMSyncData>): IMSyncRequestMsg {
            return IMSyncRequestMsg(toSyncList(things))
        }

    }

    override fun toString(): String {
        val sb = StringBuilder()
        // Entries are appended with no separator, so two syncs print as t=a seq=1t=b seq=2; a null
        // list yields an empty string.
        syncs.syncs?.forEach {
            sb.append("t=${it.requestSyncType} seq=${it.localSeqId}")
        }
        return sb.toString()
    }


    @Keep
    class SyncList(
            @SerializedName(value = "syncs")
            val syncs: List<IMRequestSyncData>?
    ) {
        constructor() : this(ArrayList())
    }


    @Keep
    open class IMRequestSyncData(
            @SerializedName(value = "sync_type")
            var requestSyncType: String,
            @SerializedName(value = "local_seqid")
            var localSeqId: Long
    ) {
        constructor(imSyncData: IMSyncData) : this(imSyncData.syncType, imSyncData.thisSeqId)
    }

}
