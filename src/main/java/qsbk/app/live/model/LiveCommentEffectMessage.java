/*
 * Comment-effect message whose payload holds a LiveCommentEffect under "g".
 */
package qsbk.app.live.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class LiveCommentEffectMessage extends LiveMessage implements Serializable {
    @JsonProperty("m")
    @SerializedName("m")
    public LiveCommentEffectMessageContent content;

    @Override
    public LiveCommonMessageContent getLiveMessageContent() {
        return content;
    }

    /**
     * Returns null if the payload or its effect is missing, otherwise the effect's picUrl.
     */
    public String getEffectUrl() {
        return content != null ? (content.effect != null ? content.effect.picUrl : null) : null;
    }
}
