/*
 * Body of an outgoing gift message, with one-letter JSON keys shared by Jackson and Gson.
 */
package qsbk.app.live.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class LiveGiftMsgContent extends LiveMessageContent implements Serializable{

    @JsonProperty("t")
    @SerializedName("t")
    public long toUserId;

    @JsonProperty("n")
    @SerializedName("n")
    public long comboCount;

    @JsonProperty("a")
    @SerializedName("a")
    public long lot;

    @JsonProperty("g")
    @SerializedName("g")
    public LiveGiftBase gift;

    @JsonProperty("s")
    @SerializedName("s")
    public long toUserSource;

    @JsonProperty("p")
    @SerializedName("p")
    public long coinType;

    @JsonProperty("gf")
    @SerializedName("gf")
    public LiveGiftDoodle doodleGift;

    /**
     * Having no annotation, slabel is written under its own field name by both Jackson and Gson
     * rather than a short key.
     */
    public int slabel;
}
