/*
 * Builds dial control messages: the constructor takes the sender from UserInfoHelper, not from
 * userId, with a fixed origin value, then copies the type, round id, both parties' ids and
 * sources, and call type into the payload.
 */
package qsbk.app.live.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import app.core.user.UserInfoHelper;

/**
 * 连麦请求消息
 */
public class LiveDialRequestMessage extends LiveMessageBase implements Serializable {
    /**
     * Type codes for content.type; the numbers do not follow declaration order, since USER_ACCEPT
     * is 6 and CHARGE_SUCCESS is 7.
     */
    public static final int DIAL = 1;//拨号
    public static final int CLOSE = 2;//拨号时呼叫方关闭请求
    public static final int ACCEPT = 3;//拨号时主播接受请求
    public static final int RECONNECT = 4;//重新连接服务器
    public static final int ANCHOR_DIAL = 5;//主播发起拨号
    public static final int CHARGE_SUCCESS = 7;//充值成功
    public static final int USER_ACCEPT = 6;//主播拨号时用户接受请求
    public static final int HEART_BEAT = 999;//心跳消息

    @JsonProperty("m")
    @SerializedName("m")
    public LiveDialRequestMessageContent content;

    /**
     * The empty constructor leaves content null for deserialization.
     */
    public LiveDialRequestMessage(){}

    public LiveDialRequestMessage(int type, long roundId, long anchorId, long anchorSource, long userId, long userSource,
                                     int callType) {
        super(UserInfoHelper.getUserPlatformId(), 121);
        content = new LiveDialRequestMessageContent();
        content.type = type;
        content.roundId = roundId;
        content.anchorId = anchorId;
        content.anchorSource = anchorSource;
        content.userId = userId;
        content.userSource = userSource;
        content.callType = callType;
    }
}
