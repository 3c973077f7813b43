/*
 * Wraps a noble-privilege payload under key "m"; its hint and type getters read desc and type,
 * falling back to "" when no payload arrived.
 */
package qsbk.app.live.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class LiveNoblePrivilegeDataMessage extends LiveMessage implements Serializable {
    @JsonProperty("m")
    @SerializedName("m")
    public LiveNoblePrivilegeDataMessageContent content;

    /**
     * Hidden from Jackson so the payload is not serialized a second time beyond "m".
     */
    @JsonIgnore
    @Override
    public LiveNoblePrivilegeDataMessageContent getLiveMessageContent() {
        return content;
    }

    public String getHint() {
        return content != null ? content.desc : "";
    }

    public String getType() {
        return content != null ? content.type : "";
    }
}
