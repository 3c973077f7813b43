/*
 * Activity payload with a show time under "t" and a web address under "e", bound for both Jackson
 * and Gson.
 */
package qsbk.app.live.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class LiveActivityMessageContent  extends LiveCommonMessageContent implements Serializable{
    @JsonProperty("t")
    @SerializedName("t")
     public long showTime;
    @JsonProperty("e")
    @SerializedName("e")
     public String webUrl;
}
