/*
 * Payload carrying one item id under key "i" for both Jackson and Gson, on top of
 * LiveMessageContent.
 */
package qsbk.app.live.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class LiveBigGiftBoxOpenMessageContent extends LiveMessageContent implements Serializable {
    /**
     * 礼物id
     */
    @JsonProperty("i")
    @SerializedName("i")
    public long itemId;
}
