/*
 * Outgoing silence payload that uses the same keys as the incoming one, "t" for user id and "s"
 * for source.
 */
package qsbk.app.live.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class LiveSilentMsgContent extends LiveMessageContent implements Serializable {
    @JsonProperty("t")
    @SerializedName("t")
    public long toUserId;

    @JsonProperty("s")
    @SerializedName("s")
    public long toUserSource;
}
