/*
 * Serializable ranking entry that Jackson and Gson read through the same short JSON keys, such as
 * "b" for originId and "r" for rank. Its getters do no work on the entry itself. Two of them pass
 * a template and a path to TemplateUtils.templateReplace to build a full address, and getUid
 * returns originId. The two avatar-border fields also accept their long field names under Gson,
 * through alternate, while Jackson reads only the short keys "f" and "pt".
 */
package qsbk.app.live.model;

import androidx.annotation.Keep;
import androidx.annotation.Nullable;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import qsbk.app.core.utils.TemplateUtils;

@Keep
public class GiftRankData implements Serializable {

    /**
     * A fixed serialVersionUID, so Java serialization checks this number instead of one computed
     * from the class shape.
     */
    private static final long serialVersionUID = 1064771070792860736L;

    @JsonProperty("b")
    @SerializedName("b")
    public long originId;
    @JsonProperty("s")
    @SerializedName("s")
    public long source;
    @JsonProperty("a")
    @SerializedName("a")
    public String avatar;
    @JsonProperty("t")
    @SerializedName("t")
    public String avatarTemplate;
    @JsonProperty("n")
    @SerializedName("n")
    public String nickname;
    @JsonProperty("c")
    @SerializedName("c")
    public long couponCount;
    @JsonProperty("p")
    @SerializedName("p")
    public long platformId;
    @JsonProperty("l")
    @SerializedName("l")
    public int level;
    @JsonProperty("r")
    @SerializedName("r")
    public int rank;
    @JsonProperty("u")
    @SerializedName("u")
    public int upNum;
    @JsonProperty("nj")
    @SerializedName("nj")
    public int notJump;
    @JsonProperty("la")
    @SerializedName("la")
    public int anchorLevel;
    @JsonProperty("nl")
    @SerializedName("nl")
    public int nobelLevel;
    @JsonProperty("fl")
    @SerializedName("fl")
    public int familyLevel;
    @JsonProperty("d")
    @SerializedName("d")
    public String badge;
    @JsonProperty("f")
    @SerializedName(value = "avatarBorderPath", alternate = "f")
    public String avatarBorderPath;
    @JsonProperty("pt")
    @SerializedName(value = "avatarBorderTemplate", alternate = "pt")
    public String avatarBorderTemplate;

    /**
     * live has no JSON annotation, so both libraries bind it by the key "live".
     */
    public boolean live;

    public String getAvatarBorderUrl() {
        // Combines the border template with its path; the result depends on
        // TemplateUtils.templateReplace.
        return TemplateUtils.templateReplace(avatarBorderTemplate, avatarBorderPath);
    }

    @Nullable
    public String getAvatarUrl() {
        return TemplateUtils.templateReplace(avatarTemplate, avatar);
    }

    /**
     * The uid is originId (key "b"), not platformId or source.
     */
    public long getUid() {
        return originId;
    }
}
