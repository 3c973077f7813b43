/*
 * Body of a global red-envelope message, mapped with Jackson annotations only.
 */
package qsbk.app.live.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

public class LiveGlobalRedEnvelopesMessageContent extends LiveCommonMessageContent implements Serializable {
    @JsonProperty("c")
    public long anchorId;
    @JsonProperty("w")
    public String pwd;
    @JsonProperty("i")
    public long id;

    /**
     * Jackson keeps this default of 2 when "cs" is absent.
     */
    @JsonProperty("cs")
    public long anchorOrigin = 2;

    @JsonProperty("g")
    public int tag;
}
