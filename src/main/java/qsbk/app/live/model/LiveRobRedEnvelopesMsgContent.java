/*
 * Grab request payload: password "p" and item id "i".
 */
package qsbk.app.live.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class LiveRobRedEnvelopesMsgContent extends LiveMessageContent implements Serializable {
    @JsonProperty("p")
    @SerializedName("p")
    public String pwd;
    @JsonProperty("i")
    @SerializedName("i")
    public long itemId;
}
