/*
 * Payload for the special-gift message, mapping short JSON keys to a background image, gift id,
 * image resource and an integer money value.
 */
package qsbk.app.live.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class LiveNewerSpecialGiftMessageContent extends LiveCommonMessageContent implements Serializable {
    @JsonProperty("b")
    @SerializedName("b")
    public String backgroundImage;
    @JsonProperty("gd")
    @SerializedName("gd")
    public long giftId;
    @JsonProperty("r")
    @SerializedName("r")
    public String imageResource;
    /**
     * Kept as an integer here; the wrapper divides it by 100 when it is read.
     */
    @JsonProperty("mn")
    @SerializedName("mn")
    public int money;
}
