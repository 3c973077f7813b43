/*
 * Carries the state of a live game round: players, bets, results, timers, step and vote status. It
 * extends LiveGameMessageContent, so gameId and roundId come from keys "g" and "r" in the same
 * JSON object. The fields here use neither of those keys and do not repeat one another.
 */
package qsbk.app.live.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class LiveGameDataMessageContent extends LiveGameMessageContent implements Serializable {
    @JsonProperty("p")
    @SerializedName("p")
    public List<GameRole> gameRoles;

    @JsonProperty("cp")
    @SerializedName("cp")
    public long betNum;

    /**
     * resultContent ("ds") and newResultContent ("nd") are separate keys, so both may arrive. This
     * class does not choose between them.
     */
    @JsonProperty("ds")
    @SerializedName("ds")
    public String resultContent;

    @JsonProperty("mn")
    @SerializedName("mn")
    public int resultMoney;

    @JsonProperty("w")
    @SerializedName("w")
    public long winnerId;

    @JsonProperty("pc")
    @SerializedName("pc")
    public long packageCoin;

    @JsonProperty("t")
    @SerializedName("t")
    public List<BestBetResult> bestBetResults;

    @JsonProperty("i")
    @SerializedName("i")
    public int selectedIndex;

    @JsonProperty("sw")
    @SerializedName("sw")
    public int gameResult;

    @JsonProperty("s")
    @SerializedName("s")
    public long leftSec;

    @JsonProperty("d")
    @SerializedName("d")
    public long duration;

    /**
     * Only this field is bound to "c". The fields cardLeftCount and roomStatus carry no
     * annotation, so both libraries map them under their own Java names instead.
     */
    @JsonProperty("c")
    @SerializedName("c")
    public long coin;

    // "c" is read into coin; a second field on the same key makes the class unreadable.
    public long cardLeftCount;

    @JsonProperty("st")
    @SerializedName("st")
    public int step;

    // "s" is read into leftSec, for the same reason.
    public int roomStatus;

    @JsonProperty("v")
    @SerializedName("v")
    public int voteStatus;

    @JsonProperty("cs")
    @SerializedName("cs")
    public long cardShowAfterSec;

    @JsonProperty("nd")
    @SerializedName("nd")
    public String newResultContent;
}
