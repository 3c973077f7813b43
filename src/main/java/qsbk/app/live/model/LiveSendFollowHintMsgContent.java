/*
 * Payload of the follow-hint message, whose single type field travels under the short JSON key
 * "t".
 */
package qsbk.app.live.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class LiveSendFollowHintMsgContent extends LiveMessageContent implements Serializable {
    @JsonProperty("t")
    @SerializedName("t")
    public int type;
}
