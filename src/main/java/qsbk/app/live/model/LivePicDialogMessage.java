/*
 * Wraps a picture-dialog payload under key "m" and reads its background image, noble level and
 * redirect type and URL through getters.
 */
package qsbk.app.live.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class LivePicDialogMessage extends LiveMessage implements Serializable {
    @JsonProperty("m")
    @SerializedName("m")
    public LivePicDialogMessageContent content;

    /**
     * This and the other string getters return null without a payload, while getNobleLv returns 0.
     */
    public String getBackgroundImage() {
        if (content != null) {
            return content.backgroundImage;
        }
        return null;
    }

    public int getNobleLv() {
        if (content != null) {
            return content.nobleLv;
        }
        return 0;
    }

    public String getRedirectType() {
        if (content != null) {
            return content.redirectType;
        }
        return null;
    }

    public String getRedirectUrl() {
        if (content != null) {
            return content.redirectUrl;
        }
        return null;
    }

    /**
     * Ignored by Jackson so the payload is not emitted again beyond "m".
     */
    @JsonIgnore
    @Override
    public LivePicDialogMessageContent getLiveMessageContent() {
        return content;
    }
}
