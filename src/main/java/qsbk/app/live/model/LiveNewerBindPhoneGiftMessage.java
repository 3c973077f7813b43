/*
 * Wraps a gift id and count body under key "m". getLiveMessageContent returns it typed, and both
 * getters return 0 when the body is null.
 */
package qsbk.app.live.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class LiveNewerBindPhoneGiftMessage extends LiveMessage implements Serializable {
    @JsonProperty("m")
    @SerializedName("m")
    public LiveNewerBindPhoneGiftMessageContent content;

    @Override
    public LiveNewerBindPhoneGiftMessageContent getLiveMessageContent() {
        return content;
    }

    public long getGiftId() {
        return content != null ? content.giftId : 0;
    }

    public long getGiftCount() {
        return content != null ? content.giftCount : 0;
    }
}
