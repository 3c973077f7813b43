package qsbk.app.live.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 消息类型: 208
 */
public class LiveAudioRoomMicExpressMsgContent extends LiveCommentMsgContent implements Serializable {

    /**
     * 麦序
     */
    @JsonProperty("i")
    @SerializedName("i")
    public long position;

}
