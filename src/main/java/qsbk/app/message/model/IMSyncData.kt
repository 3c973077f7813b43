/*
 * Room entity for the "sync" table that is also read through Gson. Each row is keyed by sync type
 * and stores the current and previous sequence ids for that type.
 */
package qsbk.app.message.model

import android.text.TextUtils
import androidx.annotation.Keep
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import com.google.gson.annotations.SerializedName

@Keep
@Entity(tableName = "sync")
open class IMSyncData(
    @ColumnInfo(name = "sync_type")
    @PrimaryKey
    @SerializedName("sync_type")
    // 请求同步的Type
    var syncType: String,

    @ColumnInfo(name = "this_seqid")
    @SerializedName("this_seqid")
    // 当前位点
    var thisSeqId: Long,

    @ColumnInfo(name = "pre_seqid")
    @SerializedName("pre_seqid")
    // 前一个位点
    var preSeqId: Long
) {
    /**
     * Identity rests on syncType alone, which matches the primary key. Two records of the same
     * type compare equal even when their sequence ids differ, and hashCode uses the same field.
     */
    override fun equals(other: Any?): Boolean {
        return if (this === other) {
            true
        }else if(other is IMSyncData){
            TextUtils.equals(syncType, other.syncType)
        }else{
            false
        }
    }

    override fun hashCode(): Int {
        return syncType.hashCode()
    }

    override fun toString(): String {
        return "IMSyncData(requestSyncType='$syncType', thisSeqId=$thisSeqId, preSeqId=$preSeqId)"
    }
}
