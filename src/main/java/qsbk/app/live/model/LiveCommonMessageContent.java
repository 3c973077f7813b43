/*
 * Base payload for the LiveMessage family: sender "u", color list "z", text "m", and show level
 * "sl", the last named only for Jackson.
 */
package qsbk.app.live.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * 通用消息内容
 */
public class LiveCommonMessageContent implements Serializable {

    @JsonProperty("u")
    @SerializedName("u")
    public LiveRoomUser liveUser;

    @JsonProperty("z")//颜色用z代替
    @SerializedName("z")
    public List<String> msgColor;

    @JsonProperty("m")
    @SerializedName("m")
    public String msg;

    @JsonProperty("sl")
    public int showLevel;  // 0:非普通用户，1:普通用户
}
