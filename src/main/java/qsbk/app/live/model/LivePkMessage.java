/*
 * PK signalling message whose payload describes an initiator and a receiver (source id, source,
 * room, mic id) plus status, channel, round, remaining time and a sequence counter. getInitiator
 * and getReceiver repackage these flat fields into new PkAnchor objects, and isInitiator checks
 * the initiator against the signed-in user. Getters fall back to defaults when the payload is
 * missing.
 */
package qsbk.app.live.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import app.core.user.UserInfoHelper;
import qsbk.app.live.presenter.mic.PkPresenter;

public class LivePkMessage extends LiveMessage implements Serializable {

    @JsonProperty("m")
    @SerializedName("m")
    public LivePkMessageContent content;

    public LivePkMessage() {
    }

    /**
     * Sent under the current user id with the given mid; roomid becomes the initiator's room, and
     * the round id is copied from PkPresenter.sPkRoundId as it stands at construction.
     */
    public LivePkMessage(int mid, int pkStatus, long initiatorId, long initiatorSource, long roomid, long receiverId
            , long receiverSource, long receiverRoom) {
        super(UserInfoHelper.getUserId(), mid);
        this.content = new LivePkMessageContent();
        this.content.pkStatus = pkStatus;
        this.content.initiatorSourceId = initiatorId;
        this.content.initiatorSource = initiatorSource;
        this.content.roomId = roomid;
        this.content.receiverSourceId = receiverId;
        this.content.receiverSource = receiverSource;
        this.content.receiverRoom = receiverRoom;
        this.content.round_id = PkPresenter.sPkRoundId;
    }

    /**
     * Always returns a new PkAnchor, left at its defaults without a payload; the receiver gets no
     * name or avatar because the payload holds none for it.
     */
    public PkAnchor getReceiver() {
        PkAnchor receiver = new PkAnchor();
        if (this.content != null) {
            receiver.anchorSource = this.content.receiverSource;
            receiver.anchorId = this.content.receiverSourceId;
            receiver.roomId = this.content.receiverRoom;
            receiver.micId = this.content.receiverMicId;
        }
        return receiver;
    }

    public PkAnchor getInitiator() {
        PkAnchor initiator = new PkAnchor();
        if (this.content != null) {
            initiator.anchorSource = this.content.initiatorSource;
            initiator.anchorId = this.content.initiatorSourceId;
            initiator.name = this.content.initiatorName;
            initiator.avatar = this.content.initiatorAvatar;
            initiator.roomId = this.content.roomId;
            initiator.micId = this.content.initiatorMicId;
        }
        return initiator;
    }

    public String getChannel() {
        return this.content != null ? this.content.channel : "";
    }

    /**
     * Defaults to 1, not 0, when there is no payload.
     */
    public int getAnchorSeq() {
        return this.content != null ? this.content.index : 1;
    }

    public void increaseAnchorSeq() {
        if (this.content != null) {
            this.content.index += 1;
        }
    }

    public int getPkLeftTime() {
        return this.content != null ? this.content.pkLeftTime : 0;
    }

    public int getPkStatus() {
        return this.content != null ? this.content.pkStatus : 0;
    }

    public long getRoundId() {
        return this.content != null ? this.content.round_id : 0;
    }

    /**
     * Both the id and the origin must match the current user: the same id with a different origin
     * does not count as the initiator.
     */
    public boolean isInitiator() {
        return this.content != null && this.content.initiatorSourceId == UserInfoHelper.getUserId() &&
                this.content.initiatorSource == UserInfoHelper.getUserOrigin();
    }

    @Override
    public String toString() {
        return "LivePkMessage{" +
                "content=" + content +
                '}';
    }

    @Override
    public LivePkMessageContent getLiveMessageContent() {
        return this.content;
    }
}
