/*
 * Holds the redirect pair of a lottery notice: an int type under "rt" and a URL under "ru".
 * Jackson and Gson share both keys.
 */
package qsbk.app.live.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class LiveGameLotteryNoticeMessageContent extends LiveCommonMessageContent implements
        Serializable {
    @JsonProperty("rt")
    @SerializedName("rt")
    public int redirectType;

    @JsonProperty("ru")
    @SerializedName("ru")
    public String redirectUrl;
}
