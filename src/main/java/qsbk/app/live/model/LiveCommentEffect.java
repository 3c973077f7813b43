/*
 * Comment effect with one-letter JSON names for both Jackson and Gson: "i" maps to id and "p" to
 * picUrl.
 */
package qsbk.app.live.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 评论特效
 */
public class LiveCommentEffect implements Serializable {
    @JsonProperty("i")
    @SerializedName("i")
    public long id;

    @JsonProperty("p")
    @SerializedName("p")
    public String picUrl;
}
