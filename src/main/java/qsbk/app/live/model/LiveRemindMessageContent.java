/*
 * Remind payload: a numeric type under "t" and text under "c", for both libraries.
 */
package qsbk.app.live.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class LiveRemindMessageContent extends LiveCommonMessageContent implements Serializable{
    @JsonProperty("t")
    @SerializedName("t")
    public int type;
    @JsonProperty("c")
    @SerializedName("c")
    public String content;
}
