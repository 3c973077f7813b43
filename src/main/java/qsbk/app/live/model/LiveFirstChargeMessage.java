/*
 * Message that carries a room id in a LiveFirstChargeMessageContent under key "m".
 */
package qsbk.app.live.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class LiveFirstChargeMessage extends LiveMessage implements Serializable {
    @JsonProperty("m")
    @SerializedName("m")
    LiveFirstChargeMessageContent content;

    /**
     * No-arg constructor for deserializers; it leaves content null.
     */
    public LiveFirstChargeMessage() {

    }

    public LiveFirstChargeMessage(int type, long roomId, long userId) {
        // Note the argument order: userId goes first and type second to the LiveMessage
        // constructor, reversed from this constructor's own parameters.
        super(userId, type);
        content = new LiveFirstChargeMessageContent();
        content.roomId = roomId;
    }

}
