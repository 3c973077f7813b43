/*
 * System notice payload whose type, under key "t", stays 0 when the input omits it.
 */
package qsbk.app.live.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

//系统消息内容
public class LiveSystemMessageContent extends LiveCommonMessageContent implements Serializable {
    @JsonProperty("t")
    @SerializedName("t")
    public int type;
}
