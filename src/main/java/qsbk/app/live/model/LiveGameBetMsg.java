/*
 * Bet message built on LiveMessageBase; the constructor copies the game, round, target player,
 * voitId and coin type into a new LiveGameBetMsgContent under key "m".
 */
package qsbk.app.live.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class LiveGameBetMsg extends qsbk.app.live.model.LiveMessageBase implements Serializable {
    @JsonProperty("m")
    @SerializedName("m")
    public LiveGameBetMsgContent content;

    public LiveGameBetMsg() {

    }

    public LiveGameBetMsg(long created, int opType, long gameId, long roundId, long targetplayerId, long voitId, long coinType) {
        // Only created and opType go to LiveMessageBase; the parameter targetplayerId is stored as
        // targetPlayerId.
        super(created, opType);
        content = new qsbk.app.live.model.LiveGameBetMsgContent();
        content.gameId = gameId;
        content.roundId = roundId;
        content.targetPlayerId = targetplayerId;
        content.voitId = voitId;
        content.coinType = coinType;
    }
}
