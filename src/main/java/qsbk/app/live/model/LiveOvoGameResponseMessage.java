/*
 * Game response whose payload holds a type, a question and an enable flag; its overrides surface
 * these as the message content and user name.
 */
package qsbk.app.live.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import qsbk.app.core.utils.AppHelper;
import qsbk.app.live.R;

public class LiveOvoGameResponseMessage extends LiveMessage implements Serializable {
    @JsonProperty("m")
    @SerializedName("m")
    public LiveOvoGameResponseMessageContent content;

    @Override
    public LiveCommonMessageContent getLiveMessageContent() {
        return content;
    }

    @Override
    public String getContent() {
        return content != null ? content.question : "";
    }

    /**
     * Type 1 returns the truth label string and type 2 the adventure label; any other type, or no
     * payload, returns "".
     */
    @Override
    public String getUserName() {
        if (content != null) {
            int type = content.type;
            if (type == LiveOvoGameRequestMessage.TRUE_WORDS) {
                return AppHelper.getString(R.string.live_ovo_truth);
            } else if (type == LiveOvoGameRequestMessage.OVO) {
                return AppHelper.getString(R.string.live_ovo_adventure);
            }
        }
        return "";
    }

    /**
     * Reads content without a null check, so a payload must be present; getGameType below does the
     * same.
     */
    public String getQuestion() {
        return content.question;
    }

    public int getGameType() {
        return content.type;
    }

    /**
     * Only an enable value of exactly 1 counts as enabled.
     */
    public boolean isOvoEnable() {
        return content != null && content.enable == 1;
    }
}
