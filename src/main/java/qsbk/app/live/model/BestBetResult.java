/*
 * Pairs the top bettor with an amount under the one-letter keys "u" and "c", mapped the same way
 * for Jackson and Gson.
 */
package qsbk.app.live.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 本局下注最多者的结果
 */
public class BestBetResult implements Serializable {
    @JsonProperty("u")
    @SerializedName("u")
    public LiveRoomUser user;

    @JsonProperty("c")
    @SerializedName("c")
    public long coin;
}
