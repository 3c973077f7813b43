/*
 * Red-envelope opening message, sent with an envelope id and read back for the reward amount in
 * the server's broadcast.
 */
package qsbk.app.live.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 拆红包成功后，server会广播该message到房间中
 */
public class LiveUnfoldRedEnvelopesMessage extends LiveMessage implements Serializable {
    @JsonProperty("m")
    @SerializedName("m")
    public LiveUnfoldRedEnvelopesMessageContent content;

    /**
     * Reports 0 when the payload is missing.
     */
    public long getRewardMoney() {
        return content != null ? content.rewardMoney : 0;
    }

    public LiveUnfoldRedEnvelopesMessage() {
    }

    /**
     * The message type is fixed at 116 here instead of being taken as an argument.
     */
    public LiveUnfoldRedEnvelopesMessage(long msgId, long id) {
        super(msgId, 116);
        this.content = new LiveUnfoldRedEnvelopesMessageContent();
        this.content.id = id;
    }
}
