/*
 * Site-wide red envelope broadcast, registered for type code 97. Its "m" content carries the
 * anchor and the room tag, which the getters expose. Each getter falls back to 0 when no "m"
 * object was parsed.
 */
package qsbk.app.live.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 全站红包广播，点击进入发红包的直播间
 */
public class LiveGlobalRedEnvelopesMessage extends LiveMessage implements Serializable {
    @JsonProperty("m")
    @SerializedName("m")
    public LiveGlobalRedEnvelopesMessageContent content;

    @Override
    @JsonIgnore
    public LiveCommonMessageContent getLiveMessageContent() {
        return content;
    }

    /**
     * A 0 here means either that no content arrived or that the server sent 0; callers can't tell
     * these apart.
     */
    @JsonIgnore
    public long getAnchorId() {
        return content != null ? content.anchorId : 0;
    }

    @JsonIgnore
    public long getAnchorOrigin() {
        return content != null ? content.anchorOrigin : 0;
    }

    @JsonIgnore
    public int getRoomTag() {
        return content != null ? content.tag : 0;
    }
}
