/*
 * Push-up payload: count under "r" and text under "d", for both Jackson and Gson.
 */
package qsbk.app.live.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class LiveProTopMessageContent extends LiveCommonMessageContent implements Serializable{
    @JsonProperty("r")
    @SerializedName("r")
    public int upNum;//上推数量
    @JsonProperty("d")
    @SerializedName("d")
    public String upContent;  //上推内容
}
