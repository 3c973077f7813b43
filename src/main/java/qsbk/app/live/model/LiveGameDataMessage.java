/*
 * Game data message with its body under "m". getGameRoleBetData hands back content.gameRoles
 * itself rather than a copy, and returns null rather than an empty list when the body is missing.
 */
package qsbk.app.live.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * 游戏数据消息：各角色的下注情况与本局结果
 */
public class LiveGameDataMessage extends LiveGameMessage implements Serializable {
    @JsonProperty("m")
    @SerializedName("m")
    public LiveGameDataMessageContent content;

    @Override
    @JsonIgnore
    public LiveCommonMessageContent getLiveMessageContent() {
        return content;
    }

    @JsonIgnore
    public List<GameRole> getGameRoleBetData() {
        // Callers must check for null, because a missing body, or a missing gameRoles list, yields
        // null.
        return content != null ? content.gameRoles : null;
    }
}
