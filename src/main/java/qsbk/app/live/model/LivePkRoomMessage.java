/*
 * Models a PK (head-to-head) room update received under key "m", and turns its flat payload into
 * per-side views. getInitiator and getReceiver each build a new PkAnchor from one side's fields.
 * isInitiator and isReceiver match a User to a side by source id and origin. getPkCoupon and
 * isPkWin use isInitiator to pick a side. Every getter checks content for null first, so an empty
 * message gives default values instead of throwing.
 */
package qsbk.app.live.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import qsbk.app.core.model.User;

public class LivePkRoomMessage extends LiveMessage implements Serializable {
    @JsonProperty("m")
    @SerializedName("m")
    public LivePkRoomMessageContent content;

    public String getChannel(){
        return content != null ? content.channel : "";
    }

    /**
     * Returns a new PkAnchor on every call, so changes to it never reach content; if content is
     * null, an empty anchor comes back. The giftRanks list reference is shared, not copied.
     */
    public PkAnchor getInitiator(){
        PkAnchor initiator = new PkAnchor();

        if(content != null){
            initiator.anchorSource = content.initiatorSource;
            initiator.anchorId = content.initiatorSourceId;
            initiator.name = content.initiatorName;
            initiator.avatar = content.initiatorAvatar;
            // The initiator's room comes from "ir" (roomId), while the receiver's comes from "rr".
            initiator.roomId = content.roomId;
            initiator.winTime = content.initiatorWinTime;
            initiator.micId = content.initiatorMicId;
            initiator.point = content.initiatorPoint;
            initiator.visitor = content.initiatorVisitor;
            initiator.giftRanks = content.initiatorRanks;
        }

        return initiator;
    }

    /**
     * Gives -1 rather than 0 when content is missing; this and the three fog getters below share
     * that sentinel.
     */
    public int getInitiatorBloodTime(){
        return content != null ? content.initiatorCt : -1;
    }

    /**
     * Reads snoopSec from the nested FogTime and returns -1 if content or initiatorFogTime is
     * absent.
     */
    public int getInitiatorFogDisableTime(){
        if(content != null && content.initiatorFogTime != null){
            return content.initiatorFogTime.snoopSec;
        }
        return -1;
    }

    /**
     * Reads blindSec; same -1 fallback as the disable-time getter.
     */
    public int getInitiatorFogTime(){
        if(content != null && content.initiatorFogTime != null){
            return content.initiatorFogTime.blindSec;
        }
        return -1;
    }

    public int getInitiatorCoupon(){
        return content != null ? content.initiatorCoupon : 0;
    }

    public long getMvpSource(){
        return content != null ? content.pkMvpSource : 0;
    }

    public long getMvpUid(){
        return content != null ? content.pkMvpUid : 0;
    }

    /**
     * Any user who is not the initiator gets the receiver's coupon, including a null user or one
     * outside the PK.
     */
    public int getPkCoupon(User user){
        return isInitiator(user) ? getInitiatorCoupon() : getReceiverCoupon();
    }

    public int getPkLeftTime(){
        return content != null ? content.pkLeftTime : 0;
    }

    public int getPkRankRefreshType() {
        return content != null ? content.refreshType : 0;
    }

    public int getPkResult(){
        return content != null ? content.pkResult : 0;
    }

    public int getPkStatus(){
        return content != null ? content.pkStatus : 0;
    }

    public PkAnchor getReceiver(){
        PkAnchor receiver = new PkAnchor();

        if(content != null){
            receiver.anchorSource = content.receiverSource;
            receiver.anchorId = content.receiverSourceId;
            receiver.name = content.receiverName;
            receiver.avatar = content.receiverAvatar;
            receiver.roomId = content.receiverRoom;
            receiver.winTime = content.receiverWinTime;
            receiver.micId = content.receiverMicId;
            receiver.point = content.receiverPoint;
            receiver.visitor = content.receiverVisitor;
            receiver.giftRanks = content.receiverRanks;
        }

        return receiver;
    }

    public int getReceiverBloodTime(){
        return content != null ? content.receiverCt : -1;
    }

    public int getReceiverCoupon(){
        return content != null ? content.receiverCoupon : 0;
    }

    public int getReceiverFogDisableTime(){
        if(content != null && content.receiverFogTime != null){
            return content.receiverFogTime.snoopSec;
        }
        return -1;
    }

    public int getReceiverFogTime(){
        if(content != null && content.receiverFogTime != null){
            return content.receiverFogTime.blindSec;
        }
        return -1;
    }

    public long getRoundId(){
        return content != null ? content.roundId : 0;
    }

    /**
     * Both the source id and the origin must match; an equal id from another origin does not
     * count.
     */
    public boolean isInitiator(User user){
        return content != null && user != null && content.initiatorSourceId == user.getOriginId() && content.initiatorSource == user.getOrigin();
    }

    /**
     * Result 1 is a win for the initiator and 2 for the other side. For example, with result 2 and
     * a user who is not the initiator, this returns true even if the user is not the receiver.
     */
    public boolean isPkWin(User user){
        return isInitiator(user) ? (getPkResult() == 1) : (getPkResult() == 2);
    }

    public boolean isReceiver(User user){
        return content != null && user != null && content.receiverSourceId == user.getOriginId() && content.receiverSource == user.getOrigin();
    }

    /**
     * Does nothing when content is null, so getPkRankRefreshType still returns 0 afterwards.
     */
    public void setPkRankRefreshType(int refreshType) {
        if (content != null)
            content.refreshType = refreshType;
    }

    /**
     * Narrows the return type, letting callers read PK fields without a cast.
     */
    @Override
    public LivePkRoomMessageContent getLiveMessageContent() {
        return content;
    }
}
