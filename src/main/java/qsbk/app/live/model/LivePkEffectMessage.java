/*
 * PK effect message whose payload gives an effect type, a room id and the origin identity used for
 * the gifting user.
 */
package qsbk.app.live.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import qsbk.app.core.model.User;

public class LivePkEffectMessage extends LiveMessage implements Serializable {
    @JsonProperty("m")
    @SerializedName("m")
    public LivePkEffectMessageContent content;

    /**
     * Marked transient, so Java serialization and Gson skip it.
     */
    public transient String animRes;

    /**
     * Converts the sender's room user, then overwrites originId and origin with the payload's
     * userOriginId and userOrigin; returns null when there is no room user.
     */
    public User getGiftUser() {
        LiveRoomUser roomUser = getUser();
        if (roomUser != null) {
            User giftUser = roomUser.convertToUser();
            giftUser.originId = content.userOriginId;
            giftUser.origin = content.userOrigin;
            return giftUser;
        }
        return null;
    }

    public long getRoomId() {
        return content != null ? content.roomId : 0;
    }

    public int getType() {
        return content != null ? content.type : 0;
    }

    @Override
    public LivePkEffectMessageContent getLiveMessageContent() {
        return content;
    }
}
