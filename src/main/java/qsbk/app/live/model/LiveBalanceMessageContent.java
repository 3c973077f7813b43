/*
 * Balance payload with coin, package coin, a free gift count and id, and a further coin amount,
 * under the keys "c", "p", "n", "g" and "cn".
 */
package qsbk.app.live.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class LiveBalanceMessageContent extends LiveCommonMessageContent implements Serializable {

    @JsonProperty("c")
    @SerializedName("c")
    public long coin;
    @JsonProperty("p")
    @SerializedName("p")
    public long packageCoin;
    @JsonProperty("n")
    @SerializedName("n")
    public int freeGiftCount;
    @JsonProperty("g")
    @SerializedName("g")
    public long freeGiftId;
    /**
     * boboCoin is read from "cn", not "c"; "c" feeds coin.
     */
    @JsonProperty("cn")
    @SerializedName("cn")
    public long boboCoin;

}
