/*
 * Outgoing follow-hint room message whose payload is serialized under key "m" by both Jackson and
 * Gson and carries only an integer type.
 */
package qsbk.app.live.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class LiveSendFollowHintMsg extends LiveMessageBase implements Serializable {
    @JsonProperty("m")
    @SerializedName("m")
    public LiveSendFollowHintMsgContent content;

    public LiveSendFollowHintMsg() {
    }

    /**
     * Builds a fresh content object on each call, so no two messages share a payload.
     */
    public LiveSendFollowHintMsg(long msgId, int msgType, int type) {
        super(msgId, msgType);
        this.content = new LiveSendFollowHintMsgContent();
        this.content.type = type;
    }
}
