/*
 * One red envelope in a room: its id, password, coins, the seconds left until it can be grabbed,
 * and the sender, read from the one-letter keys "i", "p", "c", "l" and "u".
 */
package qsbk.app.live.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 直播间里的一个红包
 */
public class LiveRedEnvelopes implements Serializable {
    @JsonProperty("i")
    @SerializedName("i")
    public long id;

    @JsonProperty("p")
    @SerializedName("p")
    public String pwd;

    @JsonProperty("c")
    @SerializedName("c")
    public long coin;

    /**
     * 距可以抢还剩的秒数
     */
    @JsonProperty("l")
    @SerializedName("l")
    public long leftSeconds;

    /**
     * 发红包的用户
     */
    @JsonProperty("u")
    @SerializedName("u")
    public LiveRoomUser user;
}
