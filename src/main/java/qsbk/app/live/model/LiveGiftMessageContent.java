/*
 * Holds the body of a received gift message, mapping short JSON keys to fields for both Jackson
 * and Gson.
 */
package qsbk.app.live.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class LiveGiftMessageContent extends LiveCommonMessageContent implements Serializable{

    @JsonProperty("t")
    @SerializedName("t")
    public long toUserId;

    @JsonProperty("c")
    @SerializedName("c")
    public int comboCount;

    /**
     * Key "a" holds groupSend here, while LiveGiftMsgContent uses "a" for lot and "n" for
     * comboCount, so the two classes are not interchangeable.
     */
    @JsonProperty("a")
    @SerializedName("a")
    public int groupSend;

    @JsonProperty("g")
    @SerializedName("g")
    public LiveGift gift;

    @JsonProperty("s")
    @SerializedName("s")
    public long toUserSource;

    @JsonProperty("w")
    @SerializedName("w")
    public String content;

    @JsonProperty("gf")
    @SerializedName("gf")
    public LiveGiftDoodle doodleGift;

    @JsonProperty("r")
    @SerializedName("r")
    public long roundId;

    public int slabel;

    public long showTime;
}
