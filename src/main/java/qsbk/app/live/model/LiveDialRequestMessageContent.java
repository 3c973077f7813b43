/*
 * Dial request payload mapped only through Jackson keys; callType is a long, so the int passed by
 * the constructor widens without loss.
 */
package qsbk.app.live.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * type holds the codes declared on LiveDialRequestMessage, from DIAL to HEART_BEAT.
 */
public class LiveDialRequestMessageContent extends LiveCommonMessageContent implements Serializable {
    /**
     * 1拨号，2拨号时呼叫方关闭请求
     */
    @JsonProperty("p")
    public int type;

    /**
     * 本次连麦的唯一id
     */
    @JsonProperty("i")
    public long roundId;

    /**
     * 主播id
     */
    @JsonProperty("c")
    public long anchorId;

    /**
     * 主播来源
     */
    @JsonProperty("s")
    public long anchorSource;

    /**
     * 用户id
     */
    @JsonProperty("a")
    public long userId;

    /**
     * 用户来源
     */
    @JsonProperty("o")
    public long userSource;

    /**
     * 1音频连麦，2视频连麦
     */
    @JsonProperty("t")
    public long callType;
}
