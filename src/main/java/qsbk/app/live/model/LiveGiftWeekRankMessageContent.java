/*
 * Body holding a single int rank read from key "r".
 */
package qsbk.app.live.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class LiveGiftWeekRankMessageContent extends LiveMessageContent implements Serializable {
    @JsonProperty("r")
    @SerializedName("r")
    public int rank;
}
