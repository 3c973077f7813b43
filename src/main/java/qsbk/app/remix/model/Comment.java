package qsbk.app.remix.model;

import com.google.gson.annotations.SerializedName;

import qsbk.app.core.model.User;

/**
 * A comment on a video, as listed by /v1/pic/{id}/comment/list. A comment with no id, time and
 * content is a placeholder row shown until the first page arrives.
 */
public class Comment {
    public long id;
    @SerializedName("pic_id")
    public long picId;
    public String content;
    /**
     * "reward" marks a comment sent with a gift.
     */
    public String type;
    @SerializedName("created_at")
    public long createdAt;
    public User author;
    @SerializedName("reply_to")
    public User replyTo;
}
