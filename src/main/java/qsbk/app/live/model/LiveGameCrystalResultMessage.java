/*
 * Wraps a crystal-game result read from key "m" and exposes its gift lists, per-side sends,
 * double-card flag and round id. Each getter checks for a missing content block before reading it.
 */
package qsbk.app.live.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class LiveGameCrystalResultMessage extends LiveMessage implements Serializable {
    @JsonProperty("m")
    @SerializedName("m")
    public LiveGameCrystalResultMessageContent content;

    public List<LiveGameCrystalResultMessageContent.LiveGameCrystalGift> getGiftList() {
        // The list getters return null, not an empty list, when content is missing, so callers
        // must check for null before iterating.
        return null != content ? content.crystalGiftList : null;
    }

    public List<LiveGameCrystalResultMessageContent.LiveGameCrystalSend> getGiftSendItemsOfA() {
        return null != content ? content.sendsOfA : null;
    }

    public List<LiveGameCrystalResultMessageContent.LiveGameCrystalSend> getGiftSendItemsOfB() {
        return null != content ? content.sendsOfB : null;
    }

    public boolean hasDoubleCard() {
        // Only an exact value of 1 counts. A value of 0 or 2, or a missing content block, all give
        // false.
        return null != content && content.doubleCard == 1;
    }

    public long getRoundId() {
        return null != content ? content.roundId : 0;
    }

    @Override
    @JsonIgnore
    public LiveGameCrystalResultMessageContent getLiveMessageContent() {
        return content;
    }
}
