/*
 * Comment payload with text under "c" and the effect id under "e"; a missing "e" leaves effectId
 * at 0.
 */
package qsbk.app.live.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class LiveCommentMessageContent  extends LiveCommonMessageContent implements Serializable {
    public LiveCommentMessageContent(){}

    @JsonProperty("c")
    @SerializedName("c")
    public String content;

    @JsonProperty("e")
    @SerializedName("e")
    public long effectId;
}
