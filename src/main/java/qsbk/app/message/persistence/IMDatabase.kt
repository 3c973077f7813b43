/*
 * Opens a Room database of messages, contacts, sync records and users for one user, with one DAO
 * per area. getDatabase picks the file name from the test-environment flag, or an in-memory store
 * when the debug setting is on, then registers the migrations from 1 to 4 before building. Each
 * call builds a new instance and nothing here caches it, so callers should keep one per user.
 */
package qsbk.app.message.persistence

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.TypeConverters
import qsbk.app.core.net.DomainConfig
import qsbk.app.core.utils.AppSettings
import qsbk.app.message.model.IMChatMessage
import qsbk.app.message.model.IMContact
import qsbk.app.message.model.IMSyncData
import qsbk.app.message.model.IMUser

/**
 * version must equal the newest migration target, 4; exportSchema writes the schema JSON at build
 * time.
 */
@Database(
    entities = [IMChatMessage::class, IMContact::class, IMSyncData::class, IMUser::class],
    version = 4,
    exportSchema = true, // 设置为true以导出数据库模式
)
@TypeConverters(IMDataConverter::class)
abstract class IMDatabase : RoomDatabase() {
    abstract fun contactDao(): ContactDao
    abstract fun messageDao(): MessageDao
    abstract fun syncDao(): SyncDao

    abstract fun userDao(): UserDao

    companion object {
        /**
         * For userId 42 the name is im_test_42.db in the test environment and im_42.db otherwise,
         * so each user gets a separate file.
         */
        fun getDatabase(context: Context, userId: String): IMDatabase {
            val dbName = if (DomainConfig.isInTestEnvironment()) {
                "im_test_${userId}.db"
            } else {
                "im_${userId}.db"
            }
            // The in-memory store ignores dbName, starts empty on each build and is lost when
            // closed; it also permits queries on the main thread, which the file-backed builder
            // does not.
            val instanceBuilder: RoomDatabase.Builder<IMDatabase> = if (AppSettings.imDatabaseDebug) {
                Room.inMemoryDatabaseBuilder(context.applicationContext, IMDatabase::class.java)
                    .allowMainThreadQueries()
            } else {
                Room.databaseBuilder(
                    context.applicationContext,
                    IMDatabase::class.java,
                    dbName
                )
            }
            // Migrations chain by version, so a version 1 file runs 1→2, 2→3 and 3→4 in order.
            val instance = instanceBuilder.addMigrations(MIGRATION_1_2)
                .addMigrations(MIGRATION_2_3)
                .addMigrations(MIGRATION_3_4)
                .build()
            return instance
        }
    }
}
