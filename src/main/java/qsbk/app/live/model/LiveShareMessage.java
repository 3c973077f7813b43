/*
 * Room broadcast for a share to a social network; it keeps the network type in its payload and
 * exposes that payload through getLiveMessageContent.
 */
package qsbk.app.live.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 用户分享到社交网络上后，server会广播该message到房间中
 */
public class LiveShareMessage extends LiveMessage implements Serializable {
    @JsonProperty("m")
    @SerializedName("m")
    public LiveShareMessageContent content;

    public LiveShareMessage() {
    }

    /**
     * snsType is stored as given without a check, so a null value passes through to the payload.
     */
    public LiveShareMessage(long msgId, int msgType, String snsType) {
        super(msgId, msgType);
        this.content = new LiveShareMessageContent();
        this.content.snsType = snsType;
    }

    /**
     * The narrowed return type lets callers get the share payload without a cast.
     */
    @Override
    public LiveShareMessageContent getLiveMessageContent() {
        return content;
    }
}
