/*
 * Task menu payload with the countdown under "t", icon type under "p", tip text under "d" and red
 * dot state under "r". Values are stored raw, and clamping happens in the message getters.
 */
package qsbk.app.live.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class LiveTaskMenuMessageContent extends LiveCommonMessageContent implements Serializable {

    @JsonProperty("t")
    @SerializedName("t")
    public long countDownTime;
    @JsonProperty("p")
    @SerializedName("p")
    public String iconType;
    @JsonProperty("d")
    @SerializedName("d")
    public String taskMenuTips;
    @JsonProperty("r")
    @SerializedName("r")
    public int redDotState;
}
