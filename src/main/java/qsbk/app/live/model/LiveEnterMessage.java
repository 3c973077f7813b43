/*
 * Enter message with its body under "m". Both effect getters read the sender from the base
 * message's getUser() and fall back to 0 or false when there is no user.
 */
package qsbk.app.live.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 进场消息
 */
public class LiveEnterMessage extends LiveMessage implements Serializable {
    @JsonProperty("m")
    @SerializedName("m")
    public LiveEnterMessageContent content;

    /**
     * Hands the body out as the common content type shared by the message classes.
     */
    @Override
    @JsonIgnore
    public LiveCommonMessageContent getLiveMessageContent() {
        return content;
    }

    /**
     * 进场特效 id，没有特效为 0
     */
    @JsonIgnore
    public long getEnterAnimId() {
        LiveRoomUser user = getUser();
        return user != null ? user.newEnterAnim : 0;
    }

    /**
     * 入场特效类型为 1 的是底部小动画
     */
    @JsonIgnore
    public boolean isSmallUserEnterAnim() {
        LiveRoomUser user = getUser();
        // Only the value 1 counts; any other value, or no user, gives false.
        return user != null && user.springEnterAnim == 1;
    }
}
