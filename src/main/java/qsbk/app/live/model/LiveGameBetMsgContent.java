/*
 * Bet fields serialized for LiveGameBetMsg, under keys "i", "r", "t", "v" and "c".
 */
package qsbk.app.live.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class LiveGameBetMsgContent extends qsbk.app.live.model.LiveMessageContent implements Serializable {
    /**
     * gameId uses key "i", not the "g" used in LiveGameAnchorSelectMsgContent, so the two contents
     * have different JSON shapes.
     */
    @JsonProperty("i")
    @SerializedName("i")
    public long gameId;

    @JsonProperty("r")
    @SerializedName("r")
    public long roundId;

    @JsonProperty("t")
    @SerializedName("t")
    public long targetPlayerId;

    @JsonProperty("v")
    @SerializedName("v")
    public long voitId;

    @JsonProperty("c")
    @SerializedName("c")
    public long coinType;
}
