/*
 * Send-failure notice whose error code is read through its payload. getErrorCode gives 0 when
 * there is no payload.
 */
package qsbk.app.live.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class LiveSendErrorMessage extends LiveMessage implements Serializable {
    @JsonProperty("m")
    @SerializedName("m")
    public LiveSendErrorMessageContent content;

    /**
     * A missing payload and an error code of 0 both return 0.
     */
    public int getErrorCode(){
        return content != null ? content.getErrorCode() : 0;
    }

    @Override
    public LiveCommonMessageContent getLiveMessageContent() {
        return content;
    }
}
