/*
 * Widget payload keyed "i" for id, "k" for kind, "l" for left, "t" for top and "s" for text. The
 * position values are doubles, so fractional offsets survive serialization.
 */
package qsbk.app.live.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class LiveWidgetMessageContent extends LiveCommonMessageContent implements Serializable {
    @JsonProperty("i")
    @SerializedName("i")
    public int id;

    @JsonProperty("k")
    @SerializedName("k")
    public int kind;

    @JsonProperty("l")
    @SerializedName("l")
    public double  left;

    @JsonProperty("t")
    @SerializedName("t")
    public double top;

    @JsonProperty("s")
    @SerializedName("s")
    public String text;
}
