/*
 * Level-up broadcast whose payload sits under key "m". The getters read uid, level and msg
 * straight from that content.
 */
package qsbk.app.live.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class GlobalBroadcastLevelUpMessage extends LiveMessage implements Serializable {
    @JsonProperty(value = "m")
    @SerializedName("m")
    public GlobalBroadcastLevelUpMessageContent content;

    @Override
    public GlobalBroadcastLevelUpMessageContent getLiveMessageContent() {
        return content;
    }

    /**
     * These getters need content to be non-null; a message parsed without "m" makes them throw
     * NullPointerException.
     */
    public long getId() {
        return content.uid;
    }

    public int getLevel() {
        return content.level;
    }

    public String getMsg() {
        return content.msg;
    }
}
