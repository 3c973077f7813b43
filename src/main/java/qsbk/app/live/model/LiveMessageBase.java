/*
 * Common header for outgoing messages, holding the sender id, client message id, type, origin and
 * creation time under one-letter keys. Subclasses call the two-argument constructor and then add
 * their own body under a separate key.
 */
package qsbk.app.live.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gson.annotations.SerializedName;

import app.core.user.UserInfoHelper;

import java.io.Serializable;

public class LiveMessageBase implements Serializable
{
    @JsonProperty("i")
    @SerializedName("i")
    public long userId;

    @JsonProperty("d")
    @SerializedName("d")
    public long clientMsgId;

    @JsonProperty("p")
    @SerializedName("p")
    public int msgType;

    // 用户渠道
    @JsonProperty("o")
    @SerializedName("o")
    public long origin;

    @JsonProperty("t")
    @SerializedName("t")
    public long createAt;

    public LiveMessageBase()
    {
    }

    /**
     * clientMsgId and createAt get the same current-millisecond value, so two messages built in
     * the same millisecond share an id. origin is read from UserInfoHelper at construction.
     */
    public LiveMessageBase(long userId, int msgType)
    {
        this.clientMsgId = System.currentTimeMillis();
        this.userId = userId;
        this.msgType = msgType;
        this.origin = UserInfoHelper.getUserOrigin();
        this.createAt = clientMsgId;
    }

    /**
     * These getters carry JsonIgnore so Jackson does not emit them as extra properties beside the
     * annotated fields.
     */
    @JsonIgnore
    public long getClientMessageId()
    {
        return clientMsgId;
    }

    @JsonIgnore
    public int getMessageType()
    {
        return msgType;
    }

    @JsonIgnore
    public long getCreatedAt()
    {
        return createAt;
    }

    /**
     * Lists all five header fields.
     */
    @Override
    public String toString()
    {
        return "LiveMessageBase{" +
                "userId=" + userId +
                ", clientMsgId=" + clientMsgId +
                ", msgType=" + msgType +
                ", origin=" + origin +
                ", createAt=" + createAt +
                '}';
    }
}
