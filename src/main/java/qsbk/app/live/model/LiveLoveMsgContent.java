/*
 * Body with a count and a colour index; it is Serializable through LiveMessageContent.
 */
package qsbk.app.live.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gson.annotations.SerializedName;

public class LiveLoveMsgContent extends LiveMessageContent
{
    @JsonProperty("l")
    @SerializedName("l")
    public int count;

    @JsonProperty("t")
    @SerializedName("t")
    public int colorIndex;
}
