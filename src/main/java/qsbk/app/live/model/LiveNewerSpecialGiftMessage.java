/*
 * Wraps a special-gift payload under JSON key "m"; its getters return null, 0 or "" when the
 * payload is missing instead of failing.
 */
package qsbk.app.live.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class LiveNewerSpecialGiftMessage extends LiveMessage implements Serializable {
    @JsonProperty("m")
    @SerializedName("m")
    public LiveNewerSpecialGiftMessageContent content;

    public String getBackgroundImage() {
        if (content != null) {
            return content.backgroundImage;
        }
        return null;
    }

    public long getGiftId() {
        if (content != null) {
            return content.giftId;
        }
        return 0;
    }

    public String getImageMd5() {
        return content != null ? content.msg : "";
    }

    public String getImageResource() {
        if (content != null) {
            return content.imageResource;
        }
        return null;
    }

    /**
     * Divides the stored integer by 100 as a float, so a money of 1250 gives 12.5.
     */
    public float getMoney() {
        return content != null ? (float) content.money / 100 : 0;
    }

    /**
     * Ignored by Jackson so the payload is serialized once, under "m", and not again as a getter
     * property.
     */
    @JsonIgnore
    @Override
    public LiveNewerSpecialGiftMessageContent getLiveMessageContent() {
        return content;
    }
}
