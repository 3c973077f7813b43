/*
 * Adds one comment-effect object under "g" to the common fields;
 * LiveCommentEffectMessage.getEffectUrl reads its picture URL.
 */
package qsbk.app.live.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class LiveCommentEffectMessageContent extends LiveCommonMessageContent implements Serializable {
    /**
     * 评论特效
     */
    @JsonProperty("g")
    @SerializedName("g")
    public LiveCommentEffect effect;
}
