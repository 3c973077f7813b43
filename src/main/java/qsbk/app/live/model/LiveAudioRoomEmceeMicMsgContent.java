/*
 * Type-205 payload. set has no @JsonProperty, so Jackson uses the key "set", while the user id and
 * source go under "t" and "s".
 */
package qsbk.app.live.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * 消息类型: 205
 */
public class LiveAudioRoomEmceeMicMsgContent extends LiveMessageContent implements Serializable {
    /**
     * 1 -- 设置为MC
     * 0 -- 请下麦序的MC
     */
    public int set;
    @JsonProperty("t")
    public long userId;
    @JsonProperty("s")
    public long userSource;
}
