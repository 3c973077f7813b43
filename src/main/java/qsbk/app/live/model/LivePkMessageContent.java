/*
 * Flat PK payload read and written by Jackson and Gson under short keys, grouping initiator fields
 * (keys starting with "i"), receiver fields (keys starting with "r") and round, cooldown,
 * remaining time and counter fields.
 */
package qsbk.app.live.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class LivePkMessageContent extends LiveCommonMessageContent implements Serializable {
    @JsonProperty("ps")
    @SerializedName("ps")
    public int pkStatus;
    @JsonProperty("c")
    @SerializedName("c")
    public String channel;
    /**
     * Initiator id under "ii"; isInitiator compares it, together with initiatorSource, against the
     * current user.
     */
    @JsonProperty("ii")
    @SerializedName("ii")
    public long initiatorSourceId;
    @JsonProperty("is")
    @SerializedName("is")
    public long initiatorSource;
    /**
     * Holds the initiator's room: LivePkMessage's constructor stores its roomid argument here and
     * getInitiator reads it back as the initiator's roomId.
     */
    @JsonProperty("ir")
    @SerializedName("ir")
    public long roomId;
    @JsonProperty("im")
    @SerializedName("im")
    public int initiatorMicId;
    @JsonProperty("in")
    @SerializedName("in")
    public String initiatorName;
    @JsonProperty("ia")
    @SerializedName("ia")
    public String initiatorAvatar;
    @JsonProperty("ri")
    @SerializedName("ri")
    public long receiverSourceId;
    @JsonProperty("rs")
    @SerializedName("rs")
    public long receiverSource;
    @JsonProperty("rr")
    @SerializedName("rr")
    public long receiverRoom;
    @JsonProperty("rm")
    @SerializedName("rm")
    public int receiverMicId;
    /**
     * Serialized under the single key "r", separate from the two-letter receiver keys that also
     * begin with r.
     */
    @JsonProperty("r")
    @SerializedName("r")
    public long round_id;
    @JsonProperty("cd")
    @SerializedName("cd")
    public int coolDown;
    @JsonProperty("pl")
    @SerializedName("pl")
    public int pkLeftTime;
    /**
     * Sequence counter under "cnt"; LivePkMessage.increaseAnchorSeq adds one to it in place.
     */
    @JsonProperty("cnt")
    @SerializedName("cnt")
    public int index;

    /**
     * Used by LivePkMessage.toString, so printing a message shows every payload field.
     */
    @Override
    public String toString() {
        return "LivePkMessageContent{" +
                "pkStatus=" + pkStatus +
                ", channel='" + channel + '\'' +
                ", initiatorSourceId=" + initiatorSourceId +
                ", initiatorSource=" + initiatorSource +
                ", roomId=" + roomId +
                ", initiatorMicId=" + initiatorMicId +
                ", initiatorName='" + initiatorName + '\'' +
                ", initiatorAvatar='" + initiatorAvatar + '\'' +
                ", receiverSourceId=" + receiverSourceId +
                ", receiverSource=" + receiverSource +
                ", receiverRoom=" + receiverRoom +
                ", receiverMicId=" + receiverMicId +
                ", round_id=" + round_id +
                ", coolDown=" + coolDown +
                ", pkLeftTime=" + pkLeftTime +
                ", index=" + index +
                '}';
    }
}
