/*
 * Noble-update payload holding four long values under the keys "c", "cv", "cs" and "ci", named the
 * same way for Jackson and Gson.
 */
package qsbk.app.live.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class LiveNobleUpdateMessageContent extends LiveCommonMessageContent implements Serializable {
    @JsonProperty("c")
    @SerializedName("c")
    public long nobleCount;
    @JsonProperty("cv")
    @SerializedName("cv")
    public long nobleLevel;
    @JsonProperty("cs")
    @SerializedName("cs")
    public long nobleSource;
    @JsonProperty("ci")
    @SerializedName("ci")
    public long nobleUid;
}
