/*
 * Admin payload with the target user id under "t" and that user's source under "s", read by both
 * Jackson and Gson.
 */
package qsbk.app.live.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class LiveAdminMsgContent extends LiveMessageContent implements Serializable {

    @JsonProperty("t")
    @SerializedName("t")
    public long toUserId;
    @JsonProperty("s")
    @SerializedName("s")
    public long toUserSource;
}
