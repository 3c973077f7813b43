/*
 * Follow message built on LiveMessageBase instead of LiveMessage, holding a LiveFollowMsgContent
 * under key "m".
 */
package qsbk.app.live.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class LiveFollowMsg extends qsbk.app.live.model.LiveMessageBase implements Serializable {
    @JsonProperty("m")
    @SerializedName("m")
    public LiveFollowMsgContent content;

    public LiveFollowMsg() {

    }

    public LiveFollowMsg(long created, int opType, long toUserId) {
        // created and opType go to LiveMessageBase; the target user id is stored in a freshly
        // created content.
        super(created, opType);
        content = new LiveFollowMsgContent();
        content.toUserId = toUserId;
    }

}
