/*
 * Carries the followed user's id under key "t"; LiveFollowMessage's constructor sets it, or it is
 * read from JSON.
 */
package qsbk.app.live.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class LiveFollowMessageContent extends LiveCommonMessageContent implements Serializable {
    @JsonProperty("t")
    @SerializedName("t")
    public long toUserId;  //被关注者ID

}
