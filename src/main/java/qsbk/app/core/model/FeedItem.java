/*
 * Gson-mapped, serializable feed post holding content, counters, author, topic, location and
 * picture or video links. Its getters turn raw fields into display values: the first entry of the
 * video list overrides the single video and thumbnail URLs, author details fall back to empty,
 * null or zero when no author is set, and counts become strings. Identity rests only on the post
 * id, which equals and hashCode both use.
 */
package qsbk.app.core.model;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

import qsbk.app.core.utils.AppCheckUtils;

public class FeedItem implements Serializable {
    public static final String TYPE_COMM = "comm";
    public static final String TYPE_REMIX = "remix";
    public String city;

    @SerializedName("comment_count")
    public int commentCount;

    public String content;

    public long id;

    @SerializedName("like_count")
    public int likeCount;

    public User author;
    /**
     * 热门:1 普通:0
     */
    @SerializedName("choiceness")
    public int choice;

    @SerializedName("views_count")
    public int viewsCount;


    public String district;
    @SerializedName("article_source")
    public int articleSource;
    public long position;

    public Topic topic;

    @SerializedName("video_url")
    public String videoUrl;
    @SerializedName("video_urls")
    public ArrayList<FeedItemVideo> videoUrls;
    @SerializedName("thumbnail_url")
    public String thumbnailUrl;
    /**
     * 1 means the current user has liked the post; isVoted and reverseVote read and flip this
     * value.
     */
    public int voted;  //是否点赞过

    @SerializedName("created_at")
    public String createdAt;
    public int width, height;

    @SerializedName("community_type")
    public String communityType;

    @SerializedName("pic_urls")
    public ArrayList<String> picUrls;


    /**
     * A post counts as video only when the video list has at least one entry; the getters below
     * then ignore the single videoUrl and thumbnailUrl fields.
     */
    public boolean isVideo() {
        return videoUrls != null && !videoUrls.isEmpty();
    }

    public String getVideoUrl() {
        if (isVideo()) {
            return videoUrls.get(0).source;
        }
        return videoUrl;
    }

    public String getVideoThumbnail() {
        if (isVideo()) {
            return videoUrls.get(0).thumbnail;
        }
        return thumbnailUrl;
    }

    public String getAuthorName() {
        return null != author ? author.name : "";
    }

    public String getAuthorAvatar() {
        return null != author ? author.headUrl : null;
    }

    public long getAuthorId() {
        return null != author ? author.getOriginId() : 0;
    }

    public String getAuthorIdStr() {
        return String.valueOf(getAuthorId());
    }

    public long getAuthorOrigin() {
        return null != author ? author.getOrigin() : 0;
    }

    public String getAuthorOriginStr() {
        return String.valueOf(getAuthorOrigin());
    }

    public void addLikeCount(int likeCount) {
        this.likeCount += likeCount;
    }

    public boolean isVoted() {
        return (voted == 1);
    }

    /**
     * XOR with 1 flips 0 to 1 and 1 to 0.
     */
    public void reverseVote() {
        voted = voted ^ 1;
    }

    public long getId() {
        return id;
    }

    public String getIdStr() {
        return String.valueOf(getId());
    }

    /**
     * createdAt holds a number as text; null or unparsable text returns 0, while "12345" returns
     * 12345.
     */
    public long getCreateAt() {
        if (createdAt == null) {
            return 0;
        }
        try {
            return Long.parseLong(createdAt);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    public boolean isChoice() {
        return (choice == 1);
    }

    /**
     * A topic is shown only when AppCheckUtils.isInReview is false and the topic has a positive
     * id.
     */
    public boolean hasTopic() {
        return !AppCheckUtils.isInReview && topic != null && topic.id > 0;
    }

    public String getContent() {
        return content;
    }

    public ArrayList<String> getPicUrls() {

        return picUrls;
    }

    /**
     * Joins city and district with a space; with only a district "X" the result is " X", and with
     * neither it is empty.
     */
    public String getLocation() {
        String location = "";
        if (!TextUtils.isEmpty(city)) {
            location = city;
        }
        if (!TextUtils.isEmpty(district)) {
            location += " " + district;
        }
        return location;
    }

    public String getCommentCount() {
        return Integer.toString(commentCount);
    }

    public String getViewsCount() {
        // Values above 99 are capped as "99+"; 99 itself shows "99".
        return viewsCount > 99 ? "99+" : Integer.toString(viewsCount);
    }

    public String getLikeCount() {
        return Integer.toString(likeCount);
    }

    /**
     * Builds an item carrying only its id, which is enough for equals and hashCode to match a
     * fully loaded item with the same id.
     */
    public static FeedItem newInstance(long id) {
        FeedItem item = new FeedItem();
        item.id = id;
        return item;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;

        FeedItem feedItem = (FeedItem) obj;

        return id == feedItem.id;
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit id into an int the same way Long.hashCode does, staying consistent with
        // equals, which also compares only the id.
        return (int) (id ^ (id >>> 32));
    }
}
