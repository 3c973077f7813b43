/*
 * PK effect payload: an int type under "s", a room id under "tr", and a user origin id and origin
 * under "d" and "o", which getGiftUser copies into its User.
 */
package qsbk.app.live.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class LivePkEffectMessageContent extends LiveCommonMessageContent implements Serializable {
    @JsonProperty("s")
    @SerializedName("s")
    public int type;
    @JsonProperty("tr")
    @SerializedName("tr")
    public long roomId;
    @JsonProperty("d")
    @SerializedName("d")
    public long userOriginId;
    @JsonProperty("o")
    @SerializedName("o")
    public long userOrigin;
}
