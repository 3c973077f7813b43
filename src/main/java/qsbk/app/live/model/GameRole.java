/*
 * Bet record with one-letter JSON names shared by Jackson and Gson: "i" maps to roleId, "t" to
 * betTotal and "m" to meBet.
 */
package qsbk.app.live.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 游戏中的一个角色（下注项）及其下注数
 */
public class GameRole implements Serializable {
    @JsonProperty("i")
    @SerializedName("i")
    public long roleId;

    @JsonProperty("t")
    @SerializedName("t")
    public long betTotal;

    @JsonProperty("m")
    @SerializedName("m")
    public long meBet;

    public long getMeBet() {
        return meBet;
    }
}
