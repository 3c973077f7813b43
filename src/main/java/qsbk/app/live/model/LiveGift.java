/*
 * Describes a gift. The id is inherited from LiveGiftBase under "i", and the media, name, duration
 * and several counts each sit under their own short key, shared by Jackson and Gson.
 */
package qsbk.app.live.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class LiveGift extends LiveGiftBase implements Serializable {
    @JsonProperty("m")
    @SerializedName("m")
    public String url;

    /**
     * The template is only stored here; this class does not combine it with url the way
     * LiveGameCrystalGift builds its own image URL.
     */
    @JsonProperty("t")
    @SerializedName("t")
    public String imageTemplate;

    @JsonProperty("a")
    @SerializedName("a")
    public String webp;

    @JsonProperty("n")
    @SerializedName("n")
    public String name;

    @JsonProperty("g")
    @SerializedName("g")
    public long magicGiftId;

    @JsonProperty("b")
    @SerializedName("b")
    public long luckyEggGiftCount;

    @JsonProperty("c")
    @SerializedName("c")
    public long luckyDiamondCount;

    @JsonProperty("d")
    @SerializedName("d")
    public long duration;

    @JsonProperty("yr")
    @SerializedName("yr")
    public int luckyReward;
}
