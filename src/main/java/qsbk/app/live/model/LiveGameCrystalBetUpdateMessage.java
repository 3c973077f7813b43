/*
 * Wraps a crystal-game bet update read from key "m" and exposes its fields through getters that
 * check for a missing content block. When content is null, the numeric getters return 0 and
 * getAvatar returns null, so callers never dereference it.
 */
package qsbk.app.live.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import qsbk.app.core.utils.TemplateUtils;

public class LiveGameCrystalBetUpdateMessage extends LiveMessage implements Serializable {

    @JsonProperty("m")
    @SerializedName("m")
    public LiveGameCrystalBetUpdateMessageContent content;

    public String getAvatar() {
        // The avatar is not returned as stored: the template and avatar strings both go to
        // TemplateUtils.templateReplace, and callers get whatever that helper builds from the
        // pair.
        return null != content ? TemplateUtils.templateReplace(content.template, content.avatar)
                : null;
    }

    public int getBoxItemIndex() {
        return null != content ? content.boxIndex : 0;
    }

    public int getCount() {
        return null != content ? content.count : 0;
    }

    public long getRoundId() {
        return null != content ? content.roundId : 0;
    }

    @Override
    @JsonIgnore
    public LiveGameCrystalBetUpdateMessageContent getLiveMessageContent() {
        return content;
    }

}
