/*
 * Gift broadcast message whose "m" payload is returned as typed content. Its getters read the gift
 * id and name from that payload.
 */
package qsbk.app.live.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class GlobalBroadcastMessage extends LiveMessage implements Serializable {
    @JsonProperty(value = "m")
    @SerializedName("m")
    public GlobalBroadcastMessageContent content;
    @Override
    public GlobalBroadcastMessageContent getLiveMessageContent() {
        return content;
    }

    /**
     * content is dereferenced directly, so a message without "m" makes this throw
     * NullPointerException.
     */
    public int getGiftId(){
        return content.giftId;
    }

    public String getGiftName(){
        return content.giftName;
    }
}
