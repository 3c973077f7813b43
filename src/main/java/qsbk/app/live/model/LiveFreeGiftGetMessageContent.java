/*
 * Content for a free-gift get message: a round flag, a gift id and a count under keys "r", "g" and
 * "n".
 */
package qsbk.app.live.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class LiveFreeGiftGetMessageContent extends LiveCommonMessageContent implements Serializable {
    @JsonProperty("r")
    @SerializedName("r")
    public boolean nextRound = false;

    @JsonProperty("g")
    @SerializedName("g")
    public long giftId;

    @JsonProperty("n")
    @SerializedName("n")
    public int giftCount;


}
