/*
 * Holds the red-envelope item list; only the Jackson key "ei" is declared for it.
 */
package qsbk.app.live.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.List;

public class LiveRedEnvelopesMessageContent extends LiveMessageContent implements Serializable {
    @JsonProperty("ei")
    public List<LiveRedEnvelopes> items;    //红包和用户
}
