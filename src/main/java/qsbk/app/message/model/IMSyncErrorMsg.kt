/*
 * Message of TYPE_SYNC_ERROR whose "data" key carries the sync type, the local sequence id, and
 * the failing previous and current sequence ids. Unlike IMSyncData, the nested data compares all
 * four fields.
 */
package qsbk.app.message.model

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
class IMSyncErrorMsg(
    @SerializedName("data")
    val error: IMSyncErrorData
) :
    IMTypeMessage(IMConstants.TYPE_SYNC_ERROR) {
    /**
     * Printing the message shows only the nested error data's summary.
     */
    override fun toString(): String {
        return error.toString()
    }

    @Keep
    data class IMSyncErrorData(
        @SerializedName("sync_type")
        var requestSyncType: String,

        @SerializedName("local_seqid")
        var localSeqId: Long,

        @SerializedName("error_pre_seqid")
        var errorPreSeqId: Long,

        @SerializedName("error_this_seqid")
        var errorThisSeqId: Long
    ) {
        /**
         * Example: type a, local 5, pre 3 and this 4 print as "type = a, localSeq = 5, errPreSeq =
         * 3, errThisSeq = 4".
         */
        override fun toString(): String {
            return "type = $requestSyncType, localSeq = $localSeqId, " +
                    "errPreSeq = $errorPreSeqId, errThisSeq = $errorThisSeqId"
        }

        /**
         * Equal only when all four fields match; unlike IMSyncData, a matching sync type is not
         * enough on its own.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) {
                return true
            }
            if (other !is IMSyncErrorData) {
                return false
            }
            if (requestSyncType != other.requestSyncType) {
                return false
            }
            if (localSeqId != other.localSeqId) {
                return false
            }
            if (errorPreSeqId != other.errorPreSeqId) {
                return false
            }
            if (errorThisSeqId != other.errorThisSeqId) {
                return false
            }
            return true
        }

        /**
         * Folds the four fields with the multiplier 31, in the same order that equals checks them,
         * so equal objects get equal hashes.
         */
        override fun hashCode(): Int {
            var result = requestSyncType.hashCode()
            result = 31 * result + localSeqId.hashCode()
            result = 31 * result + errorPreSeqId.hashCode()
            result = 31 * result + errorThisSeqId.hashCode()
            return result
        }
    }
}
