package qsbk.app.live.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Announces an upcoming red envelope: its id, the wait before it opens, and how long it stays
 * shown. Each getter returns 0 without content.
 */
public class LiveRedEnvelopesPrepareMessage extends LiveMessage implements Serializable {
    @JsonProperty("m")
    @SerializedName("m")
    public LiveRedEnvelopesPrepareMessageContent content;

    public long getRedEnvelopesId() {
        return content != null ? content.id : 0;
    }

    public long getStaySeconds() {
        return content != null ? content.staySeconds : 0;
    }

    public long getWaitingSeconds() {
        return content != null ? content.waitingSeconds : 0;
    }
}
