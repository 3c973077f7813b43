/*
 * Payload holding the gift-box list under the Jackson key "bi", with no Gson name.
 */
package qsbk.app.live.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.List;

public class LiveBigGiftBoxMessageContent extends LiveMessageContent implements Serializable {

    @JsonProperty("bi")
    public List<LiveBigGiftBox> items;
}
