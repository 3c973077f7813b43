/*
 * Game bet message with its body under "m". Each getter returns 0 when the body is missing, so a 0
 * can mean no data as well as a real zero.
 */
package qsbk.app.live.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 游戏下注消息
 */
public class LiveGameBetMessage extends LiveGameMessage implements Serializable {
    @JsonProperty("m")
    @SerializedName("m")
    public LiveGameBetMessageContent content;

    @Override
    @JsonIgnore
    public LiveCommonMessageContent getLiveMessageContent() {
        return content;
    }

    /**
     * Read together with getGameUserOrigin as a pair; both return 0 without a body.
     */
    @JsonIgnore
    public long getGameUserId() {
        return content != null ? content.gameUserId : 0;
    }

    @JsonIgnore
    public long getGameUserOrigin() {
        return content != null ? content.gameUserOrigin : 0;
    }

    /**
     * 下注的角色，"p" 键
     */
    @JsonIgnore
    public long getRoleId() {
        // Reads content.winNum, not a field named for the role. A missing body gives role 0.
        return content != null ? content.winNum : 0;
    }

    /**
     * 该用户在该角色上的下注总额
     */
    @JsonIgnore
    public long getGameRoleBetTotal() {
        // Reads content.total from the same body.
        return content != null ? content.total : 0;
    }

    @JsonIgnore
    public int getResult() {
        return content != null ? content.result : 0;
    }
}
