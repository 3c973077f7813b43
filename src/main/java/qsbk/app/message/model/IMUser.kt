/*
 * Room entity for the user table that stores only the id, icon and nick columns. Every other field
 * is @Ignore for Room and marked transient, so it holds profile data in memory only. After a load
 * from the table, those fields come back with their defaults.
 */
package qsbk.app.message.model

import androidx.annotation.Keep
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.PrimaryKey

@Keep
@Entity(tableName = "user")
open class IMUser(
        @PrimaryKey
        @ColumnInfo(name = "id")
        val id: String,
        @ColumnInfo(name = "icon")
        var icon: String? = "",
        @ColumnInfo(name = "nick")
        var name: String? = "",

        @Transient
        @Ignore
        var follow: Boolean? = null,
        @Transient
        @Ignore
        var followed: Boolean? = null, //是否被对方关注
        @Transient
        @Ignore
        var state: String? = null,
        @Transient
        @Ignore
        var intro: String? = null,
        @Transient
        @Ignore
        var galleries: List<String>? = null, //相册
        @Transient
        @Ignore
        var ovoAnchor: Boolean? = null,  //ovo主播
        @Transient
        @Ignore
        var draft: String? = null, //草稿箱
        @Transient
        @Ignore
        var origin: Long = 2L,
        @Transient
        @Ignore
        var originId: Long = 0L,
        @Transient
        @Ignore
        var platformId: Long = 0L,
        @Transient
        @Ignore
        var userId: Long = 0L
) {
    /**
     * This three-argument form fills the ignored fields with the same defaults as the primary
     * constructor: nulls, origin 2 and zero ids.
     */
    constructor(id: String, icon: String?, name: String?) :
            this(id, icon, name, null, null, null, null, null, null, null, 2L, 0L, 0L, 0L)
}
