/*
 * Grab result payload: id under "i" and coin amount under "c", mapped for Jackson and Gson.
 */
package qsbk.app.live.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class LiveRobRedEnvelopesResultMessageContent extends LiveCommonMessageContent implements Serializable{
    @JsonProperty("i")
    @SerializedName("i")
    public long id;                 //领红包 ID
    @JsonProperty("c")
    @SerializedName("c")
    public long coin;               //领取的乐币数量
}
