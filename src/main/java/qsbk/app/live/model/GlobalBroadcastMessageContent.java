/*
 * Jackson-only gift broadcast payload with the gift id under "g", the name under "n", and a list
 * of LiveRoomUser entries under "r".
 */
package qsbk.app.live.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.List;

public class GlobalBroadcastMessageContent extends LiveCommonMessageContent implements Serializable {

    @JsonProperty("g")
    public int giftId;
    @JsonProperty("n")
    public String giftName;
    @JsonProperty("r")
    public List<LiveRoomUser> users;


}
