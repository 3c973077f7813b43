/*
 * Picture-dialog payload with a background image, a noble level and a redirect type and URL,
 * mapped from short keys for both Jackson and Gson.
 */
package qsbk.app.live.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class LivePicDialogMessageContent extends LiveCommonMessageContent implements Serializable {
    @JsonProperty("b")
    @SerializedName("b")
    public String backgroundImage;
    @JsonProperty("nl")
    @SerializedName("nl")
    public int nobleLv;
    @JsonProperty("rt")
    @SerializedName("rt")
    public String redirectType;
    @JsonProperty("ru")
    @SerializedName("ru")
    public String redirectUrl;
}
