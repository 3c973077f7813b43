/*
 * Outgoing red-envelope message that copies a password and the id, coin and size of a chosen
 * RedEnvelopeItem into a payload keyed "m".
 */
package qsbk.app.live.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import qsbk.app.core.model.RedEnvelopeItem;

public class LiveSendRedEnvelopesMsg extends LiveMessageBase implements Serializable {
    @JsonProperty("m")
    @SerializedName("m")
    public LiveSendRedEnvelopesMsgContent content;

    public LiveSendRedEnvelopesMsg() {
    }

    /**
     * item must be non-null because its fields are read directly, and its values are copied, so
     * later changes to item do not reach the message.
     */
    public LiveSendRedEnvelopesMsg(long msgId, int msgType, String pwd, RedEnvelopeItem item) {
        super(msgId, msgType);
        this.content = new LiveSendRedEnvelopesMsgContent();
        this.content.pwd = pwd;
        this.content.itemId = item.id;
        this.content.coin = item.coin;
        this.content.size = item.size;
    }

}
