/*
 * Anchor details for a video link-up, parsed from capitalized and snake-case keys. It can be
 * converted to the core User type and printed in a compact string form.
 */
package qsbk.app.live.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

import qsbk.app.core.model.User;

/**
 * 视频连麦时使用的主播信息
 */
public class PkAnchor implements Serializable {
    @JsonProperty("AnchorId")
    @SerializedName("AnchorId")
    public long anchorId;

    @JsonProperty("AnchorSource")
    @SerializedName("AnchorSource")
    public long anchorSource;

    @JsonProperty("Avatar")
    @SerializedName("Avatar")
    public String avatar;

    @JsonProperty("CoolDown")
    @SerializedName("CoolDown")
    public int coolDown;

    @JsonProperty("gift_rank")
    @SerializedName("gift_rank")
    public List<LiveOnlineUser> giftRanks;

    @JsonProperty("mic_id")
    @SerializedName("mic_id")
    public int micId;

    @JsonProperty("Name")
    @SerializedName("Name")
    public String name;

    @JsonProperty("NewbieIcon")
    @SerializedName("NewbieIcon")
    public String newbieIcon;

    @JsonProperty("PKStatus")
    @SerializedName("PKStatus")
    public int pkStatus;

    /**
     * Starts at -1, so a value the input never set stays distinct from a real 0.
     */
    @JsonProperty("win_time")
    @SerializedName("win_time")
    public long winTime = -1;

    @JsonProperty("room_id")
    @SerializedName("room_id")
    public long roomId;

    /**
     * point and visitor carry no annotations, so both libraries map them by field name.
     */
    public long point;
    public long visitor;

    /**
     * Copies only four values into a new User: name, avatar as headUrl, anchorSource as origin and
     * anchorId as originId. Every other User field keeps its default.
     */
    public User convertToUser() {
        User user = new User();
        user.name = name;
        user.headUrl = avatar;
        user.origin = anchorSource;
        user.originId = anchorId;
        return user;
    }

    /**
     * Example: anchor 7 on mic 2 in room 30 prints PkAnchor#7#2#30.
     */
    @Override
    public String toString() {
        return "PkAnchor#" + anchorId + "#" + micId + "#" + roomId;
    }
}
