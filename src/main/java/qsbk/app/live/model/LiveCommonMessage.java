/*
 * Generic message holding a plain LiveCommonMessageContent; the constructor stores the given
 * instance itself.
 */
package qsbk.app.live.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 通用消息
 */
public class LiveCommonMessage extends LiveMessage implements Serializable {
    @JsonProperty("m")
    @SerializedName("m")
    public LiveCommonMessageContent content;

    @Override
    @JsonIgnore
    public LiveCommonMessageContent getLiveMessageContent() {
        return content;
    }

    public LiveCommonMessage() {}

    public LiveCommonMessage(long roomId, int origin, LiveCommonMessageContent content){
        super(roomId, origin);
        this.content = content;
    }
}
