/*
 * Common-content payload that names the silenced user by id under "t" and by source under "s".
 */
package qsbk.app.live.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gson.annotations.SerializedName;

public class LiveSilentMessageContent extends LiveCommonMessageContent {
    @JsonProperty("t")
    @SerializedName("t")
    public long toUserId;

    @JsonProperty("s")
    @SerializedName("s")
    public long toUserSource;
}
