/*
 * Result of grabbing a red envelope: the envelope id and the coins won. Both getters return 0 when
 * content is null, the same value as a zero payload.
 */
package qsbk.app.live.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class LiveRobRedEnvelopesResultMessage extends LiveMessage implements Serializable {
    @JsonProperty("m")
    @SerializedName("m")
    public LiveRobRedEnvelopesResultMessageContent content;

    public long getCoin() {
        return content != null ? content.coin : 0;
    }

    @Override
    public LiveCommonMessageContent getLiveMessageContent() {
        return content;
    }

    public long getRedEnvelopesId() {
        return content != null ? content.id : 0;
    }
}
