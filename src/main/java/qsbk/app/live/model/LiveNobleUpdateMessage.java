/*
 * Wraps a noble-update payload under key "m" and exposes its count, level, source and uid, each 0
 * when the payload is absent.
 */
package qsbk.app.live.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class LiveNobleUpdateMessage extends LiveMessage implements Serializable {
    @JsonProperty("m")
    @SerializedName("m")
    public LiveNobleUpdateMessageContent content;

    @JsonIgnore
    @Override
    public LiveNobleUpdateMessageContent getLiveMessageContent() {
        return content;
    }

    public long getNobleCount() {
        return content != null ? content.nobleCount : 0;
    }

    /**
     * Overrides the base class's noble level so this message reports the level carried in its own
     * payload under "cv".
     */
    @Override
    public long getNobleLevel() {
        return content != null ? content.nobleLevel : 0;
    }

    public long getNobleSource() {
        return content != null ? content.nobleSource : 0;
    }

    public long getNobleUid() {
        return content != null ? content.nobleUid : 0;
    }
}
