/*
 * Has the same single "t" field as LiveFollowMessageContent but extends LiveMessageContent, so it
 * pairs with LiveFollowMsg.
 */
package qsbk.app.live.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class LiveFollowMsgContent extends qsbk.app.live.model.LiveMessageContent implements Serializable {
    @JsonProperty("t")
    @SerializedName("t")
    public long toUserId;  //被关注者ID

}
