/*
 * Fields serialized for LiveGameAnchorSelectMsg, on top of LiveMessageContent: game id "g", round
 * id "r" and position "p".
 */
package qsbk.app.live.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class LiveGameAnchorSelectMsgContent extends LiveMessageContent implements Serializable {
    @JsonProperty("g")
    @SerializedName("g")
    public long gameId;

    @JsonProperty("r")
    @SerializedName("r")
    public long roundId;

    @JsonProperty("p")

    @SerializedName("p")
    public int position;

}
