/*
 * Room statistics payload with every counter held as a long under a one-letter key for Jackson and
 * Gson; an absent key leaves its counter at 0.
 */
package qsbk.app.live.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class LiveDataMessageContent extends LiveCommonMessageContent implements Serializable {
    /**
     * 热度vv
     */
    @JsonProperty("v")
    @SerializedName("v")
    public long likeCount;

    /**
     * 在线人数
     */
    @JsonProperty("i")
    @SerializedName("i")
    public long userCount;

    /**
     * 本场直播时长
     */
    @JsonProperty("d")
    @SerializedName("d")
    public long duration;

    /**
     * 本场所有礼物总数
     */
    @JsonProperty("c")
    @SerializedName("c")
    public long giftCount;

    /**
     * The gift total under "p", kept apart from the gift count under "c".
     */
    @JsonProperty("p")
    @SerializedName("p")
    public long giftTotal;
}
