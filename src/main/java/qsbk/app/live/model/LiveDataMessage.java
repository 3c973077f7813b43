/*
 * Room statistics message; its payload of counters reaches shared code through
 * getLiveMessageContent.
 */
package qsbk.app.live.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class LiveDataMessage extends LiveMessage implements Serializable {
    @JsonProperty("m")
    @SerializedName("m")
    public LiveDataMessageContent content;

    @Override
    public LiveCommonMessageContent getLiveMessageContent() {
        return content;
    }
}
