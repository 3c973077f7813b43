package qsbk.app.live.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 消息类型: 206
 */
public class LiveAudioRoomMicMuteMsgContent extends LiveCommentMsgContent implements Serializable {

    /**
     * 要静音的麦序
     */
    @JsonProperty("i")
    @SerializedName("i")
    public long position;

    /**
     * 1 -- 麦序静音
     * 0 -- 麦序取消静音
     */
    @JsonProperty("f")
    @SerializedName("f")
    public long mute;

}
