/*
 * Wraps a discount body under key "m" and exposes its background image.
 */
package qsbk.app.live.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class LiveNewerDiscountMessage extends LiveMessage implements Serializable
{
    @JsonProperty("m")
    @SerializedName("m")
    public LiveNewerDiscountMessageContent content;

    @Override
    @JsonIgnore
    public LiveNewerDiscountMessageContent getLiveMessageContent()
    {
        return content;
    }

    /**
     * Unlike the string getters in the sibling messages, this returns null rather than "" when
     * content is null.
     */
    public String getBackgroundImage()
    {
        return content != null ? content.backgroundImage : null;
    }
}
