/*
 * Wish tree animation broadcast that carries only common content fields, which are deserialized
 * into content and returned unchanged by getLiveMessageContent.
 */
package qsbk.app.live.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 许愿树成功许愿后，server会广播该message到房间中
 */
public class LiveWishAnimMessage extends LiveMessage implements Serializable {
    @JsonProperty("m")
    @SerializedName("m")
    public LiveCommonMessageContent content;

    @Override
    public LiveCommonMessageContent getLiveMessageContent() {
        return content;
    }
}
