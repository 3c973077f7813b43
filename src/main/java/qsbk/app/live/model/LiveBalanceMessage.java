/*
 * Balance message whose body sits under the "m" key. Each getter reads that body null-safely and
 * returns 0 when it is missing, so callers need no check of their own.
 */
package qsbk.app.live.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 余额变化消息
 */
public class LiveBalanceMessage extends LiveMessage implements Serializable {
    @JsonProperty("m")
    @SerializedName("m")
    public LiveBalanceMessageContent content;

    /**
     * Narrows the return type to LiveBalanceMessageContent, so callers reach the balance fields
     * without a cast.
     */
    @Override
    @JsonIgnore
    public LiveBalanceMessageContent getLiveMessageContent() {
        return content;
    }

    @JsonIgnore
    public long getBalance() {
        return content != null ? content.coin : 0;
    }

    @JsonIgnore
    public long getPackageCoin() {
        return content != null ? content.packageCoin : 0;
    }

    @JsonIgnore
    public long getFreeGiftId() {
        return content != null ? content.freeGiftId : 0;
    }

    @JsonIgnore
    public int getFreeGiftCount() {
        return content != null ? content.freeGiftCount : 0;
    }
}
