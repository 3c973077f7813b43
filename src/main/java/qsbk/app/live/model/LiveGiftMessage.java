/*
 * Gift message with its body under "m". The getters reach into content and its nested gift and
 * doodleGift objects, returning 0, false or null when any step of that chain is missing. The
 * setters change the body in place and do nothing without one. @JsonIgnore keeps the derived
 * getters out of Jackson output.
 */
package qsbk.app.live.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

import qsbk.app.live.widget.doodle.GiftDoodlePoint;

/**
 * 礼物消息
 */
public class LiveGiftMessage extends LiveMessage implements Serializable {
    @JsonProperty("m")
    @SerializedName("m")
    public LiveGiftMessageContent content;

    @Override
    @JsonIgnore
    public LiveCommonMessageContent getLiveMessageContent() {
        return content;
    }

    @JsonIgnore
    public long getGiftId() {
        // Needs both content and content.gift; if either is missing the id is 0.
        return content != null && content.gift != null ? content.gift.giftId : 0;
    }

    @JsonIgnore
    public int getGiftCount() {
        // Count and combo count are one field, comboCount; getComboCount only forwards here.
        return content != null ? content.comboCount : 0;
    }

    public void setGiftCount(int count) {
        // Without a body the call has no effect.
        if (content != null) content.comboCount = count;
    }

    @JsonIgnore
    public int getComboCount() {
        return getGiftCount();
    }

    @JsonIgnore
    public long getToId() {
        return content != null ? content.toUserId : 0;
    }

    @JsonIgnore
    public long getRoundId() {
        return content != null ? content.roundId : 0;
    }

    @JsonIgnore
    public int getLuckyReward() {
        // Also read from the nested gift, so it is 0 when that gift is missing.
        return content != null && content.gift != null ? content.gift.luckyReward : 0;
    }

    @JsonIgnore
    public int getSlabel() {
        return content != null ? content.slabel : 0;
    }

    @JsonIgnore
    public boolean isGroupSend() {
        // Only groupSend == 1 counts as a group send. A value of 0, any other value, or no body
        // gives false.
        return content != null && content.groupSend == 1;
    }

    /**
     * PK 中的魔法礼物（药水）
     */
    @JsonIgnore
    public boolean isPkMagicGift() {
        // A positive magicGiftId marks the gift. An id of 0 or below, or a missing gift, gives
        // false.
        return content != null && content.gift != null && content.gift.magicGiftId > 0;
    }

    @JsonIgnore
    public List<GiftDoodlePoint> getGiftDoodlePoints() {
        // Null when either content or doodleGift is missing, so callers must check before drawing
        // the points.
        return content != null && content.doodleGift != null ? content.doodleGift.points : null;
    }

    @JsonIgnore
    public String getGiftContent() {
        // Reads content.content, which is a different string from content.msg returned by
        // getGiftShowContent.
        return content != null ? content.content : null;
    }

    public void setGiftContent(String giftContent) {
        if (content != null) content.content = giftContent;
    }

    @JsonIgnore
    public String getGiftShowContent() {
        return content != null ? content.msg : null;
    }

    public void setGiftShowContent(String showContent) {
        if (content != null) content.msg = showContent;
    }

    @JsonIgnore
    public long getShowTime() {
        // Returns 0 when the body is missing, the same fallback as the other getters.
        return content != null ? content.showTime : 0;
    }

    public void setShowTime(long showTime) {
        if (content != null) content.showTime = showTime;
    }
}
