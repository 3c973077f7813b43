/*
 * Fields that start a free gift: count "c", duration "d", total duration "s" and gift id "g".
 */
package qsbk.app.live.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class LiveFreeGiftStartMessageContent extends LiveCommonMessageContent implements Serializable {
    @JsonProperty("c")
    @SerializedName("c")
    public long count;

    @JsonProperty("d")
    @SerializedName("d")
    public long duration;

    /**
     * LiveFreeGiftStartMessage does not read totalDuration; it exposes only duration.
     */
    @JsonProperty("s")
    @SerializedName("s")
    public long totalDuration;

    @JsonProperty("g")
    @SerializedName("g")
    public long giftId;


}
