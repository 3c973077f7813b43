/*
 * Outgoing admin action whose "m" payload names a target user by id and source. The no-argument
 * constructor leaves content null for deserializers. The four-argument one passes the room id and
 * type to LiveMessageBase and then fills the payload.
 */
package qsbk.app.live.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 管理员消息
 */
public class LiveAdminMsg extends LiveMessageBase implements Serializable {
    /**
     * 数据类型: json
     * 字段定义:
     * t : 指定对应的用户的ID
     * s : 指定对应的用户的所属的业务分平台
     */
    @JsonProperty("m")
    @SerializedName("m")
    public LiveAdminMsgContent content;

    public LiveAdminMsg(){}

    public LiveAdminMsg(long roomId, int type, long userId, long userSource) {
        super(roomId, type);
        content = new LiveAdminMsgContent();
        content.toUserId = userId;
        content.toUserSource = userSource;
    }

}
