/*
 * Holds one comment record; Gson fills annotated fields from their snake_case JSON keys and the
 * others by field name.
 */
package qsbk.app.feed.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import qsbk.app.core.model.User;

public class Comment implements Serializable {
    @SerializedName("comment_id")
    public long commentId;
    @SerializedName("creator_id")
    public long creatorId;
    @SerializedName("target_id")
    public long targetId;
    @SerializedName("creator_source")
    public long creatorSource;

    @SerializedName("reply_source")
    public long replySource;
    @SerializedName("reply_uid")
    public long replyUid;
    public String content;
    @SerializedName("created_at")
    public String createdAt;

    /**
     * Serializing a Comment also writes this User, so it fails unless the author is null or
     * Serializable.
     */
    public User author;
}
