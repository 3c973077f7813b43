/*
 * Chat comment in the LiveMessage family with text and a chat effect id; the constructor fills
 * both for sending.
 */
package qsbk.app.live.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class LiveCommentMessage extends LiveMessage implements Serializable {
    @JsonProperty("m")
    @SerializedName("m")
    public LiveCommentMessageContent content;

    @Override
    public LiveCommonMessageContent getLiveMessageContent() {
        return content;
    }

    public LiveCommentMessage(){}

    public LiveCommentMessage(long userId, int origin, String msg, long effectId) {
        super(userId, origin);
        content = new LiveCommentMessageContent();
        content.content = msg;
        content.effectId = effectId;
    }

    /**
     * Returns its own effect id when content is set, else the base class value; a payload without
     * "e" yields 0.
     */
    @Override
    public long getChatEffectId() {
        return content != null ? content.effectId : super.getChatEffectId();
    }
}
