/*
 * A game message for a step change, with its content under "m". It returns that content so the
 * inherited game and round getters work, and it adds step and coupon getters.
 */
package qsbk.app.live.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class LiveGameStepMessage extends LiveGameMessage implements Serializable {
    @JsonProperty("m")
    @SerializedName("m")
    public LiveGameStepMessageContent content;

    @Override
    @JsonIgnore
    public LiveCommonMessageContent getLiveMessageContent() {
        return content;
    }

    public long getCoupon() {
        // Returns 0 when content is missing, which looks the same as a zero sent by the server.
        return null != content ? content.coupon : 0;
    }

    public int getStep() {
        return null != content ? content.step : 0;
    }
}
