/*
 * Body carrying a gift id under "g" and a gift count under "n", both longs.
 */
package qsbk.app.live.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class LiveNewerBindPhoneGiftMessageContent extends LiveCommonMessageContent implements Serializable {
    @JsonProperty("g")
    @SerializedName("g")
    public long giftId;

    @JsonProperty("n")
    @SerializedName("n")
    public long giftCount;
}
