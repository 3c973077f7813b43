/*
 * Remind message that can arrive as JSON or be built in code through create. Its getters fall back
 * to null text and type 0.
 */
package qsbk.app.live.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class LiveRemindMessage extends LiveMessage implements Serializable {
    @JsonProperty("m")
    @SerializedName("m")
    public LiveRemindMessageContent content;

    /**
     * Sets msgType to TYPE_REMIND and fills a new content object, so the result never has null
     * content.
     */
    public static LiveRemindMessage create(int type, String txt) {
        LiveRemindMessage msg = new LiveRemindMessage();
        msg.msgType = TYPE_REMIND;
        msg.content = new LiveRemindMessageContent();
        msg.content.type = type;
        msg.content.content = txt;
        return msg;
    }

    @Override
    public String getContent() {
        return content != null ? content.content : null;
    }

    public int getType() {
        return content != null ? content.type : 0;
    }

    @Override
    public LiveRemindMessageContent getLiveMessageContent() {
        return content;
    }
}
