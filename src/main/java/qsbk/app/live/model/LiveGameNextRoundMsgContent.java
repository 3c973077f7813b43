/*
 * Payload of the next-round message, with game id "g", round id "r" and operate "o". It extends
 * LiveMessageContent directly, not LiveGameMessageContent.
 */
package qsbk.app.live.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class LiveGameNextRoundMsgContent extends LiveMessageContent implements Serializable {
    @JsonProperty("g")
    @SerializedName("g")
    public long gameId;

    @JsonProperty("r")
    @SerializedName("r")
    public long roundId;

    @JsonProperty("o")
    @SerializedName("o")
    public int operate;
}
