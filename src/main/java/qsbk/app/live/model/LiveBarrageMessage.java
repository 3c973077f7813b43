/*
 * Incoming barrage message that exposes its "m" payload and derives its type and decoration from
 * it.
 */
package qsbk.app.live.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import qsbk.app.core.model.BarrageDecorData;
import qsbk.app.core.utils.TemplateUtils;

public class LiveBarrageMessage extends LiveMessage implements Serializable{
    @JsonProperty("m")
    @SerializedName("m")
    public LiveBarrageMessageContent content;

    @Override
    public LiveCommonMessageContent getLiveMessageContent() {
        return content;
    }


    /**
     * Reads content directly, so a message without "m" makes this throw NullPointerException.
     */
    public String getBarrageType() {
        return content.type;
    }

    /**
     * Passes the raw "b" string to TemplateUtils, which turns it into BarrageDecorData.
     */
    public BarrageDecorData getBarrageDecorData() {
        return TemplateUtils.instance().getBarrageDecorData(content.barrageBgMapData);
    }
}
