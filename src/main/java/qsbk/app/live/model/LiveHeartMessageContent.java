/*
 * Heartbeat content: the shared content fields plus a status number read from key "s", which stays
 * 0 when the key is absent.
 */
package qsbk.app.live.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 心跳消息内容
 */
public class LiveHeartMessageContent extends LiveCommonMessageContent implements Serializable {
    @JsonProperty("s")
    @SerializedName("s")
    public int status;
}
