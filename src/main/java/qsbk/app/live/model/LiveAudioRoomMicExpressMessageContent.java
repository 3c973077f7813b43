/*
 * Express payload with the gift id under "i" for Jackson only, and the picture path under "p" for
 * both Jackson and Gson.
 */
package qsbk.app.live.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class LiveAudioRoomMicExpressMessageContent extends LiveCommonMessageContent implements Serializable {
    @JsonProperty("i")
    public long giftId;
    @JsonProperty("p")
    @SerializedName("p")
    public String pic;
}
