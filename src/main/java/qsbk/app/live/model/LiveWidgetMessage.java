/*
 * Message that places a widget in the room, carrying its id, kind, position and text in a
 * common-content payload.
 */
package qsbk.app.live.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class LiveWidgetMessage extends LiveMessage implements Serializable {
    @JsonProperty("m")
    @SerializedName("m")
    public LiveWidgetMessageContent content;

    public LiveWidgetMessage() {
    }

    /**
     * left and top are stored as the given doubles, and no range or unit is enforced here.
     */
    public LiveWidgetMessage(long msgId, int msgType,int id,int kind,double left,double top,String text) {
        super(msgId, msgType);
        this.content = new LiveWidgetMessageContent();
        this.content.id=id;
        this.content.kind=kind;
        this.content.left=left;
        this.content.top=top;
        this.content.text=text;
    }

    /**
     * Returns the widget payload typed as common content, so callers that need id or kind must
     * cast or read the field.
     */
    @Override
    public LiveCommonMessageContent getLiveMessageContent() {
        return content;
    }
}
