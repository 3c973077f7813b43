/*
 * Mic-link message whose "m" content holds the operation, channel, partner source, profile and an
 * isFromMe flag. The getters return 0, null or false when no content was parsed. The typed
 * constructor creates an empty content so createMicMessage can fill it before sending.
 */
package qsbk.app.live.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import qsbk.app.core.model.User;

/**
 * 连麦消息：邀请、应答、状态广播与挂断
 */
public class LiveMicMessage extends LiveMessage implements Serializable {
    @JsonProperty("m")
    @SerializedName("m")
    public LiveMicMessageContent content;

    public LiveMicMessage() {
    }

    /**
     * The no-arg constructor leaves content null for Jackson to fill; this one creates it because
     * the outgoing path writes to it right away.
     */
    public LiveMicMessage(long userId, int msgType) {
        super(userId, msgType);
        content = new LiveMicMessageContent();
    }

    @Override
    @JsonIgnore
    public LiveCommonMessageContent getLiveMessageContent() {
        return content;
    }

    @JsonIgnore
    public int getOperation() {
        return content != null ? content.operationType : 0;
    }

    @JsonIgnore
    public String getChannel() {
        return content != null ? content.channel : null;
    }

    @JsonIgnore
    public long getSourceId() {
        return content != null ? content.sourceId : 0;
    }

    @JsonIgnore
    public long getSource() {
        return content != null ? content.source : 0;
    }

    @JsonIgnore
    public boolean isMicMsgFromMe() {
        return content != null && content.isFromMe;
    }

    /**
     * 连麦的用户
     */
    @JsonIgnore
    public User getMicUser() {
        // Builds a new User on every call from the content's source, profile and level, so changes
        // to it are not written back to the message.
        if (content == null) return null;
        User user = new User();
        user.originId = content.sourceId;
        user.origin = content.source;
        user.name = content.name;
        user.headUrl = content.avatar;
        user.level = content.level;
        return user;
    }
}
