/*
 * Body of a mic message with the user's avatar, level and name, a channel, an operation type and
 * description, an isFromMe flag, and two source ids.
 */
package qsbk.app.live.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class LiveMicMessageContent extends LiveCommonMessageContent implements Serializable {

    @SerializedName("a")
    @JsonProperty("a")
    public String avatar;

    @SerializedName("l")
    @JsonProperty("l")
    public int level;

    @SerializedName("o")
    @JsonProperty("o")
    public int operationType;

    @SerializedName("n")
    @JsonProperty("n")
    public String name;

    @SerializedName("c")
    @JsonProperty("c")
    public String channel;

    @SerializedName("d")
    @JsonProperty("d")
    public String operationDesc;

    /**
     * A missing "f" leaves isFromMe false.
     */
    @SerializedName("f")
    @JsonProperty("f")
    public boolean isFromMe;

    /**
     * sourceId and source are longs under "i" and "s"; "o" here is operationType, not an origin.
     */
    @SerializedName("i")
    @JsonProperty("i")
    public long sourceId;

    @SerializedName("s")
    @JsonProperty("s")
    public long source;
}
