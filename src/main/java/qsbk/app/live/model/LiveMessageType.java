/*
 * Reads only key "p", the same key LiveMessageBase uses for msgType.
 */
package qsbk.app.live.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class LiveMessageType implements Serializable {
    @JsonProperty("p")
    @SerializedName("p")
    public int type;
}
