/*
 * Extends LiveGameDataMessage and reads its own content from key "m" into subContent;
 * getLiveMessageContent returns it and getPos reads from it.
 */
package qsbk.app.live.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class LiveGameAnchorSelectMessage extends LiveGameDataMessage implements Serializable {

    @JsonProperty("m")
    @SerializedName("m")
    public LiveGameAnchorSelectMessageContent subContent;

    @Override
    @JsonIgnore
    public LiveCommonMessageContent getLiveMessageContent() {
        return subContent;
    }

    public int getPos() {
        // Returns 0 when subContent is null, and a caller cannot tell this apart from a real
        // position 0.
        return subContent != null ? subContent.position : 0;
    }

}
