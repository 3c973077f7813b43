/*
 * Blocking Room access to the sync table of IMSyncData rows: updates upsert by primary key, and
 * the read returns every row.
 */
package qsbk.app.message.persistence

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import qsbk.app.message.model.IMSyncData

@Dao
interface SyncDao {

    /**
     * 更新 seqId
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun updateSyncDataSync(syncData: IMSyncData)


    /**
     * 获取所有 seqId
     */
    @Query("SELECT * FROM sync")
    fun getSyncDataSync(): List<IMSyncData>
}
