/*
 * Mic payload with the position under "i" and the user id and source under "u" and "s", all bound
 * for both Jackson and Gson.
 */
package qsbk.app.live.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class LiveAudioRoomMicMsgContent extends LiveCommentMsgContent implements Serializable {

    /**
     * 麦序
     */
    @JsonProperty("i")
    @SerializedName("i")
    public long position;

    @JsonProperty("u")
    @SerializedName("u")
    public long userId;
    @JsonProperty("s")
    @SerializedName("s")
    public long userSource;

}
