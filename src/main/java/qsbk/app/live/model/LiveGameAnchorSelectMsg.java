/*
 * Builds an anchor selection message that holds the game id, round id and position in a
 * LiveGameAnchorSelectMsgContent under key "m".
 */
package qsbk.app.live.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class LiveGameAnchorSelectMsg extends LiveMessageBase implements Serializable {
    @JsonProperty("m")
    @SerializedName("m")
    public LiveGameAnchorSelectMsgContent content;

    public LiveGameAnchorSelectMsg() {

    }

    public LiveGameAnchorSelectMsg(long created, int opType, long gameId, long roundId, int pos) {
        // created and opType go to LiveMessageBase; the three selection values go into a new
        // content object.
        super(created, opType);
        content = new LiveGameAnchorSelectMsgContent();
        content.gameId = gameId;
        content.roundId = roundId;
        content.position = pos;
    }
}
