/*
 * Sendable comment on LiveMessageBase carrying text and an effect id, plus origin data copied from
 * a User.
 */
package qsbk.app.live.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import qsbk.app.core.model.User;

public class LiveCommentMsg extends LiveMessageBase implements Serializable {
    @JsonProperty("m")
    @SerializedName("m")
    public LiveCommentMsgContent content;

    public LiveCommentMsg() {}

    public LiveCommentMsg(long userId, int origin, String msg, User user, long effectId) {
        super(userId, origin);

        content = new LiveCommentMsgContent();
        content.content = msg;
        content.effectId = effectId;
        // With a null user, originId and origin stay at 0.
        if(user != null){
            content.originId = user.getOriginId();
            content.origin = user.getOrigin();
        }
    }
}
