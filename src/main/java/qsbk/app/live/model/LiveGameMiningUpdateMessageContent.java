/*
 * Payload of a mining update. It adds an index, type, gift count, name and picture, a big-gift
 * flag, an area and progress to the inherited game and round ids.
 */
package qsbk.app.live.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class LiveGameMiningUpdateMessageContent extends LiveGameMessageContent implements Serializable {
    @JsonProperty("i")
    @SerializedName("i")
    public int index;

    @JsonProperty("t")
    @SerializedName("t")
    public int type;

    @JsonProperty("c")
    @SerializedName("c")
    public int giftCount;

    @JsonProperty("n")
    @SerializedName("n")
    public String giftName;

    @JsonProperty("p")
    @SerializedName("p")
    public String giftPic;

    /**
     * bigGift is an int rather than a boolean, and this class does not define which values mark a
     * big gift.
     */
    @JsonProperty("b")
    @SerializedName("b")
    public int bigGift;

    @JsonProperty("a")
    @SerializedName("a")
    public int area;

    @JsonProperty("pb")
    @SerializedName("pb")
    public int progress;
}
