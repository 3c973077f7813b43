/*
 * Red-envelope countdown payload with keys "i", "w" and "s", read only through Jackson
 * annotations.
 */
package qsbk.app.live.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

public class LiveRedEnvelopesPrepareMessageContent extends LiveMessageContent implements Serializable {
    @JsonProperty("i")
    public long id;             //红包ID
    @JsonProperty("w")
    public long waitingSeconds; //预留秒
    @JsonProperty("s")
    public long staySeconds;    //展示秒
}
