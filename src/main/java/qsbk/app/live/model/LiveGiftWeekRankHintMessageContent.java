/*
 * Body of the hint message: the hint text under "m" and a display time under "t".
 */
package qsbk.app.live.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class LiveGiftWeekRankHintMessageContent extends LiveMessageContent implements Serializable {
    @JsonProperty("m")
    @SerializedName("m")
    public String hint;

    @JsonProperty("t")
    @SerializedName("t")
    public long showTime;
}
