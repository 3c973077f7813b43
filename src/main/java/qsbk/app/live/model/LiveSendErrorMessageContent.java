/*
 * Error payload with the code under key "e"; getErrorCode returns the raw value.
 */
package qsbk.app.live.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class LiveSendErrorMessageContent extends LiveCommonMessageContent implements Serializable {
    @JsonProperty("e")
    @SerializedName("e")
    public int errCode;     //错误码

    public int getErrorCode(){
        return errCode;
    }
}
