/*
 * Share payload that adds the social network type, under JSON key "t", to the common message
 * content fields.
 */
package qsbk.app.live.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class LiveShareMessageContent extends LiveCommonMessageContent implements Serializable {
    @JsonProperty("t")
    @SerializedName("t")
    public String snsType;
}
