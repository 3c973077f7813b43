/*
 * A message carrying a game id, round id and operate code under "m". The full constructor creates
 * a fresh content object and fills all three, while the empty constructor leaves content null.
 */
package qsbk.app.live.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * It extends LiveMessageBase rather than LiveGameMessage, so it has no getGameId helpers.
 */
public class LiveGameNextRoundMsg extends LiveMessageBase implements Serializable {
    @JsonProperty("m")
    @SerializedName("m")
    public LiveGameNextRoundMsgContent content;

    public LiveGameNextRoundMsg() {

    }

    public LiveGameNextRoundMsg(long timestamp, int messageType, long gameId, long roundId, int operate) {
        super(timestamp, messageType);
        content = new LiveGameNextRoundMsgContent();
        content.gameId = gameId;
        content.roundId = roundId;
        content.operate = operate;
    }
}
