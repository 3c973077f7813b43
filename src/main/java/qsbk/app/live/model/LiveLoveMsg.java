/*
 * Outgoing love message. Its body uses the same "l" and "t" keys as LiveLoveMessageContent but has
 * no merge field.
 */
package qsbk.app.live.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class LiveLoveMsg extends LiveMessageBase implements Serializable
{
    @JsonProperty("m")
    @SerializedName("m")
    public LiveLoveMsgContent content;

    public LiveLoveMsg()
    {}

    /**
     * The header comes from LiveMessageBase, then a new body is filled.
     */
    public LiveLoveMsg(long userId, int type, int count, int colorIndex)
    {
        super(userId, type);
        content = new LiveLoveMsgContent();
        content.count = count;
        content.colorIndex = colorIndex;
    }
}
