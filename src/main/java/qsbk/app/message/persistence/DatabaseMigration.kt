/*
 * Schema steps from version 1 to 4 that IMDatabase registers, so an existing per-user file keeps
 * its data instead of failing to open. Each step runs raw SQL and must leave a schema matching the
 * entities, since Room checks the result after migrating.
 */
package qsbk.app.message.persistence

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

val MIGRATION_1_2 = object : Migration(1, 2) {
    override fun migrate(database: SupportSQLiteDatabase) {
        database.execSQL(
            "CREATE TABLE `user` (\n" +
                    " `id` TEXT NOT NULL,\n" +
                    " `icon` TEXT,\n" +
                    " `nick` TEXT,\n" +
                    " PRIMARY KEY(`id`)\n" +
                    ")"
        )

    }
}

/**
 * NOT NULL needs the DEFAULT 0 so SQLite can add the column to existing rows, each of which gets
 * 0.
 */
val MIGRATION_2_3 = object : Migration(2, 3) {
    override fun migrate(database: SupportSQLiteDatabase) {
        database.execSQL("ALTER TABLE message ADD COLUMN consume INTEGER not null default 0;")
    }
}

/**
 * Replaces the single-column indexes with a composite (contact_id, ts) index, which serves the
 * MessageDao queries that filter by contact and order by ts, and adds a state index for the unread
 * and sending queries.
 */
val MIGRATION_3_4 = object : Migration(3, 4) {
    override fun migrate(database: SupportSQLiteDatabase) {
        // Plain DROP INDEX needs both old indexes to exist; otherwise execSQL throws and the
        // migration fails.
        database.execSQL("DROP INDEX `index_message_client_id`;")
        database.execSQL("DROP INDEX `index_message_contact_id`;")
        database.execSQL("CREATE INDEX IF NOT EXISTS `index_message_contact_id_ts` ON `message` (`contact_id`,`ts`);")
        database.execSQL("CREATE INDEX IF NOT EXISTS `index_message_state` ON `message` (`state`);")
    }
}
