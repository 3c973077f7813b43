/*
 * Fields of a free-gift availability update, each read from a one-letter JSON key.
 */
package qsbk.app.live.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class LiveFreeGiftAvailableMessageContent extends LiveCommonMessageContent implements Serializable{

    /**
     * 下次请求是否为新的一轮
     */
    @JsonProperty("r")
    @SerializedName("r")
    public boolean nextRound;

    /**
     * 本轮持续时间
     */
    @JsonProperty("d")
    @SerializedName("d")
    public long duration;

    /**
     * 本次倒计时的总时间
     */
    @JsonProperty("s")
    @SerializedName("s")
    public long totalDuration;

    /**
     * 每轮可获得的免费礼物数量
     */
    @JsonProperty("n")
    @SerializedName("n")
    public long giftFreeCount;

    /**
     * 免费礼物id
     */
    @JsonProperty("g")
    @SerializedName("g")
    public long giftId;

    /**
     * This is the count that getGiftCount returns; none of the shown getters read giftFreeCount.
     */
    @JsonProperty("c")
    @SerializedName("c")
    public long giftCount;


}
