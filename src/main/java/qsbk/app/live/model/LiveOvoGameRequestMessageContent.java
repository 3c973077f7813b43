/*
 * Request payload holding only the game type, under Jackson key "p".
 */
package qsbk.app.live.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

public class LiveOvoGameRequestMessageContent extends LiveCommonMessageContent implements Serializable {
    @JsonProperty("p")
    public int type;
}
