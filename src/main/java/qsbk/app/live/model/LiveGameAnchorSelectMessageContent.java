/*
 * Adds a position under key "p" to LiveGameMessageContent; LiveGameAnchorSelectMessage.getPos
 * reads it.
 */
package qsbk.app.live.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class LiveGameAnchorSelectMessageContent extends LiveGameMessageContent implements Serializable {

    @JsonProperty("p")
    @SerializedName("p")
    public int position;
}
