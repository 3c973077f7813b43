/*
 * PK content that reads only the status from key "ps"; the status stays 0 when the key is absent.
 */
package qsbk.app.live.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 只读取 PK 状态的消息内容
 */
public class LivePkSimpleMessageContent implements Serializable {
    @JsonProperty("ps")
    @SerializedName("ps")
    public int pkStatus;
}
