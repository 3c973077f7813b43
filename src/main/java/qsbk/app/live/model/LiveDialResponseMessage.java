/*
 * Read side of the dial exchange: each getter returns one field of the response payload, covering
 * call state, round id, both parties' ids, names, avatars and VIP values, media details and
 * counts. None of them checks for null, so every getter needs a message whose "m" payload was
 * present.
 */
package qsbk.app.live.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class LiveDialResponseMessage extends LiveMessage implements Serializable {
    @JsonProperty("m")
    @SerializedName("m")
    public LiveDialResponseMessageContent content;

    @Override
    public LiveCommonMessageContent getLiveMessageContent() {
        return content;
    }

    public String getAlert() {
        return content.content;
    }

    public int getAlertType() {
        return content.alertType;
    }

    /**
     * Returns content.type, the call state described on the payload field.
     */
    public int getDialStatus() {
        return content.type;
    }

    public long getRoundId() {
        return content.roundId;
    }

    public long getAnchorId() {
        return content.anchorId;
    }

    public long getAnchorSource() {
        return content.anchorSource;
    }

    /**
     * Returns the dialing user's id from key "a".
     */
    public long getUserSourceId() {
        return content.userId;
    }

    public long getUserSource() {
        return content.userSource;
    }

    public String getMicChannel() {
        return content.micChannel;
    }

    /**
     * The mic ids come back as int, while the other party ids are long.
     */
    public int getMicUserId() {
        return content.micUserId;
    }

    public int getMicAnchorId() {
        return content.micAnchorId;
    }

    /**
     * This is an int here, while the request payload holds callType as a long.
     */
    public int getCallType() {
        return content.callType;
    }

    public String getLivePushUrl() {
        return content.push;
    }

    public long getGiftCount() {
        return content.giftCount;
    }

    public long getCouponCount(){
        return content.couponCount;
    }

    public String getAnchorAvatar() {
        return content.anchorAvatar;
    }

    public String getUserSourceAvatar() {
        return content.userAvatar;
    }

    public String getUserSourceName() {
        return content.userName;
    }

    public String getAnchorName() {
        return content.anchorName;
    }

    public long getDuration() {
        return content.duration;
    }

    public int getRetweetUserVideo() {
        return content.retweetUserVideo;
    }

    /**
     * Reads content.status from key "j"; a payload without it gives 0.
     */
    public int getHeartBeatStatus() {
        return content.status;
    }

    public String getCloseDesc() {
        return content.closeDesc;
    }

    public int getUserVip() {
        return content.userVip;
    }

    public int getAnchorVip() {
        return content.anchorVip;
    }

    /**
     * The push reason from "pt", the only field here that is also named for Gson.
     */
    public int getPushTrigger() {
        return content.pushTrigger;
    }
}
