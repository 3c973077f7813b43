/*
 * System notice message whose integer payload type decides how it is shown: isNormalType tests for
 * 0 and isPopupWindowType tests for 1.
 */
package qsbk.app.live.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 系统通知消息
 */
public class LiveSystemMessage extends LiveMessage implements Serializable {
    @JsonProperty("m")
    @SerializedName("m")
    public LiveSystemMessageContent content;

    public LiveSystemMessage() {
    }

    /**
     * A missing payload reads as type 0, so it counts as the normal kind.
     */
    public int getType() {
        return content != null ? content.type : 0;
    }

    public boolean isNormalType() {
        return getType() == 0;
    }

    public boolean isPopupWindowType() {
        return getType() == 1;
    }

    /**
     * Stores the caller's content object itself rather than a copy.
     */
    public LiveSystemMessage(long msgId, int msgType, LiveSystemMessageContent content) {
        super(msgId, msgType);
        this.content = content;
    }

    /**
     * JsonIgnore stops Jackson from also writing this getter as a property next to "m".
     */
    @Override
    @JsonIgnore
    public LiveSystemMessageContent getLiveMessageContent() {
        return this.content;
    }

}
