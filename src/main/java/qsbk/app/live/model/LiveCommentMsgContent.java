/*
 * Comment payload for the LiveMessageBase family: text "c", effect id "e", and origin id "a" with
 * origin "o", which LiveCommentMsg fills only when given a User.
 */
package qsbk.app.live.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class LiveCommentMsgContent extends LiveMessageContent implements Serializable {
    public LiveCommentMsgContent(){}

    @JsonProperty("c")
    @SerializedName("c")
    public String content;

    @JsonProperty("e")
    @SerializedName("e")
    public long effectId;

    /**
     * 来源和origin id(目前只在pk中用到，其他地方不填)
     */
    @JsonProperty(value = "a")
    @SerializedName(value = "a")
    public long originId;

    @JsonProperty(value = "o")
    @SerializedName(value = "o")
    public long origin;
}
