/*
 * Wraps a lottery notice read from key "m" and gives out its redirect type and URL. When the
 * content block is absent, these fall back to 0 and null.
 */
package qsbk.app.live.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class LiveGameLotteryNoticeMessage extends LiveMessage implements Serializable {
    @JsonProperty("m")
    @SerializedName("m")
    public LiveGameLotteryNoticeMessageContent content;

    public int getRedirectType() {
        // A result of 0 means either that content is missing or that the server sent 0; callers
        // cannot tell the two apart.
        return null != content ? content.redirectType : 0;
    }

    public String getRedirectUrl() {
        return null != content ? content.redirectUrl : null;
    }

    @Override
    @JsonIgnore
    public LiveGameLotteryNoticeMessageContent getLiveMessageContent() {
        return content;
    }
}
