/*
 * Room access to the user table created by MIGRATION_1_2: a suspend upsert of one IMUser and a
 * read of all users.
 */
package qsbk.app.message.persistence

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import qsbk.app.message.model.IMUser

@Dao
interface UserDao {
    /**
     * REPLACE overwrites an existing row with the same id.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertUser(user: IMUser)

    @Query("SELECT * FROM user")
    suspend fun getAllUsers(): List<IMUser>
}
