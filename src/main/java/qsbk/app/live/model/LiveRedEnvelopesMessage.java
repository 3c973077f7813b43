package qsbk.app.live.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Red-envelope broadcast whose payload holds a list of items. getNum counts the items and
 * getRedEnvelopes returns only the first.
 */
public class LiveRedEnvelopesMessage extends LiveMessage implements Serializable {
    @JsonProperty("m")
    @SerializedName("m")
    public LiveRedEnvelopesMessageContent content;

    public int getNum() {
        if (content != null && content.items != null) {
            return content.items.size();
        }
        return 0;
    }

    /**
     * Returns null, not an empty object, when content is missing or the list is null or empty.
     */
    public LiveRedEnvelopes getRedEnvelopes() {
        if (content != null && content.items != null && !content.items.isEmpty()) {
            return content.items.get(0);
        }
        return null;
    }
}
