/*
 * Holds the payload of a crystal bet update. Each field carries the same one-letter key for both
 * Jackson and Gson, so both serializers read and write the same JSON.
 */
package qsbk.app.live.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class LiveGameCrystalBetUpdateMessageContent extends LiveCommonMessageContent implements
        Serializable {
    @JsonProperty("i")
    @SerializedName("i")
    public int boxIndex;

    @JsonProperty("c")
    @SerializedName("c")
    public int count;

    @JsonProperty("a")
    @SerializedName("a")
    public String avatar;

    @JsonProperty("t")
    @SerializedName("t")
    public String template;

    @JsonProperty("r")
    @SerializedName("r")
    public long roundId;
}
