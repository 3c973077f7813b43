/*
 * Wraps a LiveFacePictureMessageContent read from JSON key "m" and exposes its sticker bundle
 * fields through getters that check for null and return a fixed fallback when the content is
 * absent. getResourceName derives a file name from the download URL. isPkPunishPic sorts the
 * message by its type code.
 */
package qsbk.app.live.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public final class LiveFacePictureMessage extends LiveMessage implements Serializable {

    /**
     * PK的惩罚pic
     */
    public static final int TYPE_PK_PUNISH = 2;

    /**
     * Jackson or Gson fill this from the JSON key "m"; it may be null, and every getter below
     * handles that case.
     */
    @JsonProperty("m")
    @SerializedName("m")
    public LiveFacePictureMessageContent content;

    @Override
    public final LiveFacePictureMessageContent getLiveMessageContent() {
        return content;
    }

    public final String getBundleMd5() {
        // Falls back to an empty string, unlike the name and path getters, which fall back to
        // null.
        return content != null ? content.md5 : "";
    }

    public final String getBundleName() {
        return content != null ? content.name : null;
    }

    public final int getBundleId() {
        return content != null ? content.stickId : 0;
    }

    public final String getBundlePath() {
        return content != null ? content.downloadUrl : null;
    }

    public final int getBundleType() {
        // Returns -1 when content is missing, so a message without content never counts as a PK
        // punish picture.
        return content != null ? content.type : -1;
    }

    public final long getBundleTime() {
        return content != null ?  content.time : 0;
    }

    public final String getResourceName(){
        String url = getBundlePath();
        // Takes the text between the last slash and the last dot, so "a/b/smile.zip" gives
        // "smile"; the URL must have a dot after its last slash, or substring throws.
        return url != null ? url.substring(url.lastIndexOf("/") + 1, url.lastIndexOf(".")) : null;
    }

    public boolean isPkPunishPic(){
        return getBundleType() == TYPE_PK_PUNISH;
    }
}
