/*
 * Carries a push-up (上推) notice under key "m". Its text and count are read through
 * getLiveMessageContent, with fallbacks for missing data.
 */
package qsbk.app.live.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class LiveProTopMessage extends LiveMessage implements Serializable {
    @JsonProperty("m")
    @SerializedName("m")
    public LiveProTopMessageContent content;

    /**
     * Reads through getLiveMessageContent rather than the field, and returns "" when either
     * content or upContent is null.
     */
    public String getProTopContent() {
        String proTopContent = "";
        LiveProTopMessageContent liveMessageContent = getLiveMessageContent();
        if (liveMessageContent != null && liveMessageContent.upContent != null) {
            proTopContent = liveMessageContent.upContent;
        }
        return proTopContent;
    }

    /**
     * Returns 0 when there is no content, the same value a payload with count 0 would give.
     */
    public int getTopNumber() {
        LiveProTopMessageContent liveMessageContent = getLiveMessageContent();
        return liveMessageContent != null ? liveMessageContent.upNum : 0;
    }

    @Override
    public LiveProTopMessageContent getLiveMessageContent() {
        return content;
    }
}
