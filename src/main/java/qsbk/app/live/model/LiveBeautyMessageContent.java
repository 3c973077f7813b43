/*
 * Beauty payload extending the common content with a filter string under "f" and a boolean under
 * "b", with the same keys for Jackson and Gson.
 */
package qsbk.app.live.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class LiveBeautyMessageContent extends LiveCommonMessageContent implements Serializable {

    @JsonProperty("f")
    @SerializedName("f")
    public String filter;//滤镜
    @JsonProperty("b")
    @SerializedName("b")
    public boolean beauty;//磨皮
}
