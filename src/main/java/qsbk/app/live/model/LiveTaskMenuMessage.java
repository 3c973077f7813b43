/*
 * Room message that updates the task menu entry with an icon type, countdown, tip text and red dot
 * state, each read through a null-safe getter.
 */
package qsbk.app.live.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 房间内的任务提示相关
 */
public class LiveTaskMenuMessage extends LiveMessage implements Serializable {

    @JsonProperty("m")
    @SerializedName("m")
    public LiveTaskMenuMessageContent content;

    public String getIconType() {
        return content != null ? content.iconType : null;
    }

    /**
     * Clamps non-positive countdowns to 0, so -5 and 0 both give 0.
     */
    public long getCountDownTime() {
        return content != null && content.countDownTime > 0 ? content.countDownTime : 0;
    }

    public String getTaskMenuTips() {
        return content != null ? content.taskMenuTips : null;
    }

    /**
     * A missing payload gives 2 for the red dot state, not 0.
     */
    public int getRedDotState() {
        return content != null ? content.redDotState : 2;
    }

    @Override
    @JsonIgnore
    public LiveTaskMenuMessageContent getLiveMessageContent() {
        return content;
    }
}
