/*
 * Open-box request built on LiveMessageBase; its constructor puts the item id into a
 * LiveRobRedEnvelopesMsgContent stored under key "m".
 */
package qsbk.app.live.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class LiveBigGiftBoxOpenMessage extends LiveMessageBase implements Serializable {
    @JsonProperty("m")
    @SerializedName("m")
    public LiveRobRedEnvelopesMsgContent content;

    /**
     * The empty constructor leaves content null for deserialization.
     */
    public LiveBigGiftBoxOpenMessage() {}

    public LiveBigGiftBoxOpenMessage(long userId, int origin, long itemId) {
        super(userId, origin);

        content = new LiveRobRedEnvelopesMsgContent();
        content.itemId = itemId;
    }
}
