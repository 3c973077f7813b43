/*
 * Free-gift claim result with its body under "m". Every getter reads the body null-safely, giving
 * false or 0 when it is absent.
 */
package qsbk.app.live.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 领取免费礼物的结果
 */
public class LiveFreeGiftGetMessage extends LiveMessage implements Serializable {
    @JsonProperty("m")
    @SerializedName("m")
    public LiveFreeGiftGetMessageContent content;

    @Override
    @JsonIgnore
    public LiveCommonMessageContent getLiveMessageContent() {
        return content;
    }

    @JsonIgnore
    public boolean hasNextRound() {
        // False both when the flag is off and when there is no body, so callers cannot tell these
        // two cases apart.
        return content != null && content.nextRound;
    }

    @JsonIgnore
    public long getGiftId() {
        return content != null ? content.giftId : 0;
    }

    @JsonIgnore
    public int getGiftCount() {
        return content != null ? content.giftCount : 0;
    }
}
