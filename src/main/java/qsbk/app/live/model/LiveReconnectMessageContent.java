/*
 * Reconnect target: room "r", server ip "i" and reconnect time "c". The unit of the reconnect time
 * is not stated.
 */
package qsbk.app.live.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class LiveReconnectMessageContent extends LiveCommonMessageContent implements Serializable{
    @JsonProperty("r")
    @SerializedName("r")
    public long roomId;             //房间号
    @JsonProperty("i")
    @SerializedName("i")
    public String ip;               //ip
    @JsonProperty("c")
    @SerializedName("c")
    public int reConnectTime;       //重连时间
}
