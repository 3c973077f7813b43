/*
 * Holds the sticker bundle fields of a face picture message, which Jackson and Gson map from short
 * JSON keys; LiveFacePictureMessage reads them through its getters.
 */
package qsbk.app.live.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public final class LiveFacePictureMessageContent extends LiveCommonMessageContent implements Serializable {

    @JsonProperty("tp")
    @SerializedName("tp")
    public int type;

    @JsonProperty("t")
    @SerializedName("t")
    public long time;

    /**
     * stickId, md5 and name have no annotations, so they map to JSON keys equal to their field
     * names.
     */
    public int stickId;
    public String md5;
    public String name;

    @JsonProperty("dwn")
    @SerializedName("dwn")
    public String downloadUrl;

}
