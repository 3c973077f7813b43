/*
 * Outgoing request naming a game type, TRUE_WORDS (1) or OVO (2), in its "m" payload.
 */
package qsbk.app.live.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import app.core.user.UserInfoHelper;

public class LiveOvoGameRequestMessage extends LiveMessageBase implements Serializable {
    public static int TRUE_WORDS = 1;
    public static int OVO = 2;

    @JsonProperty("m")
    @SerializedName("m")
    public LiveOvoGameRequestMessageContent content;

    public LiveOvoGameRequestMessage() {
    }

    /**
     * Stamps the message with the current user's platform id and the value 123 through the base
     * constructor, then fills a fresh payload with the given type.
     */
    public LiveOvoGameRequestMessage(int type) {
        super(UserInfoHelper.getUserPlatformId(), 123);
        this.content = new LiveOvoGameRequestMessageContent();
        this.content.type = type;
    }
}
