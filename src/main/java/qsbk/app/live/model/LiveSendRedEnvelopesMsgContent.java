/*
 * Red-envelope payload with the password under "p", item id under "ii", coin under "c" and size
 * under "s", filled by the sending message.
 */
package qsbk.app.live.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gson.annotations.SerializedName;

public class LiveSendRedEnvelopesMsgContent extends LiveMessageContent {
    @JsonProperty("p")
    @SerializedName("p")
    public String pwd;

    @JsonProperty("ii")
    @SerializedName("ii")
    public long itemId;

    @JsonProperty("c")
    @SerializedName("c")
    public long coin;

    @JsonProperty("s")
    @SerializedName("s")
    public long size;
}
