/*
 * Common payload of game messages: the game id under "g" and the round id under "r".
 * LiveGameMessage's getters read both, so subclasses must not reuse these keys.
 */
package qsbk.app.live.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class LiveGameMessageContent extends LiveCommonMessageContent implements Serializable {
    @JsonProperty("g")
    @SerializedName("g")
    public long gameId;

    @JsonProperty("r")
    @SerializedName("r")
    public long roundId;
}
