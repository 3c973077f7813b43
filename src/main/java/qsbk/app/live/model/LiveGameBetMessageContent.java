/*
 * Fields of a game bet update added to LiveGameMessageContent, each mapped from a short JSON key
 * such as "i", "c", "t" or "st".
 */
package qsbk.app.live.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class LiveGameBetMessageContent extends LiveGameMessageContent implements Serializable {


    @JsonProperty("i")
    @SerializedName("i")
    public long gameUserId;

    @JsonProperty("o")
    @SerializedName("o")
    public long gameUserOrigin;

    @JsonProperty("c")
    @SerializedName("c")
    public long balance;


    @JsonProperty("t")
    @SerializedName("t")
    public long total;

    /**
     * winNum maps from key "p", not from a key that follows its name.
     */
    @JsonProperty("p")
    @SerializedName("p")
    public long winNum;

    /**
     * result is an int code read from "s", and rewardCount just below is read from "rc".
     */
    @JsonProperty("s")
    @SerializedName("s")
    public int result;

    @JsonProperty("rc")
    @SerializedName("rc")
    public int rewardCount;

    @JsonProperty("pc")
    @SerializedName("pc")
    public long packageCoin;

    @JsonProperty("st")
    @SerializedName("st")
    public int step;
}
