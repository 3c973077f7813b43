/*
 * Acts as a base for game messages and reads gameId and roundId from whatever content a subclass
 * returns from getLiveMessageContent.
 */
package qsbk.app.live.model;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;

public class LiveGameMessage extends LiveMessage implements Serializable {

    public LiveGameMessage() {
        super();
    }

    public LiveGameMessage(long timestamp, int messageType) {
        super(timestamp, messageType);
    }


    @JsonIgnore
    public long getGameId() {
        // The cast requires every subclass to return a LiveGameMessageContent or null. The mining
        // and step messages do, and any other type would throw ClassCastException.
        LiveGameMessageContent content = (LiveGameMessageContent) getLiveMessageContent();
        return null != content ? content.gameId : 0;
    }

    @JsonIgnore
    public long getGameRoundId() {
        LiveGameMessageContent content = (LiveGameMessageContent) getLiveMessageContent();
        return null != content ? content.roundId : 0;
    }
}
