/*
 * Site-wide gift broadcast, registered in LiveMessage for type code 29. The "m" object is parsed
 * into content, and the override returns it so LiveMessage's shared sender and text accessors can
 * read it.
 */
package qsbk.app.live.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 全站礼物广播
 */
public class LiveGlobalGiftMessage extends LiveMessage implements Serializable {
    @JsonProperty("m")
    @SerializedName("m")
    public LiveGlobalGiftMessageContent content;

    @Override
    @JsonIgnore
    public LiveGlobalGiftMessageContent getLiveMessageContent() {
        return content;
    }
}
