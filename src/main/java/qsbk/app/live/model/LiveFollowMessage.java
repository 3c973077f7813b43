/*
 * Follow message whose LiveFollowMessageContent, under key "m", names the followed user;
 * getLiveMessageContent returns it as the common content type.
 */
package qsbk.app.live.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class LiveFollowMessage extends LiveMessage implements Serializable {
    @JsonProperty("m")
    @SerializedName("m")
    public LiveFollowMessageContent content;

    /**
     * Leaves content null so a deserializer can fill it.
     */
    public LiveFollowMessage() {

    }

    @Override
    public LiveCommonMessageContent getLiveMessageContent() {
        return content;
    }

    public LiveFollowMessage(long fromUesrId,int toLiveId, long toUserId) {
        // fromUesrId and toLiveId go straight to LiveMessage; only toUserId is stored in the new
        // content.
        super(fromUesrId, toLiveId);
        content = new LiveFollowMessageContent();
        content.toUserId = toUserId;
    }
}
