/*
 * A game message for mining updates, with its content under "m". Overriding getLiveMessageContent
 * lets the inherited getGameId and getGameRoundId read this typed content.
 */
package qsbk.app.live.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class LiveGameMiningUpdateMessage extends LiveGameMessage implements Serializable {
    @JsonProperty("m")
    @SerializedName("m")
    public LiveGameMiningUpdateMessageContent content;

    /**
     * Jackson by default builds the object through a no-argument constructor before filling its
     * fields.
     */
    public LiveGameMiningUpdateMessage() {
        super();
    }

    public LiveGameMiningUpdateMessage(long timestamp, int messageType) {
        super(timestamp, messageType);
    }

    @Override
    public LiveGameMiningUpdateMessageContent getLiveMessageContent() {
        return content;
    }
}
