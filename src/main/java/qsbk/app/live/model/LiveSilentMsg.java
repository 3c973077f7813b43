/*
 * Outgoing counterpart of the silence message, built from a target user id and source on the plain
 * message base.
 */
package qsbk.app.live.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class LiveSilentMsg extends LiveMessage implements Serializable {
    @JsonProperty("m")
    @SerializedName("m")
    public LiveSilentMsgContent content;

    public LiveSilentMsg() {
    }

    /**
     * Callers pass the source first and the id second, and each is assigned to its matching field,
     * so swapping the arguments swaps the values.
     */
    public LiveSilentMsg(long msgId, int msgType, long toUserSource, long toUserId) {
        super(msgId, msgType);
        this.content = new LiveSilentMsgContent();
        this.content.toUserId = toUserId;
        this.content.toUserSource = toUserSource;
    }
}
