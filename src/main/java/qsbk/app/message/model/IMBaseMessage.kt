/*
 * The base of the typed messages: a type code plus sequence and sync fields read from JSON. Every
 * field carries Room's @Ignore, so none becomes a table column.
 */
package qsbk.app.message.model

import androidx.annotation.Keep
import androidx.room.Ignore
import com.google.gson.annotations.SerializedName
import qsbk.app.message.timer.exclusion.GsonExclude

@Keep
open class IMBaseMessage(@SerializedName("type") @Ignore @Transient open val type: Int) {

    /**
    * 上一条消息的seqid
    */
    @SerializedName("pre_seqid")
    @GsonExclude
    @Ignore
    var preSeq:Long = 0

    /**
     * 本条消息的seqid
     */
    @SerializedName("this_seqid")
    @GsonExclude
    @Ignore
    var thisSeq:Long = 0


    @SerializedName("sync_type")
    @GsonExclude
    @Ignore
    var syncType: String = "s"

    @SerializedName("need_sync")
    @GsonExclude
    @Ignore
    var needSync:Boolean = false

    /**
     * Prints the runtime class name and type code, for example "IMAuthFailMessage:" followed by
     * the type number.
     */
    override fun toString(): String {
        return "${javaClass.simpleName}:$type"
    }
}
