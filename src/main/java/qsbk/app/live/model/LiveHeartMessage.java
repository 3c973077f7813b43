/*
 * Message wrapper whose only added field is a LiveHeartMessageContent body under key "m".
 */
package qsbk.app.live.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class LiveHeartMessage extends LiveMessage implements Serializable
{
    @JsonProperty("m")
    @SerializedName("m")
    public LiveHeartMessageContent content;
}
