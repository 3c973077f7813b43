/*
 * Wraps a body under key "m" carrying two URLs, a gift id and a rank. Each getter returns "" or 0
 * when the body is null, but passes a null string field through unchanged.
 */
package qsbk.app.live.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class LiveGiftZhouxingMessage extends LiveMessage implements Serializable {
    @JsonProperty("m")
    @SerializedName("m")
    public LiveGiftZhouxingMessageContent content;

    public String getUrl() {
        return content != null ? content.url : "";
    }

    public long getGiftId() {
        return content != null ? content.giftId : 0;
    }

    public String getGiftUrl() {
        return content != null ? content.giftUrl : "";
    }

    public int getRank() {
        return content != null ? content.rank : 0;
    }
}
