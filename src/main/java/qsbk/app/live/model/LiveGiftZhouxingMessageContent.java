/*
 * Body fields for LiveGiftZhouxingMessage. Here "g" is a gift URL string and "i" is the gift id,
 * unlike the gift content classes, where "g" is an object.
 */
package qsbk.app.live.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class LiveGiftZhouxingMessageContent extends LiveMessageContent implements Serializable {
    @JsonProperty("w")
    @SerializedName("w")
    public String url;

    @JsonProperty("i")
    @SerializedName("i")
    public long giftId;

    @JsonProperty("g")
    @SerializedName("g")
    public String giftUrl;

    @JsonProperty("r")
    @SerializedName("r")
    public int rank;
}
