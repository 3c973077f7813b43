/*
 * Free-gift message built on LiveMessageBase; its content, under key "m", has no fields of its
 * own.
 */
package qsbk.app.live.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class LiveFreeGiftMsg extends LiveMessageBase implements Serializable {

    @JsonProperty("m")
    @SerializedName("m")
    public LiveFreeGiftMsgContent content;

    public LiveFreeGiftMsg() {

    }

    public LiveFreeGiftMsg(long created, int opType) {
        super(created, opType);
        // The content is created even though it carries no data, so content is never null after
        // this constructor.
        content = new LiveFreeGiftMsgContent();
    }
}
