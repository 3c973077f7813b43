/*
 * Holds one notice read from JSON through Gson names. The type string sets the kind of notice,
 * while unread, icon, reply, cont and time carry its content. The redirect fields and deeplink
 * carry a target. The sender and the work are private and read through getters. When the sender is
 * missing these getters return an empty name, a null avatar or badge, zero levels or false, so
 * callers need no null checks of their own. Each check method compares type with one TYPE
 * constant, so a null or unknown type makes all of them false.
 */
package qsbk.app.remix.model;

import com.google.gson.annotations.SerializedName;

import qsbk.app.core.model.User;

/**
 * One row of the notice centre. In the main list, like, follow, reward and family notices are
 * category rows carrying an unread count; the drawer lists the single notices of one category.
 */
public class Message {
    /**
     * These are the values the type field can match, and each is compared exactly and
     * case-sensitively.
     */
    public static final String TYPE_USER_FOLLOW = "user_follow";
    public static final String TYPE_ARTICLE_VOTE = "article_vote";
    public static final String TYPE_ARTICLE_REWARD = "article_reward";
    public static final String TYPE_ARTICLE_REPLY = "article_reply";
    public static final String TYPE_COMMENT_REPLY = "comment_reply";
    public static final String TYPE_COMMUNITY_VOTE = "community_vote";
    public static final String TYPE_COMMUNITY_REPLY = "community_reply";
    public static final String TYPE_FAMILY_NOTICE = "family_notice";
    public static final String TYPE_EDIT_RECOMMEND = "system_index_recommend";
    public static final String TYPE_SYSTEM_NOTICE = "system_notice";
    public static final String TYPE_OVO = "1v1";

    public String type;
    public int unread;
    /**
     * Preview picture of the work the notice is about.
     */
    public String icon;
    /**
     * Text of a comment or reply.
     */
    public String reply;
    /**
     * Text of a system or reward notice.
     */
    public String cont;
    public long time;

    @SerializedName("redirect_type")
    public String redirectType;
    @SerializedName("redirect_id")
    public String redirectId;
    @SerializedName("redirect_title")
    public String redirectTitle;
    public String deeplink;

    @SerializedName("video_id")
    public long videoId;

    /**
     * There are no setters, so these fields are filled only when Gson writes the private fields
     * during deserialization.
     */
    private User user;
    private Video article;

    public User getUser() {
        return user;
    }

    public Video getArticle() {
        return article;
    }

    public String getUserName() {
        // Returns an empty string rather than null when the sender or its name is missing, so the
        // result can go straight into a text view.
        return user != null && user.name != null ? user.name : "";
    }

    public String getUserAvatar() {
        // Unlike the name, the avatar and the badge come back null when there is no sender.
        return user != null ? user.headUrl : null;
    }

    public int getUserLevel() {
        // Levels fall back to 0 when there is no sender.
        return user != null ? user.level : 0;
    }

    public int getAnchorLevel() {
        return user != null ? user.levelAnchor : 0;
    }

    public String getUserBadge() {
        return user != null ? user.badge : null;
    }

    public int getUserFamilyLevel() {
        return user != null ? user.familyLevel : 0;
    }

    public boolean isFollowUser() {
        // Returns false both when the sender is missing and when the sender is not followed.
        return user != null && user.isFollow;
    }

    public boolean isFollowType() {
        // The call is made on the constant, so a null type gives false instead of throwing.
        return TYPE_USER_FOLLOW.equals(type);
    }

    public boolean isLikeType() {
        return TYPE_ARTICLE_VOTE.equals(type);
    }

    public boolean isRewardType() {
        return TYPE_ARTICLE_REWARD.equals(type);
    }

    public boolean isCommentType() {
        return TYPE_ARTICLE_REPLY.equals(type);
    }

    public boolean isCommentReplyType() {
        return TYPE_COMMENT_REPLY.equals(type);
    }

    public boolean isFeedLikeType() {
        return TYPE_COMMUNITY_VOTE.equals(type);
    }

    public boolean isFeedCommentType() {
        return TYPE_COMMUNITY_REPLY.equals(type);
    }

    public boolean isFamilyType() {
        return TYPE_FAMILY_NOTICE.equals(type);
    }

    public boolean isEditRecommendType() {
        return TYPE_EDIT_RECOMMEND.equals(type);
    }

    public boolean isSystemNotice() {
        return TYPE_SYSTEM_NOTICE.equals(type);
    }

    public boolean isOvoType() {
        return TYPE_OVO.equals(type);
    }
}
