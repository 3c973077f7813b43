/*
 * Carries one live room or video item as Gson fills it from the API's snake_case keys, with
 * accessors that turn missing or negative data into fallbacks. An empty thumbnail falls back to
 * picUrl, an empty background to the author's avatar, and a null author to 0 or "". The kind of
 * room is read from roomType against the ROOM_TYPE constants, and liveness from roomId, streamId
 * and status. Two instances are equal when their ids match, so hashed collections treat items with
 * the same id as one.
 */
package qsbk.app.core.model;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A live room or short video as lists and rooms receive it.
 */
public class CommonVideo implements Serializable {
    /**
     * Values compared against roomType; 2 has no constant here, so isAudioRoom and isOvoVideo are
     * both false for it.
     */
    public static final int ROOM_TYPE_VIDEO = 0;
    public static final int ROOM_TYPE_AUDIO = 1;
    public static final int ROOM_TYPE_OVO = 3;

    public long id;
    public User author;
    public Share share;
    public String content;
    @SerializedName("video_url")
    public String videoUrl;
    @SerializedName("pic_url")
    public String picUrl;
    @SerializedName("thumbnail_url")
    public String thumbnailUrl;
    @SerializedName("bg_url")
    public String liveBgUrl;
    @SerializedName("vote_count")
    public int voteCount;
    @SerializedName("visitors_count")
    public long visitorsCount;
    @SerializedName("actual_visitors_count")
    public long actualVisitorsCount;
    @SerializedName("room_id")
    public long roomId;
    @SerializedName("room_type")
    public int roomType;
    @SerializedName("live_type")
    public int liveType;
    @SerializedName("stream_id")
    public String streamId;
    @SerializedName("live_url")
    public String liveUrl;
    @SerializedName("rtmp_live_url")
    public String rtmpLiveUrl;
    @SerializedName("list_dec_url_arr")
    public String[] listDecUrlArr;
    /**
     * 0 when the room has ended.
     */
    public int status;
    @SerializedName("pk_status")
    public int pkStatus;
    @SerializedName("game_id")
    public long gameId;
    public String location;
    public String state;
    public int width;
    public int height;
    @SerializedName("article_source")
    public int articleSource;
    @SerializedName("is_pc")
    public int isPc;

    public CommonVideo() {
    }

    /**
     * An id alone is enough for equals and hashCode, which compare nothing else, so such an
     * instance can find the full item in a list or set.
     */
    public CommonVideo(long id) {
        this.id = id;
    }

    /**
     * A room known only by its stream url, e.g. for a preview player.
     */
    public static CommonVideo generate(String liveUrl) {
        // Every video made this way keeps id 0, so any two of them are equal under equals.
        CommonVideo video = new CommonVideo();
        video.liveUrl = liveUrl;
        return video;
    }

    public String getContent() {
        return content;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public String getLiveUrl() {
        return liveUrl;
    }

    public String getThumbUrl() {
        // TextUtils.isEmpty treats null and "" alike, so either one falls back to picUrl, which
        // may itself be null.
        return !TextUtils.isEmpty(thumbnailUrl) ? thumbnailUrl : picUrl;
    }

    public String getVideoThumbnail() {
        return getThumbUrl();
    }

    public String getLiveBgUrl() {
        // The fallback goes through getAuthorAvatar, so with no background and no author the
        // result is "" rather than null.
        return !TextUtils.isEmpty(liveBgUrl) ? liveBgUrl : getAuthorAvatar();
    }

    public long getAuthorId() {
        // Uses the author's originId, not User.id, because users are identified by origin and
        // originId.
        return author != null ? author.getOriginId() : 0;
    }

    public String getAuthorName() {
        return author != null ? author.getName() : "";
    }

    public String getAuthorAvatar() {
        return author != null ? author.getAvatar() : "";
    }

    public int getAuthorAnchorLevel() {
        return author != null ? author.levelAnchor : 0;
    }

    public boolean isAuthorLiving() {
        return author != null && author.isLiving;
    }

    public String getVisitorsCountStr() {
        // Negative counts are clamped, e.g. visitorsCount -3 gives "0".
        return Long.toString(Math.max(0, visitorsCount));
    }

    public String getVoteCount() {
        return Integer.toString(Math.max(0, voteCount));
    }

    public int getVisitorsCountInt() {
        // A plain narrowing cast with no clamp, so a negative count stays negative here while
        // getVisitorsCountStr shows "0".
        return (int) visitorsCount;
    }

    public long getActualVisitorsCount() {
        return actualVisitorsCount;
    }

    public boolean isAudioRoom() {
        return roomType == ROOM_TYPE_AUDIO;
    }

    public boolean isOvoVideo() {
        return roomType == ROOM_TYPE_OVO;
    }

    public boolean isLiveVideo() {
        // Either test is enough, e.g. roomId 0 with a non-empty streamId still counts as live.
        return roomId > 0 || !TextUtils.isEmpty(streamId);
    }

    public boolean isValidLive() {
        // Stricter than isLiveVideo: it needs a positive roomId and a nonzero status, so an item
        // known only by its streamId is never a valid live.
        return roomId > 0 && status != 0;
    }

    public boolean isPCLive() {
        return isPc == 1;
    }

    /**
     * pk_status 6 to 10 are the stages of a running PK.
     */
    public boolean isInPk() {
        // Inclusive at both ends: 6 and 10 count, 5 and 11 do not.
        return pkStatus >= 6 && pkStatus <= 10;
    }

    @Override
    public boolean equals(Object o) {
        // Only id is compared; author, urls and counts are ignored, and hashCode hashes the same
        // id so the two stay consistent.
        if (this == o) return true;
        if (!(o instanceof CommonVideo)) return false;
        return id == ((CommonVideo) o).id;
    }

    @Override
    public int hashCode() {
        return Long.hashCode(id);
    }
}
