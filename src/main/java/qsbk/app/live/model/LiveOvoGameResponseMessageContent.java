/*
 * Response payload with game type ("p"), question ("q") and an enable flag ("o") that the wrapper
 * treats as on only when it is 1.
 */
package qsbk.app.live.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

public class LiveOvoGameResponseMessageContent extends LiveCommonMessageContent implements Serializable {
    @JsonProperty("p")
    public int type;
    @JsonProperty("q")
    public String question;
    @JsonProperty("o")
    public int enable;
}
