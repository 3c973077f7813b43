/*
 * Payload holding the online-user list under key "r"; the list stays null if that key is absent.
 */
package qsbk.app.live.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class LiveOnlineUserMessageContent extends LiveCommonMessageContent implements Serializable {
    @JsonProperty("r")
    @SerializedName("r")
    public List<LiveOnlineUser> onlineUsers;
}
