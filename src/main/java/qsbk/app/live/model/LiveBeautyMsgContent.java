/*
 * Beauty payload for the LiveMessageBase family, with the same "f" and "b" keys as
 * LiveBeautyMessageContent but built on LiveMessageContent.
 */
package qsbk.app.live.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class LiveBeautyMsgContent extends LiveMessageContent implements Serializable {

    @JsonProperty("f")
    @SerializedName("f")
    public String filter;//滤镜
    @JsonProperty("b")
    @SerializedName("b")
    public boolean beauty;//磨皮
}
